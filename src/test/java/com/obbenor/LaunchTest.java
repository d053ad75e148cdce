package com.obbenor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.obbenor.Constants.UserCons;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Job 1: the launcher routes by first run and sign-in. Also the README's start command. */
public class LaunchTest extends AppRun {

    @Test
    public void firstRunOpensTheHelpSlider() {
        RuntimeEnvironment.getApplication().getSharedPreferences("SecurityInfo", 0).edit().clear().commit();
        Start start = start(Start.class);
        assertTrue(start.getApplication() instanceof UserCons);
        Intent next = shadowOf(start).getNextStartedActivity();
        System.out.println("Launcher " + start.getClass().getSimpleName() + " opens " + next.getComponent().getShortClassName());
        assertEquals(HelpSlider.class.getName(), next.getComponent().getClassName());
    }
}
