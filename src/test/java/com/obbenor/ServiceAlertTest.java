/*
 * Follows orders under companies/ACME01/nowOrders to service staff in three ways: live rows on
 * MainService, a ring requested from SoundService, and a background LestiningService with
 * notifications once the screen pauses. staff() seeds and signs in a service member and builds the
 * MainService that Start chose. order() writes an order in the shape the Order screen uses, keyed
 * by its time. Ring checks read the application's recorded service starts. Because rang() drains
 * them, tests call it after each write to see what that write caused.
 */
package com.obbenor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;

import com.google.android.material.navigation.NavigationView;
import com.google.firebase.auth.FirebaseAuth;
import com.obbenor.Service.MainService;
import com.obbenor.Services.LestiningService;
import com.obbenor.Services.SoundService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/** Jobs 14 to 16: the service screen, background listening and the sounds. */
public class ServiceAlertTest extends AppRun {
    /**
     * Order keys are appended to this prefix, so order(1, ...) lands at
     * companies/ACME01/nowOrders/1.
     */
    static final String NOW = "companies/ACME01/nowOrders/";

    /** Service member s1 of ACME01, signed in and routed by Start to MainService. */
    static ActivityController<MainService> staff() {
        member("s1", "ACME01", "service", "Sam", null);
        signIn("s1", "Sam");
        // Builds MainService from the very intent Start sent, so it gets the same extras as a real
        // launch.
        Intent home = shadowOf(start(Start.class)).getNextStartedActivity();
        assertEquals(MainService.class.getName(), home.getComponent().getClassName());
        ActivityController<MainService> c = Robolectric.buildActivity(MainService.class, home).setup();
        // Lets the list's listener deliver its first snapshot before the test writes orders.
        idle();
        return c;
    }

    /** An order as a member's Order screen writes it. */
    static void order(long time, String name, String... items) {
        Map<String, Object> lines = new HashMap<>();
        for (int i = 0; i < items.length; i++) {
            lines.put(String.valueOf(i + 1), map("itemName", items[i], "qty", "1", "desc", "hot"));
        }
        put(NOW + time, map("name", name, "department", "Sales", "userUID", "u1", "order", lines));
    }

    static Intent nextService() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
    }

    /** Whether the ring was asked for since the last call; forgets every recorded service start. */
    static boolean rang() {
        boolean rang = false;
        // Reads until no start is left, so any earlier start is consumed here even when it is not
        // a ring.
        for (Intent s; (s = nextService()) != null; ) {
            // Only a SoundService start with the Sound extra "Service" counts; a LestiningService
            // start does not.
            rang |= s.getComponent().getClassName().equals(SoundService.class.getName())
                    && "Service".equals(s.getStringExtra("Sound"));
        }
        return rang;
    }

    static String shown(Service s) {
        Notification n = shadowOf(s).getLastForegroundNotification();
        // String.valueOf turns a missing title into "null" instead of throwing.
        return String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE));
    }

    @Test
    public void serviceScreenListsANewOrderRingsAndGotItClearsIt() {
        MainService ms = staff().get();
        assertEquals(0, count(ms));
        order(1700000000000L, "Ann", "Tea");
        View row = row(ms, 0);
        assertEquals("Tea", text(row, R.id.ItemNameID));
        assertEquals("Ann", text(row, R.id.nameee));
        assertEquals("Sales", text(row, R.id.Depar));
        // The row shows the order key as a 12-hour clock time.
        assertEquals(new SimpleDateFormat("hh:mm:ss aa", Locale.ENGLISH).format(new Date(1700000000000L)),
                text(row, R.id.time));
        assertTrue(rang());
        View gotIt = view(row, R.id.GotItButt);
        gotIt.performClick();
        // The second tap must not break removal: the order is still gone and the list is empty.
        gotIt.performClick(); // a second quick tap while the order's rows go
        idle();
        assertNull(get(NOW + 1700000000000L));
        assertEquals(0, count(ms));
    }

    @Test
    public void orderSubmittedOnOrderShowsLiveAndGoesWhenRemovedElsewhere() {
        Order o = OrderItemsTest.order("Tea").get();
        MainService ms = start(MainService.class);
        click(row(o, 0), R.id.addButt);
        click(o, R.id.SubmitIt);
        assertEquals(1, count(ms));
        assertEquals("Ann", text(row(ms, 0), R.id.nameee));
        assertEquals("Sales", text(row(ms, 0), R.id.Depar));
        // Removes the one order by its generated key, as another device would, and the screen
        // drops the row.
        put(NOW + ((Map<?, ?>) get(NOW)).keySet().iterator().next(), null);
        assertEquals(0, count(ms));
    }

    @Test
    public void serviceListRingsOnlyWhenItGrowsBeyondTheCount() {
        MainService ms = staff().get();
        order(1, "Ann", "Tea", "Milk");
        count(ms);
        assertTrue(rang());
        // Changes only order 1's rows. Row 1 is Milk's line, so both of the order's rows carry the
        // name, and the list does not grow, so nothing rings.
        put(NOW + "1/name", "Anna");
        assertEquals("Anna", text(row(ms, 1), R.id.nameee));
        assertFalse(rang());
        order(2, "Bob", "Tea");
        // Order 1 takes rows 0 and 1, so Bob's single line is row 2.
        assertEquals("Bob", text(row(ms, 2), R.id.nameee));
        assertTrue(rang());
    }

    @Test
    public void afterAnotherDeviceEmptiesTheListTheNextOrderRings() {
        MainService ms = staff().get();
        order(1, "Ann", "Tea", "Milk");
        count(ms);
        rang();
        // Emptying the list resets the ring count, so Bob's one row rings even though it is fewer
        // than the two rows seen before.
        put(NOW + 1, null);
        assertEquals(0, count(ms));
        order(2, "Bob", "Tea");
        assertEquals("Bob", text(row(ms, 0), R.id.nameee));
        assertTrue(rang());
    }

    @Test
    public void aScreenOnlyPausedKeepsListingNewOrders() {
        ActivityController<MainService> c = staff();
        // Pausing and resuming keeps the list's listener attached.
        c.pause().resume();
        order(1, "Ann", "Tea");
        assertEquals(1, count(c.get()));
    }

    @Test
    public void shiftEndClosesWithoutListeningWhileLeavingStartsIt() {
        ActivityController<MainService> c = staff();
        c.pause();
        // Pausing the screen starts LestiningService.
        assertEquals(LestiningService.class.getName(), nextService().getComponent().getClassName());
        c.resume();
        NavigationView nav = c.get().findViewById(R.id.nav_view_id);
        // Shift End finishes the screen, and the pause that follows starts no listening service.
        c.get().onNavigationItemSelected(nav.getMenu().findItem(R.id.ShiftEnd));
        assertTrue(c.get().isFinishing());
        c.pause();
        assertNull(nextService());
    }

    @Test
    public void listeningServiceAlertsOnTheFirstOrderAndStopsOnSignOut() {
        staff().pause();
        // Built from the intent that MainService recorded when it paused.
        LestiningService s = Robolectric.buildService(LestiningService.class, nextService())
                .create().startCommand(0, 1).get();
        idle();
        assertEquals("Running..", shown(s));
        assertFalse(rang());
        order(1, "Ann", "Tea");
        assertEquals("Running..", shown(s));
        // The alert is a separate notification with id 5489, and the foreground "Running.."
        // notification stays.
        Notification alert = shadowOf((NotificationManager) s.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(5489);
        assertEquals("New Order!", alert.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertTrue(rang());
        FirebaseAuth.getInstance().signOut();
        idle();
        // Signing out makes the service stop itself.
        assertTrue(shadowOf(s).isStoppedBySelf());
    }

    @Test
    public void listeningAlertsOnGrowthAfterADropButNotOnTheDropOrFirstSnapshot() {
        // The order exists before listening starts, so the first snapshot already has one entry
        // and must not ring.
        order(1, "Ann", "Tea");
        staff().pause();
        rang();
        Robolectric.buildService(LestiningService.class).create().startCommand(0, 1);
        idle();
        assertFalse(rang());
        order(2, "Bob", "Tea");
        assertTrue(rang());
        put(NOW + 2, null);
        // A shrinking list does not ring, but growth after the drop does.
        assertFalse(rang());
        order(3, "Cid", "Tea");
        assertTrue(rang());
    }

    @Test
    public void soundServicePlaysTheChosenSoundThenStops() {
        // Parallel arrays: the Sound extra sounds[i] should play raw resource raws[i].
        String[] sounds = {"Service", "Joining"};
        int[] raws = {R.raw.ring, R.raw.notification_sound};
        for (int i = 0; i < 2; i++) {
            SoundService s = Robolectric.buildService(SoundService.class,
                    new Intent().putExtra("Sound", sounds[i])).create().startCommand(0, 1).get();
            // Reads the private field mediaPlayer by reflection, so renaming that field breaks
            // this test.
            MediaPlayer player = ReflectionHelpers.getField(s, "mediaPlayer");
            assertEquals(raws[i], shadowOf(player).getSourceResId());
            assertTrue(player.isPlaying());
            assertEquals("Alert", shown(s));
            assertFalse(shadowOf(s).isStoppedBySelf());
            // Before the clock moves the service is still running, and 301 ms later it has stopped
            // itself.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(301));
            assertTrue(shadowOf(s).isStoppedBySelf());
        }
    }
}
