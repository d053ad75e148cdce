/*
 * Checks the help slider on a first run. Clearing SecurityInfo makes Start open HelpSlider. The
 * test visits all eight pages and compares their texts with texts inflated from the eight layouts.
 * It then checks that leaving by the button or by back stores firstTime and returns to Start.
 */
package com.obbenor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.HashSet;
import java.util.Set;

/** The help slider's eight pages, and leaving it for good. */
public class HelpSliderTest extends AppRun {

    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("SecurityInfo", 0);
    }

    static HelpSlider firstRun() {
        // Removing the firstTime key is what makes Start show the slider, since Start only checks
        // whether the key exists.
        prefs().edit().clear().commit();
        return next(start(Start.class), HelpSlider.class);
    }

    static String pageText(ViewGroup page) {
        // A page's text is taken from its first child, which must be a TextView.
        return ((TextView) page.getChildAt(0)).getText().toString();
    }

    @Test
    public void pagesThroughAllEightAndDoneReturnsToStart() {
        HelpSlider help = firstRun();
        ViewPager pager = help.findViewById(R.id.helpViewPager);
        Button skip = help.findViewById(R.id.skipButt);
        int[] layouts = {R.layout.slider_help_1, R.layout.slider_help_2, R.layout.slider_help_3, R.layout.slider_help_4,
                R.layout.slider_help_5, R.layout.slider_help_6, R.layout.slider_help_7, R.layout.slider_help_8};
        Set<String> expected = new HashSet<>();
        for (int layout : layouts) {
            expected.add(pageText((ViewGroup) LayoutInflater.from(help).inflate(layout, null)));
        }
        // Eight distinct texts let the set comparison tell every page apart.
        assertEquals(8, expected.size());
        assertEquals(8, pager.getAdapter().getCount());
        Set<String> seen = new HashSet<>();
        for (int i = 0; i < 8; i++) {
            pager.setCurrentItem(i);
            idle();
            // ViewPager keeps only the current page and its neighbours as children, so texts are
            // gathered at every position.
            for (int c = 0; c < pager.getChildCount(); c++) {
                seen.add(pageText((ViewGroup) pager.getChildAt(c)));
            }
        }
        assertEquals(expected, seen);
        skip.performClick();
        // Only the key's presence is checked, because HelpSlider stores false and Start never
        // reads the value.
        assertTrue(prefs().contains("firstTime"));
        // Start no longer shows the slider: nobody is signed in, so sign-in comes next.
        next(next(help, Start.class), Authentication.class);
    }

    @Test
    public void backAlsoRecordsTheFirstRun() {
        HelpSlider help = firstRun();
        // Back follows the same path as the skip button.
        help.onBackPressed();
        assertTrue(help.isFinishing());
        assertTrue(prefs().contains("firstTime"));
        // With nobody signed in, Start is the screen reached after leaving.
        next(help, Start.class);
    }
}
