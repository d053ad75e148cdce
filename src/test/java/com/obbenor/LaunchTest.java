/*
 * Checks where Start sends a user at launch: the help slider on first run, UpgradeVersion or no
 * screen depending on the stored requested version, and MainService, Order or nothing depending on
 * title. It also checks how the subscription shows on Order or is asked about in a dialog. launch
 * starts Start, keeps it in last so that shown can read the visibility of its views, and returns
 * the Intent Start fired, or null.
 */
package com.obbenor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import com.obbenor.Constants.UserCons;
import com.obbenor.Service.MainService;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The launcher routes by first run, sign-in, version, membership, subscription and title. */
public class LaunchTest extends AppRun {

    @Test
    public void firstRunOpensTheHelpSlider() {
        // The SecurityInfo preferences are emptied before Start is created; with them empty, Start
        // opens HelpSlider.
        RuntimeEnvironment.getApplication().getSharedPreferences("SecurityInfo", 0).edit().clear().commit();
        Start start = start(Start.class);
        assertTrue(start.getApplication() instanceof UserCons);
        Intent next = shadowOf(start).getNextStartedActivity();
        System.out.println("Launcher " + start.getClass().getSimpleName() + " opens " + next.getComponent().getShortClassName());
        assertEquals(HelpSlider.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void memberOfAnUnpaidCompanyReachesOrderAsFree() {
        member("u1", "C1", "user", "Ann", "IT");
        // An unpaid company reads 'Free Version' even with an end date far in the future.
        put("CompanyReadOnlyDetails/C1", map("paid", false, "subscriptionStartDate", 1L, "subscriptionEndDate", 4102488000000L));
        Order order = home("u1", Order.class);
        assertEquals("Free Version", text(order, R.id.thisVersionID));
    }

    /** Launches Start for whoever is signed in and returns the screen it opens, or null. */
    static Intent launch() {
        Start start = start(Start.class);
        last = start;
        return shadowOf(start).getNextStartedActivity();
    }

    /**
     * Set only by launch, so shown must follow a launch call.
     */
    static Start last;

    static int shown(int id) {
        return last.findViewById(id).getVisibility();
    }

    @Test
    public void versionCheckBlocksMissingAndNewerVersions() {
        signIn("u1", "Ann");
        // A missing REQUESTEDVERSION means no next screen, the 'Error Version!' toast and a hidden
        // new-company button; 7.01 opens UpgradeVersion.
        put("SINGLECHILDS/REQUESTEDVERSION", null);
        assertNull(launch());
        assertEquals("Error Version!", toast());
        assertEquals(View.INVISIBLE, shown(R.id.NewCoButID));
        put("SINGLECHILDS/REQUESTEDVERSION", 7.01);
        assertEquals(UpgradeVersion.class.getName(), launch().getComponent().getClassName());
        // 7.0 and 6.5 both let the user stay on Start with its first choices shown.
        for (Object v : new Object[]{7.0, 6.5}) {
            put("SINGLECHILDS/REQUESTEDVERSION", v);
            assertNull(launch());
            // Signed in without a company: the first choices and Log out, nothing more.
            assertEquals(View.VISIBLE, shown(R.id.NewCoButID));
            assertEquals(View.VISIBLE, shown(R.id.JoinExistCoButID));
            assertEquals(View.VISIBLE, shown(R.id.logOutBut));
            assertEquals(View.INVISIBLE, shown(R.id.JoinAsMemberButID));
            assertEquals(View.INVISIBLE, shown(R.id.CoIDID));
        }
    }

    @Test
    public void routesByTitle() {
        signIn("u1", "Ann");
        // Each title is paired with the screen it should open, and guest gets none; u1's member
        // record is rewritten on each pass, and the title serves as the failure message.
        String[][] routes = {{"service", MainService.class.getName()}, {"user", Order.class.getName()},
                {"admin", Order.class.getName()}, {"guest", null}};
        for (String[] route : routes) {
            member("u1", "C1", route[0], "Ann", "IT");
            Intent next = launch();
            assertEquals(route[0], route[1], next == null ? null : next.getComponent().getClassName());
        }
    }

    @Test
    public void paidSubscriptionShowsItsDatesOnTheHomeScreen() {
        member("u1", "C1", "admin", "Ann", "IT");
        // 15/03/2020 and 01/01/2100, both at noon UTC.
        put("CompanyReadOnlyDetails/C1", map("paid", true, "subscriptionStartDate", 1584273600000L,
                "subscriptionEndDate", 4102488000000L, "usersCurrentCount", 1, "usersCountLimit", 5));
        Order order = home("u1", Order.class);
        // Both dates are shown as dd/MM/yyyy under the 'Full Version' line.
        assertEquals("Full Version\nRegistration Date: 15/03/2020\nRegistration End: 01/01/2100",
                text(order, R.id.thisVersionID));
    }

    @Test
    public void expiredSubscriptionAsksToRenew() {
        member("u1", "C1", "user", "Ann", "IT");
        long now = System.currentTimeMillis();
        // A subscription that began 31 days ago and ended a minute ago stops Start from routing
        // and shows 'Sorry!'.
        put("CompanyReadOnlyDetails/C1", map("paid", true, "subscriptionStartDate", now - 86400000L * 31,
                "subscriptionEndDate", now - 60000));
        signIn("u1", "Ann");
        assertNull(launch());
        AlertDialog sorry = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Sorry!", shadowOf(sorry).getTitle().toString());
        // The negative button closes Start without opening anything; a second launch shows the
        // dialog again, and its positive button opens Purchase.
        sorry.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(last.isFinishing());
        assertNull(shadowOf(last).getNextStartedActivity());
        assertNull(launch());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        next(last, Purchase.class);
    }
}
