/*
 * Exercises the screens a signed-in user with no member record goes through: Start's choice
 * between a new company and joining one, the NewCompany form, and the NewUser and NewService
 * request screens. The static helpers build on each other. newcomer seeds company acme1 and opens
 * Start, join types the company ID and presses a join button, and sendRequest presses Continue and
 * checks the single stored joining request. Assertions read database paths with get, plus the
 * toast or dialog that follows each click. type and dialog are also used by JoiningRequestsTest.
 */
package com.obbenor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.EditText;

import com.obbenor.Admin.NewCompany;
import com.obbenor.Constants.UserCons;
import com.obbenor.Service.NewService;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Map;

/** Jobs 5-7: a signed-in user without a company creates one or asks to join one. */
public class JoinTest extends AppRun {

    /** Types s key by key, as a keyboard does, into a cleared field. */
    static void type(Activity a, int id, String s) {
        // The field is cleared first, so earlier text never mixes with s.
        EditText e = a.findViewById(id);
        e.setText("");
        // Appending one character at a time runs the field's input filters once per key, the way
        // typedFieldsKeepOnlyLettersDigitsAndSpaces expects '#' and '!' to be dropped as they are
        // typed.
        for (char c : s.toCharArray()) {
            e.append(String.valueOf(c));
        }
        // One idle after the last key lets work posted by the field's listeners finish before the
        // caller clicks or asserts.
        idle();
    }

    /**
     * Returns the most recent AlertDialog, but first fails unless its title equals title; callers
     * then press its positive button.
     */
    static AlertDialog dialog(String title) {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(title, shadowOf(d).getTitle().toString());
        return d;
    }

    /** Company acme1 exists; uid is signed in without a member record, on Start. */
    static Start newcomer(String uid) {
        put("companies/acme1/members/a1", "a1");
        signIn(uid, "Ann Lee");
        return start(Start.class);
    }

    /**
     * JoinExistCoButID must be pressed first to reveal the company ID field, which LaunchTest
     * shows is invisible before. acme1 is then typed, and button picks member or service; the
     * screen it opens is returned as T.
     */
    static <T extends Activity> T join(String uid, int button, Class<T> screen) {
        Start s = newcomer(uid);
        click(s, R.id.JoinExistCoButID);
        type(s, R.id.CoIDID, "acme1");
        click(s, button);
        return next(s, screen);
    }

    /** Continue sends the one request of acme1, which the "Request Sent" dialog confirms. */
    static Map<?, ?> sendRequest(Activity a) {
        // button2 is Continue on both NewUser and NewService; the request is read only after the
        // dialog's positive button is pressed, and the screen must then be finishing.
        click(a, R.id.button2);
        dialog("Request Sent").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(a.isFinishing());
        // Exactly one request is expected; its key must equal its own time field, and companyID
        // and name come from the typed ID and the signed-in account's name.
        Map<?, ?> requests = (Map<?, ?>) get("companies/acme1/joiningRequest");
        assertEquals(1, requests.size());
        Map<?, ?> r = (Map<?, ?>) requests.values().iterator().next();
        assertEquals(requests.keySet().iterator().next(), r.get("time"));
        assertEquals("acme1", r.get("companyID"));
        assertEquals("Ann Lee", r.get("name"));
        return r;
    }

    @Test
    public void newCompanyMakesTheUserItsAdmin() {
        Start s = newcomer("u1");
        click(s, R.id.NewCoButID);
        NewCompany n = next(s, NewCompany.class);
        assertEquals("Ann Lee", text(n, R.id.Namee));
        type(n, R.id.CompanyID, "shop01");
        type(n, R.id.DepartmentNamee, "Sales");
        click(n, R.id.button2);
        // The name is taken from the signed-in account, which the form already showed, and the
        // creator's title is admin rather than user.
        assertEquals(map("companyID", "shop01", "title", "admin", "department", "Sales", "name", "Ann Lee"),
                get("allMembers/u1"));
        assertEquals("u1", get("companies/shop01/members/u1"));
        // After saving, NewCompany returns to Start, which then routes the new admin on to Order.
        next(next(n, Start.class), Order.class);
        // The title is also kept on the UserCons application object, not only in the database.
        assertEquals("admin", ((UserCons) n.getApplication()).getTitle());
    }

    @Test
    public void joinAsMemberSendsARequestWithItsDepartment() {
        NewUser u = join("u2", R.id.JoinAsMemberButID, NewUser.class);
        type(u, R.id.DepartmentNamee, "Kitchen");
        Map<?, ?> r = sendRequest(u);
        assertEquals("user", r.get("title"));
        assertEquals("Kitchen", r.get("department"));
        assertEquals("u2", r.get("userUID"));
    }

    @Test
    public void joinAsServiceSendsARequestWithoutDepartment() {
        Map<?, ?> r = sendRequest(join("u3", R.id.JoinAsServiceButID, NewService.class));
        assertEquals("service", r.get("title"));
        assertEquals("u3", r.get("userUID"));
        // Five keys in all: with title, userUID, time, companyID and name accounted for, a service
        // request stores no department key.
        assertEquals(5, r.size());
    }

    @Test
    public void startLooksUpOnlyIdsOfFiveCharactersThatExist() {
        Start s = newcomer("u4");
        click(s, R.id.JoinExistCoButID);
        for (int button : new int[]{R.id.JoinAsMemberButID, R.id.JoinAsServiceButID}) {
            // ' abcd ' is refused as not valid, while 'abcde' passes the format check and fails
            // the lookup because no such company exists; both join buttons are checked the same
            // way.
            type(s, R.id.CoIDID, " abcd ");
            click(s, button);
            assertEquals("Please enter Valid ID!", toast());
            type(s, R.id.CoIDID, "abcde");
            click(s, button);
            assertEquals("This ID Does Not Exist!", toast());
        }
        // Neither button opened a screen on any of the four attempts.
        assertNull(shadowOf(s).getNextStartedActivity());
    }

    @Test
    public void newCompanyNeedsAFreeIdOfSixCharactersThatTheServerTakes() {
        Start s = newcomer("u5");
        click(s, R.id.NewCoButID);
        NewCompany n = next(s, NewCompany.class);
        type(n, R.id.DepartmentNamee, "Sales");
        // 'acme1 ' is six characters only when the trailing space is counted, yet it is refused,
        // so that space does not count toward the minimum.
        type(n, R.id.CompanyID, "acme1 ");
        click(n, R.id.button2);
        assertEquals("Company ID must be 6 characters at least!", toast());
        put("companies/acme12/members/a2", "a2");
        type(n, R.id.CompanyID, "acme12");
        click(n, R.id.button2);
        assertEquals("This ID is already exist!", toast());
        // Two refused writes follow: the first on the company node itself, the second only on its
        // members path. Afterwards u5 has no member record, no title is kept, and no screen has
        // opened.
        deny("companies/shop03");
        type(n, R.id.CompanyID, "shop03");
        click(n, R.id.button2);
        refused();
        deny("companies/shop02/members");
        type(n, R.id.CompanyID, "shop02");
        click(n, R.id.button2);
        refused();
        assertNull(get("allMembers/u5"));
        assertNull(((UserCons) n.getApplication()).getTitle());
        assertNull(shadowOf(n).getNextStartedActivity());
    }

    @Test
    public void serviceJoinOfAnAccountWithoutNameIsNotReportedSentWhenRefused() {
        put("companies/acme1/members/a1", "a1");
        // An account without a display name reaches NewService with an empty name field, which
        // must be typed before sending.
        signIn("u9", null);
        Start s = start(Start.class);
        click(s, R.id.JoinExistCoButID);
        type(s, R.id.CoIDID, "acme1");
        click(s, R.id.JoinAsServiceButID);
        NewService n = next(s, NewService.class);
        assertEquals("", text(n, R.id.Namee));
        type(n, R.id.Namee, "Sam");
        deny("companies/acme1/joiningRequest");
        click(n, R.id.button2);
        refused();
        // After the refused write the screen stays open, unlike sendRequest, where a successful
        // send finishes it.
        assertFalse(n.isFinishing());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void typedFieldsKeepOnlyLettersDigitsAndSpaces() {
        // Each row is a screen class followed by the IDs of its filtered fields; the class is cast
        // back when started.
        Object[][] screens = {{Start.class, R.id.CoIDID},
                {NewCompany.class, R.id.Namee, R.id.CompanyID, R.id.DepartmentNamee},
                {NewUser.class, R.id.Namee, R.id.DepartmentNamee}, {NewService.class, R.id.Namee},
                {Profile.class, R.id.Namee, R.id.DepartmentNamee}};
        signIn("u6", "Ann Lee");
        for (Object[] screen : screens) {
            Activity a = start((Class<? extends Activity>) screen[0]);
            for (int i = 1; i < screen.length; i++) {
                // 'ab#c 1!' must come back as 'abc 1', with symbols dropped and the space kept;
                // the failure message names the screen and the field index.
                type(a, (Integer) screen[i], "ab#c 1!");
                assertEquals(screen[0] + " " + i, "abc 1", text(a, (Integer) screen[i]));
            }
        }
    }
}
