/*
 * Launches the main activity under Robolectric and checks what a fresh start leaves: the activity
 * held as the static instance, a version label, a hidden auto-start row and an unchecked
 * lock-screen toggle.
 */
package com.obnevel.weather.forecast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void startShowsTheMenu() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        assertEquals(activity, MainActivity.getInstance());
        TextView version = activity.findViewById(R.id.tv_version);
        // The rendered text doubles as the failure message, so a wrong label shows what was
        // actually drawn.
        assertTrue(version.getText().toString(), version.getText().toString().startsWith("Version"));
        assertEquals(View.GONE, activity.findViewById(R.id.rl_auto_start_manager).getVisibility());
        ToggleButton lock = activity.findViewById(R.id.tg_lock_screen);
        assertEquals(false, lock.isChecked());
    }
}
