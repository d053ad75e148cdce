/*
 * Tests how Authentication handles the sign-in result and Start's log-out button. Each test begins
 * from a signed-out launch. signInScreen follows Start to Authentication, then tears Start down,
 * so later checks see only what Authentication starts.
 */
package com.obbenor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.firebase.ui.auth.AuthUI;
import com.google.firebase.auth.FirebaseAuth;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/** Sign-in through the sign-in service, and Start's Log out. */
public class AuthenticationTest extends AppRun {

    /** Opens Authentication from the launcher, as a signed-out user reaches it; Start then stops. */
    static Authentication signInScreen() {
        // Start is built by hand, rather than with start(), so its controller can pause, stop and
        // destroy it afterwards.
        ActivityController<Start> start = Robolectric.buildActivity(Start.class).setup();
        idle();
        Authentication auth = next(start.get(), Authentication.class);
        start.pause().stop().destroy();
        return auth;
    }

    static IntentForResult signInFlow(Activity auth) {
        // Authentication starts the sign-in flow with startActivityForResult on its first
        // creation.
        IntentForResult flow = shadowOf(auth).getNextStartedActivityForResult();
        assertEquals(AuthUI.ACTION_SIGN_IN, flow.intent.getAction());
        // The same launch is also drained from the plain started queue, so later next() or
        // assertNull calls see only what comes after it.
        shadowOf(auth).getNextStartedActivity();
        return flow;
    }

    @Test
    public void signingInReturnsToStartWhichRoutesTheMember() {
        member("u1", "C1", "user", "Ann", "IT");
        Authentication auth = signInScreen();
        IntentForResult flow = signInFlow(auth);
        // The service signs the user in and answers OK.
        FirebaseAuth.getInstance().signIn("u1", "Ann", null);
        shadowOf(auth).receiveResult(flow.intent, Activity.RESULT_OK, new Intent());
        idle();
        assertTrue(auth.isFinishing());
        // Start routes the member u1, title "user" in company C1, on to Order.
        next(next(auth, Start.class), Order.class);
    }

    @Test
    public void cancelledSignInSaysSoAndStays() {
        Authentication auth = signInScreen();
        // A cancelled flow is delivered with null data.
        shadowOf(auth).receiveResult(signInFlow(auth).intent, Activity.RESULT_CANCELED, null);
        idle();
        assertEquals("Sign in failed!", toast());
        assertFalse(auth.isFinishing());
        // After a failure no other screen has been started.
        assertNull(shadowOf(auth).getNextStartedActivity());
    }

    @Test
    public void logOutSignsOutAndLeadsToSignIn() {
        signIn("u1", "Ann");
        Start start = start(Start.class);
        View logOut = start.findViewById(R.id.logOutBut);
        assertEquals(View.VISIBLE, logOut.getVisibility());
        logOut.performClick();
        idle();
        // The click has signed the user out before the screen finished.
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertTrue(start.isFinishing());
        next(start, Authentication.class);
    }
}
