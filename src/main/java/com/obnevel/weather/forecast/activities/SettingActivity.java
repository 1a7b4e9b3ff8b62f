package com.obnevel.weather.forecast.activities;

import android.app.Activity;

/**
 * The widget's settings screen, opened from the widget.
 */
public class SettingActivity extends Activity {
}
