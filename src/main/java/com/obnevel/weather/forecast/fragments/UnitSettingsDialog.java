/*
 * Edits six display settings in a dialog: temperature unit, 12/24-hour time, date pattern, wind
 * speed, pressure and precipitation units. Stored values are read into the fields and labels, and
 * the toggles and single-choice MaterialDialog pickers then change only those fields and labels.
 * The Done button runs saveSettings, which writes every value, fires the matching notifier for
 * each and closes through the activity's back handling. bindViews must run before loadSettings
 * because loading writes into the bound views, and leaving without Done stores nothing.
 */
package com.obnevel.weather.forecast.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.afollestad.materialdialogs.MaterialDialog;
import com.obnevel.weather.forecast.R;
import com.obnevel.weather.forecast.database.PreferenceHelper;
import com.obnevel.weather.forecast.models.Precipitation;
import com.obnevel.weather.forecast.models.Pressure;
import com.obnevel.weather.forecast.models.WindSpeed;
import com.obnevel.weather.forecast.utils.ConfigUtils;
import com.obnevel.weather.forecast.utils.DateFormats;
import com.obnevel.weather.forecast.utils.NotificationHelper;
import com.obnevel.weather.forecast.weather.notifier.DateTimeFormatNotifier;
import com.obnevel.weather.forecast.weather.notifier.PrecipitationUnitNotifier;
import com.obnevel.weather.forecast.weather.notifier.PressureUnitNotifier;
import com.obnevel.weather.forecast.weather.notifier.TemperatureUnitNotifier;
import com.obnevel.weather.forecast.weather.notifier.WindSpeedUnitNotifier;
import com.utility.SharedPreference;
import com.utility.UtilsLib;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class UnitSettingsDialog extends DialogFragment implements View.OnClickListener {
    private Context context;
    private View rootView;

    private ToggleButton temperatureToggle;
    private ToggleButton timeFormatToggle;
    private TextView dateFormatText;
    private TextView pressureFormatText;
    private TextView precipitationFormatText;
    private TextView distanceFormatText;

    /**
     * Picker labels, built on first use by each show method and reused for the dialog's lifetime.
     */
    private List<String> windSpeedOptions;
    private List<String> pressureOptions;
    private List<String> precipitationOptions;

    /**
     * Pending choices; the initial values are replaced by loadSettings and only saveSettings
     * persists them.
     */
    boolean fahrenheit = false;
    boolean twelveHourFormat = false;
    String dateFormat = "";
    String windSpeedUnit = "";
    String pressureUnit = "";
    String precipitationUnit = "";
    // Set on the first onResume(), so later resumes keep the unsaved picks.
    boolean resumedOnce = false;


    /**
     * Passes an empty arguments bundle, so the dialog takes all its state from stored preferences.
     */
    public static UnitSettingsDialog newInstance() {
        Bundle args = new Bundle();
        UnitSettingsDialog fragment = new UnitSettingsDialog();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // context is set before super.onCreate because bindViews and loadSettings both read it.
        context = getActivity();
        super.onCreate(savedInstanceState);
    }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    // attachToRoot is false because the DialogFragment places the returned view into its dialog
    // itself.
    rootView = inflater.inflate(R.layout.dialog_unit_settings, container, false);

    // Order matters: loadSettings calls setChecked and setText on views that bindViews looks up,
    // so swapping these would hit null fields.
    bindViews();
    loadSettings();
    // Requested here, before the view is placed in the dialog, because window features cannot be
    // requested once content has been added.
    getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

    return rootView;
  }

  private void bindViews() {
    temperatureToggle = rootView.findViewById(R.id.tg_temperature);
    timeFormatToggle = rootView.findViewById(R.id.tg_time_format);

    dateFormatText = rootView.findViewById(R.id.tv_date_format);
    pressureFormatText = rootView.findViewById(R.id.tv_pressure_format);
    precipitationFormatText = rootView.findViewById(R.id.tv_precipitation_format);
    distanceFormatText = rootView.findViewById(R.id.tv_distance_format);

    TextView tvPrecipitation = rootView.findViewById(R.id.tv_precipitation);

    View layoutDistanceFormat = rootView.findViewById(R.id.rl_distance_format);
    View layoutPressureFormat = rootView.findViewById(R.id.rl_pressure_format);
    View layoutPrecipitationFormat = rootView.findViewById(R.id.rl_precipitation_format);
    View layoutDateFormat = rootView.findViewById(R.id.rl_date_format);

    View btnDone = rootView.findViewById(R.id.btn_done);

    layoutDateFormat.setOnClickListener(this);
    layoutDistanceFormat.setOnClickListener(this);
    layoutPressureFormat.setOnClickListener(this);
    layoutPrecipitationFormat.setOnClickListener(this);
    btnDone.setOnClickListener(this);

    // The toggles only record their state in the pending fields; when loadSettings' setChecked
    // changes a toggle, this listener fires too and writes back the value just loaded.
    temperatureToggle.setOnCheckedChangeListener((buttonView, isChecked) -> {
      setFahrenheitChecked(buttonView, isChecked);
    });
    timeFormatToggle.setOnCheckedChangeListener((buttonView, isChecked) -> {
      setTwelveHourChecked(buttonView, isChecked);
    });

    // Reuses the precipitation string resource with every colon removed, so a text like "Label:"
    // shows as "Label".
    tvPrecipitation.setText(
        context.getString(R.string.details_weather_precipitation).replaceAll(":", ""));
  }



  /**
   * buttonView is unused; only the checked state is kept.
   */
  private void setFahrenheitChecked(CompoundButton buttonView, boolean isChecked) {
    fahrenheit = isChecked;
  }

  private void setTwelveHourChecked(CompoundButton buttonView, boolean isChecked) {
    twelveHourFormat = isChecked;
  }

  private void loadSettings() {
    // Both booleans are stored as strings; parseBoolean yields true only for "true" in any letter
    // case, so a missing or other value gives false.
    twelveHourFormat = Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FORMAT_TIME_12H", context));
    fahrenheit = Boolean.parseBoolean(
        PreferenceHelper.getStringKey("KEY_FAHRENHEIT_TEMPERATURE", context));
    // An empty stored date format and the marker SYSTEM_DATE_FORMAT both show the system label
    // below.
    dateFormat = SharedPreference.getString(context, "DATE_FORMAT", "");
    // Enum names are stored as strings; valueOf below throws IllegalArgumentException if a stored
    // value matches no constant name exactly.
    windSpeedUnit = SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString());
    pressureUnit = SharedPreference.getString(context, "PRESSURE_UNIT", Pressure.mbar.toString());
    precipitationUnit = SharedPreference.getString(context, "PRECIPITATION_UNIT", Precipitation.mm.toString());

    timeFormatToggle.setChecked(twelveHourFormat);
    temperatureToggle.setChecked(fahrenheit);
    // A custom pattern is shown as today's date formatted with it, a live preview rather than the
    // pattern text.
    dateFormatText.setText((dateFormat.isEmpty() || dateFormat.equalsIgnoreCase("SYSTEM_DATE_FORMAT"))
                    ?
                    context.getString(R.string.lbl_system)
                    :
                    UtilsLib.getDateTime(System.currentTimeMillis(), dateFormat));
    distanceFormatText.setText(ConfigUtils.getWindSpeedLabel(context, WindSpeed.valueOf(windSpeedUnit)));
    pressureFormatText.setText(ConfigUtils.getPressureLabel(context, Pressure.valueOf(pressureUnit)));
    precipitationFormatText.setText(ConfigUtils.getPrecipitationLabel(context, Precipitation.valueOf(precipitationUnit)));
  }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Copies the current window attributes and overrides only size and gravity, so the dialog
        // spans the screen width, fits its content height and sits centered; done on each resume
        // because the window exists by then.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.copyFrom(getDialog().getWindow().getAttributes());
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.CENTER;
        getDialog().getWindow().setAttributes(params);

        // Runs on the first onResume() only, after the load in onCreateView; a later resume keeps unsaved picks.
        if (!resumedOnce) {
            resumedOnce = true;
            loadSettings();
        }
    }

  /**
   * The comparison runs before anything below is written, so it weighs the pending picks against
   * what ConfigUtils reports for the settings as they stood when Done was pressed.
   */
  private void saveSettings() {
    // Refresh the notification when the temperature unit or time format changed
    boolean isChanged = fahrenheit != ConfigUtils.isFahrenheit(context)
        || twelveHourFormat != ConfigUtils.is12HourFormat(context);
    if (isChanged && ConfigUtils.isNotificationEnabled(context)) {
      NotificationHelper.updateNotification(getActivity());
    }

    // KEY_FAHRENHEIT_TEMPERATURE
    PreferenceHelper.saveStringSPR("KEY_FAHRENHEIT_TEMPERATURE", String.valueOf(fahrenheit),
        getActivity());
    // reloadSettings comes between each boolean write and its notifier, so listeners are told only
    // after ConfigUtils has been asked to reload.
    ConfigUtils.reloadSettings(getContext());
    TemperatureUnitNotifier.notifyChanged();
    // KEY_FORMAT_TIME_12H
    PreferenceHelper.saveStringSPR("KEY_FORMAT_TIME_12H", String.valueOf(twelveHourFormat), getActivity());
    ConfigUtils.reloadSettings(getContext());
    DateTimeFormatNotifier.notifyTimeFormatChanged();
    // Every value is written and every notifier fires on Done, even for settings the user left
    // unchanged.
    SharedPreference.setString(getActivity(), "DATE_FORMAT", dateFormat);
    DateTimeFormatNotifier.notifyDateFormatChanged();
    SharedPreference.setString(getActivity(), "WIND_SPEED_UNIT", windSpeedUnit);
    WindSpeedUnitNotifier.notifyChanged();
    SharedPreference.setString(getActivity(), "PRESSURE_UNIT", pressureUnit);
    PressureUnitNotifier.notifyChanged();
    SharedPreference.setString(getActivity(), "PRECIPITATION_UNIT", precipitationUnit);
    PrecipitationUnitNotifier.notifyChanged();
    // Closing goes through the host activity's back handling, after all writes and notifications.
    getActivity().onBackPressed();
  }

  /**
   * Despite its name, returns today's date as text, not a pattern: the system DATE_FORMAT setting
   * is used as a SimpleDateFormat pattern when set, otherwise the locale's medium date format, and
   * the result is trimmed.
   */
  private String getSystemDateFormat() {
    String format =
        android.provider.Settings.System.getString(getContext().getContentResolver(),
            android.provider.Settings.System.DATE_FORMAT);

    java.text.DateFormat formatter;
    if (TextUtils.isEmpty(format)) {
      formatter = DateFormat.getMediumDateFormat(
          getContext().getApplicationContext());
    } else {
      // SimpleDateFormat throws IllegalArgumentException if the system setting is not a valid
      // pattern.
      formatter = new SimpleDateFormat(format);
    }

    return formatter.format(System.currentTimeMillis()).trim();
  }

  /**
   * Item 0 previews the system date, and each following item shows today's date in one pattern
   * followed by that pattern in parentheses. selected stays 0 when dateFormat is empty, the system
   * marker or any string not in PATTERNS; for example a dateFormat equal to PATTERNS[2] preselects
   * item 3.
   */
  private void showDateFormatDialog() {
    List<String> items = new ArrayList<>();
    String systemFormat = getSystemDateFormat();
    items.add(systemFormat + " (" + getContext().getString(R.string.lbl_system) + ")");
    int selected = 0;

    for (int i = 0; i < DateFormats.PATTERNS.length; i++) {
      items.add(UtilsLib.getDateTime(System.currentTimeMillis(), DateFormats.PATTERNS[i])
          + " (" + DateFormats.PATTERNS[i] + ")");
    }

    // Index 0 is the system format, so pattern i is shown at i + 1
    for (int i = 0; i < DateFormats.PATTERNS.length; i++) {
      if (dateFormat.equals(DateFormats.PATTERNS[i])) {
        selected = i + 1;
      }
    }

    new MaterialDialog.Builder(getActivity())
        .title(R.string.lbl_choose_date_format)
        .items(items)
        .itemsCallbackSingleChoice(selected, (dialog, itemView, which, text) -> onDateFormatSelected(dialog, itemView, which, text))
        .negativeText(R.string.button_cancel)
        .build()
        .show();
  }

  /**
   * Maps the list position back through the same one-item offset: which 0 stores the marker
   * loadSettings recognises, and which 3 stores PATTERNS[2]. Returning true accepts the choice;
   * the value stays pending until Done.
   */
  private boolean onDateFormatSelected(MaterialDialog dialog, View itemView,
      int which, CharSequence text) {
    if (which == 0) {
      dateFormat = "SYSTEM_DATE_FORMAT";
      dateFormatText.setText(getContext().getString(R.string.lbl_system));
    } else {
      dateFormat = DateFormats.PATTERNS[which - 1];
      dateFormatText.setText(UtilsLib.getDateTime(System.currentTimeMillis(), dateFormat));
    }
    return true;
  }

  /**
   * The preselected index is the unit's position in WindSpeed.values(), while onWindSpeedSelected
   * maps positions to fixed constants, so getList, the enum order and that mapping must list units
   * in the same order. A stored unit matching no constant leaves item 0 selected.
   */
  private void showWindSpeedDialog() {
    if (windSpeedOptions == null) {
      windSpeedOptions = WindSpeed.getList(context);
    }
    int selected = 0;
    for (int i = 0; i < WindSpeed.values().length; i++) {
      if (windSpeedUnit.equals(WindSpeed.values()[i].toString())) {
        selected = i;
      }
    }

    new MaterialDialog.Builder(getActivity())
        .title(R.string.lbl_choose_wind_speed_unit)
        .items(windSpeedOptions)
        .itemsCallbackSingleChoice(selected, (dialog, itemView, which, text) -> onWindSpeedSelected(dialog, itemView, which, text))
        .negativeText(R.string.button_cancel)
        .build()
        .show();
  }

  /**
   * Fixed mapping: 0 Mph, 1 Kmh, 2 Ms, 3 Knot, 4 Fts; any other position changes nothing but still
   * returns true.
   */
  private boolean onWindSpeedSelected(MaterialDialog dialog, View itemView, int which,
      CharSequence text) {
    if (which == 0) {
      windSpeedUnit = WindSpeed.Mph.toString();
      distanceFormatText.setText(ConfigUtils.getWindSpeedLabel(context, WindSpeed.Mph));
    } else if (which == 1) {
      windSpeedUnit = WindSpeed.Kmh.toString();
      distanceFormatText.setText(ConfigUtils.getWindSpeedLabel(context, WindSpeed.Kmh));
    } else if (which == 2) {
      windSpeedUnit = WindSpeed.Ms.toString();
      distanceFormatText.setText(ConfigUtils.getWindSpeedLabel(context, WindSpeed.Ms));
    } else if (which == 3) {
      windSpeedUnit = WindSpeed.Knot.toString();
      distanceFormatText.setText(ConfigUtils.getWindSpeedLabel(context, WindSpeed.Knot));
    } else if (which == 4) {
      windSpeedUnit = WindSpeed.Fts.toString();
      distanceFormatText.setText(ConfigUtils.getWindSpeedLabel(context, WindSpeed.Fts));
    }
    return true;
  }

  /**
   * Same scheme as the wind picker: for example, if Pressure.values()[3] is mbar, a stored "mbar"
   * preselects item 3, which onPressureSelected maps back to mbar.
   */
  private void showPressureDialog() {
    if (pressureOptions == null) {
      pressureOptions = Pressure.getList(context);
    }
    int selected = 0;
    for (int i = 0; i < Pressure.values().length; i++) {
      if (pressureUnit.equals(Pressure.values()[i].toString())) {
        selected = i;
      }
    }

    new MaterialDialog.Builder(getActivity())
        .title(R.string.lbl_choose_pressure_unit)
        .items(pressureOptions)
        .itemsCallbackSingleChoice(selected, (dialog, itemView, which, text) -> onPressureSelected(dialog, itemView, which, text))
        .negativeText(R.string.button_cancel).build().show();
  }

  /**
   * Positions 0 to 3 map to mmHg, inHg, hPa and mbar; other positions leave pressureUnit as it
   * was.
   */
  private boolean onPressureSelected(MaterialDialog dialog, View itemView,
      int which, CharSequence text) {
    if (which == 0) {
      pressureUnit = Pressure.mmHg.toString();
      pressureFormatText.setText(ConfigUtils.getPressureLabel(context, Pressure.mmHg));
    } else if (which == 1) {
      pressureUnit = Pressure.inHg.toString();
      pressureFormatText.setText(ConfigUtils.getPressureLabel(context, Pressure.inHg));
    } else if (which == 2) {
      pressureUnit = Pressure.hPa.toString();
      pressureFormatText.setText(ConfigUtils.getPressureLabel(context, Pressure.hPa));
    } else if (which == 3) {
      pressureUnit = Pressure.mbar.toString();
      pressureFormatText.setText(ConfigUtils.getPressureLabel(context, Pressure.mbar));
    }
    return true;
  }

  /**
   * Precipitation.values() order sets the preselected item, and onPrecipitationSelected maps only
   * positions 0 and 1, to mm and in.
   */
  private void showPrecipitationDialog() {
    if (precipitationOptions == null) {
      precipitationOptions = Precipitation.getList(context);
    }
    int selected = 0;
    for (int i = 0; i < Precipitation.values().length; i++) {
      if (precipitationUnit.equals(Precipitation.values()[i].toString())) {
        selected = i;
      }
    }

    new MaterialDialog.Builder(getActivity())
        .title(R.string.lbl_choose_precipitation_unit)
        .items(precipitationOptions)
        .itemsCallbackSingleChoice(selected, (dialog, itemView, which, text) -> onPrecipitationSelected(dialog, itemView, which, text))
        .negativeText(R.string.button_cancel)
        .build()
        .show();
  }

  /**
   * Each choice updates the pending unit and its label together, so the label always shows what
   * Done will save.
   */
  private boolean onPrecipitationSelected(MaterialDialog dialog, View itemView,
      int which, CharSequence text) {
    if (which == 0) {
      precipitationUnit = Precipitation.mm.toString();
      precipitationFormatText.setText(ConfigUtils.getPrecipitationLabel(context, Precipitation.mm));
    } else if (which == 1) {
      precipitationUnit = Precipitation.in.toString();
      precipitationFormatText.setText(ConfigUtils.getPrecipitationLabel(context, Precipitation.in));
    }
    return true;
  }

  /**
   * Rows open their pickers and btn_done saves; any other id falls through the switch and does
   * nothing.
   */
  @Override
  public void onClick(View v) {
    int id = v.getId();
    switch (id) {
      case R.id.rl_date_format:
        showDateFormatDialog();
        break;
      case R.id.rl_distance_format:
        showWindSpeedDialog();
        break;
      case R.id.rl_pressure_format:
        showPressureDialog();
        break;
      case R.id.rl_precipitation_format:
        showPrecipitationDialog();
        break;
      case R.id.btn_done:
        saveSettings();
        break;
    }
  }
}
