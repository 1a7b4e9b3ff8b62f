package com.obnevel.weather.forecast;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.obnevel.weather.forecast.activities.SettingActivity;
import com.obnevel.weather.forecast.fragments.NavigationMenuRadar;
import com.obnevel.weather.forecast.utils.ContextHelper;

/**
 * Launcher screen: hosts the navigation menu in its content view, in the saved language.
 */
public class MainActivity extends FragmentActivity {

    private static MainActivity instance;
    private NavigationMenuRadar menu;

    public static MainActivity getInstance() {
        return instance;
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ContextHelper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        instance = this;
        super.onCreate(savedInstanceState);
        menu = (NavigationMenuRadar) getSupportFragmentManager().findFragmentByTag("menu");
        if (menu == null) {
            menu = NavigationMenuRadar.newInstance(false);
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, menu, "menu").commit();
        }
        // The widget's settings icon opens the main screen with this extra.
        if (savedInstanceState == null && getIntent().hasExtra("OPEN_WIDGET_SETTINGS")) {
            startActivity(new Intent(this, SettingActivity.class));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The overlay permission screen is started from the activity; its result belongs to the menu.
        if (requestCode == 1102) {
            menu.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }
}
