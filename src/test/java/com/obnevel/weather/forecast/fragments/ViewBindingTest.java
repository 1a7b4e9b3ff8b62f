/*
 * Checks both view bindings for the menu fragment, NavigationMenuRadar_ViewBinding and
 * NavigationDrawerFragment_ViewBinding, against one activity. Each must set the auto-start fields
 * to the activity's own views, and unbind must clear them and the row's click listener.
 */
package com.obnevel.weather.forecast.fragments;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.view.View;

import butterknife.Unbinder;

import com.obnevel.weather.forecast.MainActivity;
import com.obnevel.weather.forecast.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ViewBindingTest {

    @Test
    public void bothBindingsBindAndUnbindTheMenu() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        NavigationMenuRadar menu = (NavigationMenuRadar) activity.getSupportFragmentManager().findFragmentByTag("menu");
        View root = activity.findViewById(R.id.llNavigation).getRootView();
        // Each pass binds from the root view and asserts the fields point at the activity's views.
        // It then unbinds, expecting null fields and no click listener. A second unbind must throw
        // IllegalStateException, so a binding can be released only once.
        for (int i = 0; i < 2; i++) {
            Unbinder binding = i == 0 ? new NavigationMenuRadar_ViewBinding(menu, root)
                    : new NavigationDrawerFragment_ViewBinding(menu, root);
            assertSame(activity.findViewById(R.id.ll_auto_start_manager), menu.llAutoStartManager);
            assertSame(activity.findViewById(R.id.rl_auto_start_manager), menu.rlAutoStartManager);
            binding.unbind();
            assertNull(menu.llAutoStartManager);
            assertNull(menu.rlAutoStartManager);
            assertTrue(!activity.findViewById(R.id.ll_auto_start_manager).hasOnClickListeners());
            try {
                binding.unbind();
                fail();
            } catch (IllegalStateException expected) {
            }
        }
    }
}
