/*
 * Tests the admin side of joining requests: the bell on Order, the JoiningRequests list with its
 * accept and delete buttons, and the member limit kept in CompanyReadOnlyDetails. Each test starts
 * from admin a1 of acme1, seeded before it runs. request writes a request in the shape the join
 * screens store, keyed by its time, and requests opens the list from the admin's home. confirm
 * presses a row's button and then the positive button of the dialog it raises, and assertRow
 * checks a row's name, formatted time and title.
 */
package com.obbenor;

import static com.obbenor.JoinTest.dialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;


import com.obbenor.Admin.All_Users;
import com.obbenor.Admin.JoiningRequests;
import com.obbenor.Admin.NewCompany;
import com.obbenor.Services.SoundService;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

/** An admin answers the requests to join the company. */
public class JoiningRequestsTest extends AppRun {
    /**
     * The two times are 600000 ms (ten minutes) apart, and the list is expected to show T1 first.
     */
    static final long T1 = 1700000000000L, T2 = 1700000600000L;

    @Before
    public void admin() {
        member("a1", "acme1", "admin", "Boss", "Office");
    }

    static void request(String coId, long time, String uid, String name, String title, String department) {
        // time is stored as a string equal to the key, matching what JoinTest.sendRequest checks;
        // department is left out when null, as in a service request.
        Map<String, Object> r = map("companyID", coId, "name", name, "userUID", uid, "title", title,
                "time", String.valueOf(time));
        if (department != null) {
            r.put("department", department);
        }
        put("companies/" + coId + "/joiningRequest/" + time, r);
    }

    /** The admin's home, Order; its bell opens the requests. */
    static JoiningRequests requests() {
        Order o = home("a1", Order.class);
        click(o, R.id.notifications_add);
        return next(o, JoiningRequests.class);
    }

    static void confirm(View row, int button, String title) {
        row.findViewById(button).performClick();
        idle();
        dialog(title).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    static void assertRow(View row, String name, long time, String title) {
        assertEquals(name, text(row, R.id.userName_id));
        // The expected time is built with the same 12-hour, English AM/PM pattern rather than
        // written as a literal, so it holds in any time zone the test runs in.
        assertEquals(new SimpleDateFormat("dd/MM/yyyy hh:mm aa", Locale.ENGLISH).format(new Date(time)),
                text(row, R.id.time_id));
        assertEquals(title, text(row, R.id.title_id));
    }

    @Test
    public void orderBellTurnsRedAndRingsWhenARequestArrives() {
        signIn("a1", "Boss");
        // Order is built from the Intent that Start fired for the signed-in admin, so it gets
        // whatever Start passes along.
        ActivityController<Order> c = Robolectric.buildActivity(Order.class,
                shadowOf(start(Start.class)).getNextStartedActivity()).setup();
        c.pause().resume(); // a return recreates the screen
        idle();
        Order o = c.get();
        ImageView bell = o.findViewById(R.id.notifications_add);
        // Before any request arrives, the bell is not red and no service has been started.
        assertNotEquals(R.drawable.notifications_red, shadowOf(bell.getDrawable()).getCreatedFromResId());
        assertNull(shadowOf(o.getApplication()).getNextStartedService());
        // Writing a request while Order is open is enough to turn the bell red and to start
        // SoundService with Sound 'Joining'; the final null shows it was started only once.
        request("acme1", T1, "u2", "Ann", "user", "Kitchen");
        assertEquals(R.drawable.notifications_red, shadowOf(bell.getDrawable()).getCreatedFromResId());
        Intent sound = shadowOf(o.getApplication()).getNextStartedService();
        assertEquals(SoundService.class.getName(), sound.getComponent().getClassName());
        assertEquals("Joining", sound.getStringExtra("Sound"));
        assertNull(shadowOf(o.getApplication()).getNextStartedService());
    }

    @Test
    public void adminAcceptsBelowTheLimitAndDeletesRequests() {
        request("acme1", T1, "u2", "Ann", "user", "Kitchen");
        request("acme1", T2, "u3", "Bob", "service", null);
        JoiningRequests j = requests();
        assertEquals(2, rows(j).getAdapter().getItemCount());
        assertRow(row(j, 0), "Ann", T1, "user");
        assertRow(row(j, 1), "Bob", T2, "service");
        // Accepting Ann copies companyID, department, name and title into allMembers, adds her to
        // members and removes her request; Bob then moves up to row 0.
        confirm(row(j, 0), R.id.acceptBut, "Add User");
        assertEquals(map("companyID", "acme1", "department", "Kitchen", "name", "Ann", "title", "user"),
                get("allMembers/u2"));
        assertEquals("u2", get("companies/acme1/members/u2"));
        assertNull(get("companies/acme1/joiningRequest/" + T1));
        assertRow(row(j, 0), "Bob", T2, "service");
        // Delete, confirmed through the WARNING! dialog, only drops the request: Bob gets no
        // member record and the list ends empty.
        confirm(row(j, 0), R.id.delBut, "WARNING!");
        assertNull(get("companies/acme1/joiningRequest"));
        assertNull(get("allMembers/u3"));
        assertEquals(0, rows(j).getAdapter().getItemCount());
    }

    /** Nothing seeds the company record: the server keeps it as members come and go. */
    @Test
    public void companyMadeInTheAppAcceptsUpToTheFreeLimitAndAgainAfterADelete() {
        signIn("b1", "Bea");
        Start s = start(Start.class);
        click(s, R.id.NewCoButID);
        NewCompany n = next(s, NewCompany.class);
        JoinTest.type(n, R.id.CompanyID, "shop01");
        JoinTest.type(n, R.id.DepartmentNamee, "Sales");
        click(n, R.id.button2);
        String record = "CompanyReadOnlyDetails/shop01";
        // Creating shop01 yields a limit of 5 and a count of 1 for the admin; the numbers come
        // back as Long, so 5L and 1L are compared.
        assertEquals(map("paid", false, "usersCountLimit", 5L, "usersCurrentCount", 1L), get(record));
        for (int i = 2; i <= 6; i++) {
            // Five requests u2 to u6 with times T1+2 to T1+6, so they list in that order.
            request("shop01", T1 + i, "u" + i, "N" + i, "user", "Kitchen");
        }
        Order o = next(next(n, Start.class), Order.class);
        click(o, R.id.notifications_add);
        JoiningRequests j = next(o, JoiningRequests.class);
        // Four accepts raise the count from 1 to 5; each accept removes the top row, so row 0 is
        // each time the next request.
        for (int i = 2; i <= 5; i++) {
            confirm(row(j, 0), R.id.acceptBut, "Add User");
        }
        assertEquals(5L, get(record + "/usersCurrentCount"));
        // Accepting u6 would pass the limit of 5, so the 'Sorry!' dialog appears instead, u6 stays
        // out, and its positive button opens Purchase.
        confirm(row(j, 0), R.id.acceptBut, "Add User");
        AlertDialog sorry = dialog("Sorry!");
        assertNull(get("allMembers/u6"));
        sorry.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Purchase.class.getName(), shadowOf(j).getNextStartedActivity().getComponent().getClassName());

        // Deleting N2 through the members list lowers the count to 4, which lets the same u6
        // request be accepted, bringing it back to 5.
        All_Users all = MembersOrdersTest.nav(j, R.id.UserTotalOrdersID, All_Users.class);
        MembersOrdersTest.row(all.findViewById(R.id.recyclerview_id), "N2").findViewById(R.id.delBut).performClick();
        MembersOrdersTest.confirm();
        assertEquals(4L, get(record + "/usersCurrentCount"));
        j = MembersOrdersTest.nav(all, R.id.JoiningRequests, JoiningRequests.class);
        confirm(row(j, 0), R.id.acceptBut, "Add User");
        assertEquals("u6", get("companies/shop01/members/u6"));
        assertEquals(5L, get(record + "/usersCurrentCount"));
    }
}
