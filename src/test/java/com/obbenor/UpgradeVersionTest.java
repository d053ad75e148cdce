/*
 * Seeds SINGLECHILDS/REQUESTEDVERSION with 8 so that a signed-in member's launch stops on
 * UpgradeVersion, then checks that the screen's message says "too old" and that its button opens
 * the app's store listing with a view intent.
 */
package com.obbenor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;

/** A version older than the server asks for is stopped and offered the store page. */
public class UpgradeVersionTest extends AppRun {

    @Test
    public void tooOldVersionOffersTheStorePage() {
        member("u1", "C1", "user", "Ann", "IT");
        // The test relies on the app's own version being below 8.
        put("SINGLECHILDS/REQUESTEDVERSION", 8);
        UpgradeVersion upgrade = home("u1", UpgradeVersion.class);
        assertTrue(((TextView) upgrade.findViewById(R.id.upgradeTextID)).getText().toString().contains("too old"));
        upgrade.findViewById(R.id.upgradeButt).performClick();
        Intent store = shadowOf(upgrade).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.obbenor", store.getDataString());
    }
}
