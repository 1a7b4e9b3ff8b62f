package com.obnevel.weather.forecast.widget_guide;

import android.app.Activity;

/**
 * The guide to adding the app's widgets, opened from the menu.
 */
public class AppWidgetsGuideActivity extends Activity {
}
