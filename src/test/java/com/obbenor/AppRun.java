/*
 * Base class for Robolectric tests of the app. Before each test it marks the help slider as seen
 * and registers the app's two raw sounds with ShadowMediaPlayer. Its helpers write and read
 * database paths, sign a user in, start screens and follow the intents they start, and read views,
 * toasts and list rows. Most helpers finish by calling idle(), so callbacks queued by database,
 * auth or screen code have already run when the test asserts.
 */
package com.obbenor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.util.HashMap;
import java.util.Map;

/** What every job test shares: the running app, its database and its signed-in user. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppRun {

    @Before
    public void firstRunDone() {
        // The help slider has been seen; only the launch test clears this.
        RuntimeEnvironment.getApplication().getSharedPreferences("SecurityInfo", 0)
                .edit().putBoolean("firstTime", true).commit();
        // Each sound's resource URI gets media info of 300 ms duration and no preparation delay,
        // so ShadowMediaPlayer knows these sources when the app plays them.
        for (int sound : new int[]{R.raw.ring, R.raw.notification_sound}) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://com.obbenor/" + sound),
                    new ShadowMediaPlayer.MediaInfo(300, 0));
        }
    }

    static void idle() {
        // This runs every task queued on the main looper; without it, callbacks posted there would
        // not have run before the next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static DatabaseReference db(String path) {
        return FirebaseDatabase.getInstance().getReference().child(path);
    }

    static void put(String path, Object value) {
        // The write is drained before returning, so the next get() or started screen sees it.
        db(path).setValue(value);
        idle();
    }

    static Object get(String path) {
        // A one-element array is used because the anonymous listener can only capture an
        // effectively final local; the listener fills slot 0 during idle().
        final Object[] value = new Object[1];
        db(path).addListenerForSingleValueEvent(new ValueEventListener() {
            public void onDataChange(DataSnapshot snapshot) {
                value[0] = snapshot.getValue();
            }

            public void onCancelled(DatabaseError error) {
            }
        });
        idle();
        // The result stays null if the read was cancelled or no callback ran.
        return value[0];
    }

    /** From here on the server refuses reads and writes at or below path. */
    static void deny(String path) {
        FirebaseDatabase.getInstance().deny(path);
    }

    /** Asserts that the loading dialog closed and the refusal was shown. */
    static void refused() {
        // The latest dialog is expected to be the loading dialog, and the toast must read exactly
        // "Permission denied".
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Permission denied", toast());
    }

    static Map<String, Object> map(Object... pairs) {
        Map<String, Object> m = new HashMap<>();
        // Arguments alternate key and value: map("a", 1, "b", 2) gives {a=1, b=2}. Keys must be
        // Strings, and an odd count throws ArrayIndexOutOfBoundsException when reading pairs[i +
        // 1] for the last key.
        for (int i = 0; i < pairs.length; i += 2) {
            m.put((String) pairs[i], pairs[i + 1]);
        }
        return m;
    }

    static void signIn(String uid, String name) {
        FirebaseAuth.getInstance().signIn(uid, name, null);
        idle();
    }

    /** A member of company CoID as the server holds one once joined. */
    static void member(String uid, String coId, String title, String name, String department) {
        // The record has the same children as NewUserObject, except userUID and time.
        put("allMembers/" + uid, map("companyID", coId, "title", title, "name", name, "department", department));
        put("companies/" + coId + "/members/" + uid, uid);
    }

    static <T extends Activity> T start(Class<T> screen) {
        return start(screen, new Intent(RuntimeEnvironment.getApplication(), screen));
    }

    static <T extends Activity> T start(Class<T> screen, Intent intent) {
        // setup() runs create, start and resume, and the idle() that follows lets listeners added
        // in onStart, such as auth listeners, fire.
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        idle();
        return activity;
    }

    /** Asserts that from started screen next and opens it as Android would. */
    static <T extends Activity> T next(Activity from, Class<T> screen) {
        // This takes the next started intent not yet consumed; if the screen started nothing,
        // intent is null and the next line throws.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return start(screen, intent);
    }

    /** Signs uid in and launches the app, which routes the member to its home screen. */
    static <T extends Activity> T home(String uid, Class<T> screen) {
        // For uid "u1" the display name is "User u1".
        signIn(uid, "User " + uid);
        return next(start(Start.class), screen);
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    static View view(Object screenOrRow, int id) {
        // Anything that is neither an Activity nor a View throws ClassCastException.
        return screenOrRow instanceof Activity ? ((Activity) screenOrRow).findViewById(id) : ((View) screenOrRow).findViewById(id);
    }

    static String text(Object screenOrRow, int id) {
        return ((TextView) view(screenOrRow, id)).getText().toString();
    }

    static void click(Object screenOrRow, int id) {
        view(screenOrRow, id).performClick();
        idle();
    }

    /** The screen's list, laid out tall enough to hold a view for every row. */
    static RecyclerView rows(Activity a) {
        RecyclerView rv = a.findViewById(R.id.recyclerview_id);
        // The fixed 1080 by 40000 size, set with EXACTLY, gives the list room to bind a view
        // holder for each row. At zero size no holders would exist.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(40000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 40000);
        return rv;
    }

    static int count(Activity a) {
        // This reads the adapter's count, so it does not depend on which rows have views.
        return rows(a).getAdapter().getItemCount();
    }

    static View row(Activity a, int position) {
        // findViewHolderForAdapterPosition returns null when the position has no bound holder, and
        // then this throws NullPointerException.
        return rows(a).findViewHolderForAdapterPosition(position).itemView;
    }
}
