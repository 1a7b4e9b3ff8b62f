package com.obnevel.weather.forecast.widget_guide;

import android.app.Activity;
import android.os.Bundle;

import com.obnevel.weather.forecast.R;

/**
 * The guide to adding the app's widgets, opened from the menu.
 */
public class AppWidgetsGuideActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_widgets_guide);
    }
}
