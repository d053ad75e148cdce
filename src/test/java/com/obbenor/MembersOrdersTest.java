/*
 * Covers the admin's members list (All_Users) and the two monthly order screens: MyTotalOrders for
 * the signed-in admin and Users_Total_Orders for a chosen member. admin seeds company acme01 with
 * three members and opens Order, and menu and nav open drawer entries by calling the activity's
 * own item listener. order writes one order under allMembers/<uid>/orders/2024/<month>/<time>.
 * pick picks a month in the picker dialog and returns both tables flattened to sorted rows, and at
 * gives the time cell each order row starts with.
 */
package com.obbenor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.obbenor.Admin.All_Users;
import com.obbenor.Admin.JoiningRequests;
import com.obbenor.Admin.MyTotalOrders;
import com.obbenor.Admin.Users_Total_Orders;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/** Jobs 9, 12, 13: the members list and the monthly order history; the order history's month keys. */
public class MembersOrdersTest extends AppRun {
    static final long T1 = 1710504000000L, T2 = 1710590400000L; // 15 and 16 March 2024, midday UTC

    /** Admin a1 (Ann) of acme01 with member u2 (Bob) and service s3 (Cid), on Order. */
    static Order admin() {
        member("a1", "acme01", "admin", "Ann", "Sales");
        member("u2", "acme01", "user", "Bob", "Kitchen");
        // Cid's department is stored as the string "null"; the list shows 'service' for him
        // instead.
        member("s3", "acme01", "service", "Cid", "null");
        return home("a1", Order.class);
    }

    static void menu(Activity a, int id) {
        NavigationView nav = a.findViewById(R.id.nav_view_id);
        ((NavigationView.OnNavigationItemSelectedListener) a).onNavigationItemSelected(nav.getMenu().findItem(id));
        idle();
    }

    static <T extends Activity> T nav(Activity a, int id, Class<T> screen) {
        menu(a, id);
        return next(a, screen);
    }

    static void order(String uid, String month, long time, String... itemQty) {
        Map<String, Object> o = map();
        for (int i = 0; i < itemQty.length; i += 2) {
            o.put(String.valueOf(i / 2 + 1), map("itemName", itemQty[i], "qty", itemQty[i + 1]));
        }
        // The month key is written exactly as given, so padded and out-of-range keys can be placed
        // beside the real ones.
        put("allMembers/" + uid + "/orders/2024/" + month + "/" + time, o);
    }

    /** Picks the zero-based month of 2024 in the screen's picker; returns "rows / totals". */
    static String pick(Activity a, int month) {
        a.findViewById(R.id.butFrom).performClick();
        idle();
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        View v = d.getWindow().getDecorView();
        ((NumberPicker) v.findViewWithTag("month")).setValue(month);
        ((NumberPicker) v.findViewWithTag("year")).setValue(2024);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // ttttable holds one row per order line and ttttable2 one total per item; an empty month
        // gives " / ".
        return rows(a.findViewById(R.id.ttttable)) + " / " + rows(a.findViewById(R.id.ttttable2));
    }

    static String rows(TableLayout t) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < t.getChildCount(); i++) {
            TableRow r = (TableRow) t.getChildAt(i);
            List<String> cells = new ArrayList<>();
            for (int j = 0; j < r.getChildCount(); j++) {
                cells.add(((TextView) r.getChildAt(j)).getText().toString());
            }
            rows.add(String.join("|", cells));
        }
        // Sorting makes the result independent of the order the screen added rows in; cells join
        // with '|' and rows with ', '.
        Collections.sort(rows);
        return String.join(", ", rows);
    }

    static String at(long t) {
        // The trailing '|' lets at(T1) + "Tea|2" form a whole row string.
        return new SimpleDateFormat("dd/MM/yyyy hh:mm aa", Locale.ENGLISH).format(new Date(t)) + "|";
    }

    /** The member row named name, laid out. */
    static View row(RecyclerView rv, String name) {
        // Measuring and laying out at a fixed 1080x1920 makes the RecyclerView create its visible
        // rows, which it has not done yet. Returns null when no row shows name.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        for (int i = 0; i < rv.getChildCount(); i++) {
            if (text(rv.getChildAt(i), R.id.userName_id).equals(name)) {
                return rv.getChildAt(i);
            }
        }
        return null;
    }

    static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void membersListOpenPromoteAndDelete() {
        All_Users all = nav(admin(), R.id.UserTotalOrdersID, All_Users.class);
        RecyclerView rv = all.findViewById(R.id.recyclerview_id);
        List<String> shown = new ArrayList<>();
        for (String name : new String[]{"Ann", "Bob", "Cid"}) {
            shown.add(name + "|" + text(row(rv, name), R.id.dep_id));
        }
        // Rows show each member's department, except the service member, whose row shows
        // 'service'.
        assertEquals("[Ann|Sales, Bob|Kitchen, Cid|service]", shown.toString());

        row(rv, "Bob").findViewById(R.id.cardvieww).performClick();
        Intent tap = shadowOf(all).getNextStartedActivity();
        assertEquals(Users_Total_Orders.class.getName(), tap.getComponent().getClassName());
        assertEquals("u2", tap.getStringExtra("UserUID"));
        assertEquals("Bob", tap.getStringExtra("UserName"));

        // A long press followed by confirmation promotes u2 to admin.
        row(rv, "Bob").findViewById(R.id.cardvieww).performLongClick();
        confirm();
        assertEquals("admin", get("allMembers/u2/title"));

        // Deleting Cid removes both his membership and his member record as well as his row, and
        // leaves Bob's record untouched.
        row(rv, "Cid").findViewById(R.id.delBut).performClick();
        confirm();
        assertNull(get("companies/acme01/members/s3"));
        assertNull(get("allMembers/s3"));
        assertEquals("Kitchen", get("allMembers/u2/department"));
        assertNull(row(rv, "Cid"));
    }

    @Test
    public void myMonthlyOrdersShowRowsAndTotalsPerItem() {
        MyTotalOrders m = nav(admin(), R.id.MyTOTALorders, MyTotalOrders.class);
        assertEquals("Ann Orders", text(m.getWindow().getDecorView(), R.id.textView4));
        // Index 3 reads month "4", which has no orders: both tables stay empty and a toast says
        // so.
        assertEquals(" / ", pick(m, 3));
        assertEquals("No Order Recorded!", toast());
        order("a1", "3", T1, "Tea", "2", "Cake", "1");
        order("a1", "3", T2, "Tea", "3");
        order("u2", "3", T1, "Soup", "1");
        // Index 2 reads key "3"; only a1's lines appear, u2's Soup is left out, and Tea totals 2 +
        // 3 = 5.
        assertEquals(at(T1) + "Cake|1, " + at(T1) + "Tea|2, " + at(T2) + "Tea|3 / Cake|1, Tea|5", pick(m, 2));
    }

    @Test
    public void memberMonthlyOrdersFromTheMembersList() {
        Order o = admin();
        order("u2", "3", T1, "Soup", "1", "Tea", "2");
        order("u2", "3", T2, "Tea", "4");
        order("a1", "3", T1, "Cake", "1");
        All_Users all = nav(o, R.id.UserTotalOrdersID, All_Users.class);
        row(all.findViewById(R.id.recyclerview_id), "Bob").findViewById(R.id.cardvieww).performClick();
        Users_Total_Orders u = next(all, Users_Total_Orders.class);
        assertEquals("Bob Orders", text(u.getWindow().getDecorView(), R.id.textView4));
        // Bob's Tea totals 2 + 4 = 6, and a1's Cake stays out; index 4 has nothing.
        assertEquals(at(T1) + "Soup|1, " + at(T1) + "Tea|2, " + at(T2) + "Tea|4 / Soup|1, Tea|6", pick(u, 2));
        assertEquals(" / ", pick(u, 4));
        assertEquals("No Order Recorded!", toast());
    }

    @Test
    public void refusedMonthReadsCloseTheLoadingDialogWithTheError() {
        Order o = admin();
        // Reads of both order paths are refused, so each screen must end with empty tables and the
        // refusal reported.
        deny("allMembers/a1/orders");
        deny("allMembers/u2/orders");
        Activity my = nav(o, R.id.MyTOTALorders, MyTotalOrders.class);
        Activity bob = start(Users_Total_Orders.class, new Intent(my, Users_Total_Orders.class)
                .putExtra("UserUID", "u2").putExtra("UserName", "Bob"));
        for (Activity a : new Activity[]{my, bob}) {
            // Toasts are reset before each pick so that one screen's message cannot satisfy the
            // next check.
            ShadowToast.reset();
            assertEquals(" / ", pick(a, 2));
            refused();
        }
    }

    @Test
    public void listsShowEachEntryOnceAfterReturningToThem() {
        admin();
        put("companies/acme01/joiningRequest/1", map("companyID", "acme01", "name", "Dan", "userUID", "u4",
                "title", "user", "time", "1"));
        for (Class<? extends Activity> screen : Arrays.asList(All_Users.class, JoiningRequests.class)) {
            ActivityController<? extends Activity> c = Robolectric.buildActivity(screen).setup();
            idle();
            // Pause, stop, restart and resume stand for coming back to the screen; the count must
            // stay at 3 members or 1 request, so entries loaded again on return are not added
            // twice.
            c.pause().stop().restart().resume();
            idle();
            assertEquals(screen.getSimpleName(), screen == All_Users.class ? 3 : 1, count(c.get()));
        }
    }

    /** Picker index i reads orders/<year>/<i + 1>, unpadded, on both history screens; a new pick replaces the rows. */
    @Test
    public void monthKeysAreOneBasedAndUnpadded() {
        Order o = admin();
        for (String uid : new String[]{"a1", "u2"}) {
            // "0", "01" and "11" are decoys: index 0 must read only key "1", and index 11 only key
            // "12".
            order(uid, "0", T1, "Zero", "1");
            order(uid, "01", T1, "Padded", "1");
            order(uid, "1", T1, "Jan", "1");
            order(uid, "11", T1, "Nov", "1");
            order(uid, "12", T2, "Dec", "2");
        }
        Activity my = nav(o, R.id.MyTOTALorders, MyTotalOrders.class);
        Activity bob = start(Users_Total_Orders.class, new Intent(my, Users_Total_Orders.class)
                .putExtra("UserUID", "u2").putExtra("UserName", "Bob"));
        for (Activity a : new Activity[]{my, bob}) {
            assertEquals(at(T1) + "Jan|1 / Jan|1", pick(a, 0));
            assertEquals(at(T2) + "Dec|2 / Dec|2", pick(a, 11));
        }
    }
}
