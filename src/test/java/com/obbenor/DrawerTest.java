/*
 * Runs one parameterized test over six screens. Each row gives the screen, the member's title,
 * whether the company is paid, the resource names of the drawer items expected hidden, and one
 * item with the screen it should open. The test signs the member in, reaches the screen and checks
 * the hidden items. It then checks the About and Invite intents, that logout signs out and
 * finishes, and that the given item still starts its screen.
 */
package com.obbenor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.Menu;

import com.google.android.material.navigation.NavigationView;
import com.google.firebase.auth.FirebaseAuth;
import com.obbenor.Admin.All_Users;
import com.obbenor.Admin.JoiningRequests;
import com.obbenor.Admin.MyTotalOrders;
import com.obbenor.Admin.Users_Total_Orders;
import com.obbenor.Service.MainService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.ParameterizedRobolectricTestRunner.Parameters;

import java.util.Arrays;
import java.util.List;

/** Each screen's drawer shows its items by title and payment, opens them, and logs out. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class DrawerTest extends AppRun {
    private final Class<? extends Activity> screen;
    private final String title, hidden;
    private final boolean paid;
    private final int item;
    private final Class<?> opens;

    public DrawerTest(Class<? extends Activity> screen, String title, boolean paid, String hidden, int item, Class<?> opens) {
        this.screen = screen;
        this.title = title;
        this.paid = paid;
        this.hidden = hidden;
        this.item = item;
        this.opens = opens;
    }

    /**
     * Test names show the screen class and the title, for example "Order admin".
     */
    @Parameters(name = "{0} {1}")
    public static List<Object[]> screens() {
        return Arrays.asList(new Object[][]{
                {Order.class, "admin", false, "OrderList ShiftEnd", R.id.MyTOTALorders, MyTotalOrders.class},
                {All_Users.class, "admin", true, "UserTotalOrdersID PurchaseID ShiftEnd", R.id.JoiningRequests, JoiningRequests.class},
                {JoiningRequests.class, "admin", false, "JoiningRequests ShiftEnd", R.id.PurchaseID, Purchase.class},
                {MyTotalOrders.class, "user", false, "MyTOTALorders UserTotalOrdersID JoiningRequests PurchaseID ShiftEnd", R.id.OrderList, Order.class},
                {Users_Total_Orders.class, "admin", false, "ShiftEnd", R.id.UserTotalOrdersID, All_Users.class},
                {MainService.class, "service", false, "OrderList MyTOTALorders UserTotalOrdersID JoiningRequests PurchaseID", R.id.Help, HelpSlider.class},
        });
    }

    @Test
    public void drawerItemsByTitleAndPaymentOpenTheirScreensAndLogOut() {
        long now = System.currentTimeMillis();
        if (paid) {
            // The subscription runs from one day (86400000 ms) before now to 30 days after. The L
            // suffix keeps 30 * 86400000 = 2,592,000,000 in long arithmetic, because it exceeds
            // the int maximum of 2,147,483,647.
            put("CompanyReadOnlyDetails/acme01", map("paid", true,
                    "subscriptionStartDate", now - 86400000L, "subscriptionEndDate", now + 30 * 86400000L));
        }
        member("m1", "acme01", title, "Ann", "Sales");
        // A "service" member is routed to MainService; every other title here lands on Order.
        Class<? extends Activity> first = title.equals("service") ? MainService.class : Order.class;
        Activity home = home("m1", first);
        // The home screen is reused when it is the screen under test. Otherwise the screen is
        // started separately for the same signed-in member.
        Activity a = screen.isInstance(home) ? home : start(screen);
        Menu menu = ((NavigationView) a.findViewById(R.id.nav_view_id)).getMenu();
        // Visibility is read after this call, so any items the screen hides there are counted.
        a.onPrepareOptionsMenu(menu);
        StringBuilder off = new StringBuilder();
        for (int i = 0; i < menu.size(); i++) {
            if (!menu.getItem(i).isVisible()) {
                // Hidden items are collected in menu order and joined with spaces, so each row's
                // hidden string must list names in that order, for example "OrderList ShiftEnd".
                off.append(' ').append(a.getResources().getResourceEntryName(menu.getItem(i).getItemId()));
            }
        }
        assertEquals(hidden, off.toString().trim());

        MembersOrdersTest.menu(a, R.id.About);
        Intent about = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, about.getAction());
        // About opens the same company_link that UpgradeVersion's button opens.
        assertEquals(a.getString(R.string.company_link), about.getDataString());
        MembersOrdersTest.menu(a, R.id.Invite);
        Intent invite = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, invite.getAction());
        Intent send = invite.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The invite text must include the member's company ID, here acme01.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("company ID: acme01"));

        MembersOrdersTest.menu(a, R.id.logout);
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertTrue(a.isFinishing());
        // Intents started around logout are discarded, so the next started intent can only come
        // from the chosen item.
        shadowOf(a).clearNextStartedActivities();
        MembersOrdersTest.menu(a, item);
        assertEquals(opens.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }
}
