/*
 * Opens the Profile screen from a home activity's navigation drawer, then checks what it shows and
 * what a save writes under allMembers/<uid>, using the seeding and screen helpers inherited from
 * AppRun. profile() is the shared way in, and each test seeds the member record first because the
 * fields shown come from that record. The tests cover a save that rewrites the record and moves on
 * to Order, a refused write that keeps the screen open, and a blank name turned away with a toast.
 */
package com.obbenor;

import static com.obbenor.JoinTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import com.google.android.material.navigation.NavigationView;
import com.obbenor.Constants.UserCons;
import com.obbenor.Service.MainService;

import org.junit.Test;

/** A member edits name and department from the drawer's Profile. */
public class ProfileTest extends AppRun {

    /**
     * Casts the home activity to the drawer's listener, so home must implement it; idle() runs the
     * posted work that starts Profile before next() looks for the launched screen.
     */
    static Profile profile(Activity home) {
        NavigationView nav = home.findViewById(R.id.nav_view_id);
        ((NavigationView.OnNavigationItemSelectedListener) home).onNavigationItemSelected(nav.getMenu().findItem(R.id.profile));
        idle();
        return next(home, Profile.class);
    }

    @Test
    public void profileSavesNameAndDepartmentAndGoesHome() {
        member("u1", "acme1", "user", "Ann", "Sales");
        Profile p = profile(home("u1", Order.class));
        assertEquals("Ann", text(p, R.id.Namee));
        assertEquals("Sales", text(p, R.id.DepartmentNamee));
        assertEquals("acme1", text(p, R.id.CompanyIDID));
        assertFalse(p.findViewById(R.id.CompanyIDID).isEnabled());
        assertEquals(View.VISIBLE, p.findViewById(R.id.noLay).getVisibility());
        type(p, R.id.Namee, "Ann B");
        type(p, R.id.DepartmentNamee, "Ops");
        click(p, R.id.button2);
        assertEquals(map("companyID", "acme1", "title", "user", "name", "Ann B", "department", "Ops"),
                get("allMembers/u1"));
        next(p, Order.class);
    }

    @Test
    public void accountWithoutANameStartsEmptyAndAFailedSaveStaysHere() {
        put("allMembers/u1", map("companyID", "acme1", "title", "user", "department", "Sales"));
        put("companies/acme1/members/u1", "u1");
        // Signing in with no display name is what the later check on getName() reads back.
        signIn("u1", null);
        Profile p = profile(next(start(Start.class), Order.class));
        assertEquals("", text(p, R.id.Namee));
        type(p, R.id.Namee, "Ann");
        deny("allMembers/u1");
        click(p, R.id.button2);
        refused();
        // The application's cached name is still the string "null" from sign-in, so a refused
        // write does not update the cached name.
        assertEquals("null", ((UserCons) p.getApplication()).getName());
        assertNull(shadowOf(p).getNextStartedActivity());
    }

    @Test
    public void profileNeedsANameAndHidesAMissingDepartment() {
        member("s1", "acme1", "service", "Sam", null);
        Profile p = profile(home("s1", MainService.class));
        // A member stored without a department gets the department row hidden.
        assertNotEquals(View.VISIBLE, p.findViewById(R.id.noLay).getVisibility());
        // Two spaces count as no name, so the name check trims before it tests for empty.
        type(p, R.id.Namee, "  ");
        click(p, R.id.button2);
        assertEquals("Please Enter Your Name!", toast());
        assertEquals("Sam", get("allMembers/s1/name"));
        assertNull(shadowOf(p).getNextStartedActivity());
    }
}
