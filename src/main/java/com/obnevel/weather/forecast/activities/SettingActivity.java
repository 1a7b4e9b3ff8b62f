package com.obnevel.weather.forecast.activities;

import android.app.Activity;
import android.os.Bundle;
import android.widget.CompoundButton;

import com.obnevel.weather.forecast.R;
import com.obnevel.weather.forecast.utils.ConfigUtils;
import com.utility.SharedPreference;

/**
 * The widget's settings screen, opened from the widget: one toggle per widget option, each
 * stored under the key in its tag; a change redraws the widgets.
 */
public class SettingActivity extends Activity implements CompoundButton.OnCheckedChangeListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        String location = getIntent().getStringExtra("KEY_LOCATION_WIDGET");
        if (location != null) {
            setTitle(location);
        }
        for (int id : new int[]{R.id.tg_widget_setting_icon, R.id.tg_widget_open_calendar, R.id.tg_widget_open_alarm}) {
            CompoundButton toggle = findViewById(id);
            toggle.setChecked(SharedPreference.getBoolean(this, (String) toggle.getTag(), true));
            toggle.setOnCheckedChangeListener(this);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton toggle, boolean isChecked) {
        SharedPreference.setBoolean(this, (String) toggle.getTag(), isChecked);
        ConfigUtils.notifyConfigChanged(this);
    }
}
