/*
 * Drives a navigation drawer panel. Menu rows either pass a NavigationSection to the registered
 * OnSectionSelectedListener or open links, dialogs and activities, and five toggles turn the lock
 * screen, daily and ongoing notifications, daily news and dark background on or off, saving each
 * choice to preferences. Toggle states are loaded in setupViews() before their listeners are
 * attached, then reloaded in onResume() under restoringToggles. The skipLockScreenCallback flag
 * lets code move the lock screen toggle without reopening its dialog. The language entry first
 * resolves a country code off the main thread, from the SIM or network and then an IP lookup,
 * builds the language list from it, and restarts MainActivity after a language is chosen. A
 * broadcast receiver and an EventBus subscription keep the lock screen toggle and the auto-start
 * row in step with events raised elsewhere.
 */
package com.obnevel.weather.forecast.fragments;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.reflect.TypeToken;
import com.obnevel.weather.forecast.AppConfig;
import com.obnevel.weather.forecast.MainActivity;
import com.obnevel.weather.forecast.R;
import com.obnevel.weather.forecast.database.PreferenceHelper;
import com.obnevel.weather.forecast.models.Event;
import com.obnevel.weather.forecast.models.Settings;
import com.obnevel.weather.forecast.network.IpCountryClient;
import com.obnevel.weather.forecast.news.WeatherNewsSettings;
import com.obnevel.weather.forecast.notification.NotificationSetup;
import com.obnevel.weather.forecast.service.ServiceLockScreen;
import com.obnevel.weather.forecast.utils.AutoStartUtils;
import com.obnevel.weather.forecast.utils.ConfigUtils;
import com.obnevel.weather.forecast.utils.ContextHelper;
import com.obnevel.weather.forecast.utils.ExternalLinks;
import com.obnevel.weather.forecast.utils.Navigation.NavigationSection;
import com.obnevel.weather.forecast.utils.NotificationHelper;
import com.obnevel.weather.forecast.utils.NotificationPermissionChecker;
import com.obnevel.weather.forecast.widget_guide.AppWidgetsGuideActivity;
import com.utility.RuntimePermissions;
import com.utility.SharedPreference;
import com.utility.UtilsLib;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * The fragment is also its own click listener, so every menu row wired in setupViews() is routed
 * through onClick(View).
 */
public class NavigationMenuRadar extends WeatherFragment implements View.OnClickListener {

  private View rootView;
  private ToggleButton lockScreenToggle;
  private ToggleButton dailyNotificationToggle;
  private ToggleButton ongoingNotificationToggle;
  private ToggleButton darkBackgroundToggle;
  private ToggleButton dailyNewsToggle;
  /**
   * Kept so that showOverlayPermissionDialog() can skip building a second dialog while this one is
   * still showing.
   */
  private MaterialDialog permissionDialog;
  /**
   * Row offering the full version; hideFullVersionIfNeeded() hides it when AppConfig.isFullVersion
   * is set.
   */
  private View fullVersionView;
  /**
   * May stay null, in which case dispatchSection() drops the selection.
   */
  private OnSectionSelectedListener sectionListener;
  // Set before changing the lock screen toggle in code so its listener ignores that change
  private boolean skipLockScreenCallback = false;
  // Set while onResume() restores the toggles, so their handlers do not run.
  private boolean restoringToggles = false;
  private NotificationPermissionChecker notificationPermissionChecker;
  /**
   * Read from the "hideRate" argument in onCreate(); when it is true, setupViews() hides the rate
   * row.
   */
  private boolean hideRateOption = false;

  /**
   * The flag goes into the arguments Bundle, which the framework keeps when the fragment is
   * recreated, so onCreate() can read it back.
   */
  public static NavigationMenuRadar newInstance(boolean hideRate) {
    final Bundle args = new Bundle();
    args.putBoolean("hideRate", hideRate);
    final NavigationMenuRadar fragment = new NavigationMenuRadar();
    fragment.setArguments(args);
    return fragment;
  }

  public void setSectionListener(OnSectionSelectedListener listener) {
    this.sectionListener = listener;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if (getArguments() != null) {
      hideRateOption = getArguments().getBoolean("hideRate");
    }
    // Created here, before onCreateView(), because setupViews() and both notification toggle
    // handlers query it.
    notificationPermissionChecker = new NotificationPermissionChecker(getActivity());
    setHasOptionsMenu(true);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    rootView = inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
    // Binding must happen before setupViews(), which already uses the ButterKnife-bound
    // rlAutoStartManager.
    unbinder = ButterKnife.bind(this, rootView);
    setupViews();
    // Paired with the unregister in onDestroyView(); this subscription is what lets onEvent()
    // reveal the auto-start row.
    EventBus.getDefault().register(this);
    // Registration errors are ignored; the unregister in onDestroy() also catches, so a failed
    // registration does not crash later.
    try {
      // When this broadcast arrives, the receiver resets the lock screen and daily notification
      // toggles from the stored preferences.
      getActivity().registerReceiver(unlockReceiver,
              new IntentFilter("com.obnevel.weather.forecast.weather.unlock"));
    } catch (Exception e) {
    }
    return rootView;
  }


  @Override
  public void onResume() {
    super.onResume();
    // Listeners are already attached here; restoringToggles keeps their handlers from running, so
    // for example a stored false lock screen does not open the turn-off dialog.
    restoringToggles = true;
    // The daily notification state is stored as the text "true" or "false" (see
    // onDailyNotificationToggled), so it is parsed here; a missing value parses to false.
    dailyNotificationToggle.setChecked(
        Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_DAILY_NOTIFICATION",
            getActivity())));
    ongoingNotificationToggle.setChecked(
        PreferenceHelper.getBooleanSPR("KEY_NOTIFICATION_ONGOING",
            getActivity()));
    lockScreenToggle.setChecked(
        PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN",
            getActivity()));
    dailyNewsToggle.setChecked(WeatherNewsSettings.isEnabled(getActivity()));
    darkBackgroundToggle.setChecked(
        SharedPreference.getBoolean(getContext(), "KEY_DARK_BACKGROUND_ENABLE",
            false));
    restoringToggles = false;
  }

  public void setupViews() {
    TextView tvVersion = rootView.findViewById(R.id.tv_version);
    try {
      PackageInfo pi = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
      // If the package lookup throws, the version text keeps whatever the layout set.
      tvVersion.setText(getResources().getString(R.string.app_version) + " " + pi.versionName);
    } catch (Exception e) {
    }
    LinearLayout llNavigation = rootView.findViewById(R.id.llNavigation);
    LinearLayout llHome = rootView.findViewById(R.id.llHome);
    LinearLayout llShare = rootView.findViewById(R.id.llShare);
    LinearLayout llRate = rootView.findViewById(R.id.llRate);
    LinearLayout llMoreApp = rootView.findViewById(R.id.llMoreApp);
    LinearLayout llLocation = rootView.findViewById(R.id.llLocation);
    LinearLayout llFullVersion = rootView.findViewById(R.id.ll_get_full_version);
    LinearLayout llWeatherRadar = rootView.findViewById(R.id.llWeatherRadar);
    LinearLayout llUnitSettings = rootView.findViewById(R.id.ll_unit_settings);
    LinearLayout llReportProblem = rootView.findViewById(R.id.ll_report_problem);
    LinearLayout llWeatherWidgets = rootView.findViewById(R.id.ll_weather_widgets);
    LinearLayout llLanguageSettings = rootView.findViewById(R.id.ll_languages_settings);
    View viewDesc = rootView.findViewById(R.id.iv_auto_start_description);
    // Hidden until onEvent() receives CHECK_AUTO_START_MANAGER and AutoStartUtils reports that the
    // check is needed.
    rlAutoStartManager.setVisibility(View.GONE);
    if (hideRateOption) {
      llRate.setVisibility(View.GONE);
    }
    fullVersionView = rootView.findViewById(R.id.rl_get_full_version);
    lockScreenToggle = rootView.findViewById(R.id.tg_lock_screen);
    dailyNotificationToggle = rootView.findViewById(R.id.tg_alarm);
    ongoingNotificationToggle = rootView.findViewById(R.id.tg_notifi_ongoing);
    dailyNewsToggle = rootView.findViewById(R.id.tg_daily_weather_news);
    darkBackgroundToggle = rootView.findViewById(R.id.tg_dark_background);
    llLocation.setOnClickListener(this);
    llNavigation.setOnClickListener(this);
    llHome.setOnClickListener(this);
    llShare.setOnClickListener(this);
    llRate.setOnClickListener(this);
    llMoreApp.setOnClickListener(this);
    llFullVersion.setOnClickListener(this);
    llWeatherRadar.setOnClickListener(this);
    llUnitSettings.setOnClickListener(this);
    llReportProblem.setOnClickListener(this);
    llWeatherWidgets.setOnClickListener(this);
    llLanguageSettings.setOnClickListener(this);
    viewDesc.setOnClickListener(this);
    // The radar row and the dark background row are hidden here, although their listeners are
    // attached above and below.
    llWeatherRadar.setVisibility(View.GONE);
    rootView.findViewById(R.id.rl_dark_background).setVisibility(View.GONE);

    // Falls back to a default Settings object when nothing is stored under KEY_SETTINGS, so the
    // else branch below can read its fields.
    Settings settings = (Settings) PreferenceHelper
        .getObjectSPR("KEY_SETTINGS", new TypeToken<Settings>() {
        }.getType(), getActivity());
    if (settings == null) {
      settings = new Settings();
    }
    // KEY_REMEMBER chooses where the initial toggle states come from: the individual preference
    // keys when it is true, otherwise the Settings object.
    final boolean isRemember = Boolean.parseBoolean(
        PreferenceHelper.getStringKey("KEY_REMEMBER", getActivity()));
    // The daily toggle only accepts taps while notifications are enabled for the app; the ongoing
    // state set here is set again by the branch below.
    if (notificationPermissionChecker.isNotificationEnabled()) {
      dailyNotificationToggle.setClickable(true);
      ongoingNotificationToggle.setChecked(true);
    } else {
      dailyNotificationToggle.setClickable(false);
      ongoingNotificationToggle.setChecked(false);
    }
    if (isRemember) {
      dailyNotificationToggle.setChecked(
          PreferenceHelper.getBooleanSPR("KEY_DAILY_NOTIFICATION", getActivity()));
      ongoingNotificationToggle.setChecked(Boolean.parseBoolean(
          PreferenceHelper.getStringKey("KEY_NOTIFICATION_ONGOING", getActivity())));
      lockScreenToggle.setChecked(
          PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", getActivity()));
    } else {
      dailyNotificationToggle.setChecked(settings.isDailyNotification);
      ongoingNotificationToggle.setChecked(settings.isOngoingNotification);
      lockScreenToggle.setChecked(settings.isLockScreen);
    }
    // Listeners are attached only after the setChecked() calls above, so loading the stored states
    // does not start or stop services or open dialogs.
    lockScreenToggle.setOnCheckedChangeListener((v, isChecked) -> {
      if (!restoringToggles) onLockScreenToggled(v, isChecked);
    });
    dailyNotificationToggle.setOnCheckedChangeListener((v, isChecked) -> {
      if (!restoringToggles) onDailyNotificationToggled(v, isChecked);
    });
    ongoingNotificationToggle.setOnCheckedChangeListener((v, isChecked) -> {
      if (!restoringToggles) onOngoingNotificationToggled(v, isChecked);
    });
    dailyNewsToggle.setOnCheckedChangeListener((v, isChecked) -> {
      if (!restoringToggles) onDailyNewsToggled(v, isChecked);
    });
    darkBackgroundToggle.setOnCheckedChangeListener((v, isChecked) -> {
      if (!restoringToggles) onDarkBackgroundToggled(v, isChecked);
    });
    hideFullVersionIfNeeded();
  }

  private void onLockScreenToggled(CompoundButton v, boolean isChecked) {
    // This is a one-shot skip: the flag is cleared here, so only the single programmatic change
    // that set it is ignored.
    if (skipLockScreenCallback) {
      skipLockScreenCallback = false;
      return;
    }
    // Unchecking does not turn the lock screen off yet; the confirm dialog either stops the
    // service or puts the toggle back on.
    if (!isChecked) {
      showLockScreenOffDialog();
    } else {
      // Without overlay permission, nothing is saved and no service is started here.
      if (ConfigUtils.canDrawOverlays(getActivity())) {
        PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", true, getActivity());
        startLockScreenService();
      } else {
        ConfigUtils.requestOverlayPermission(getActivity());
      }
    }
  }

  private void onDailyNotificationToggled(CompoundButton v, boolean isChecked) {
    // When notifications are blocked, only a toast is shown; no preference is written and the
    // daily notification is neither started nor stopped.
    if (notificationPermissionChecker.isNotificationEnabled()) {
      if (isChecked){
        NotificationHelper.startDailyNotification(getActivity());
        PreferenceHelper.saveStringSPR("KEY_DAILY_NOTIFICATION", "true",
                getActivity());
      } else {
        NotificationHelper.stopDailyNotification(getActivity());
        PreferenceHelper
            .saveStringSPR("KEY_DAILY_NOTIFICATION", "false", getActivity());
      }
    }else {
      Toast.makeText(getActivity(), R.string.txt_enable_notification, Toast.LENGTH_LONG).show();
    }
  }

  private void onOngoingNotificationToggled(CompoundButton v, boolean isChecked) {
    if (notificationPermissionChecker.isNotificationEnabled()) {
      if (isChecked){
        // Notification setup runs once, before the ongoing notification is first started.
        if (!ConfigUtils.isNotificationSetUp(getContext())) {
          NotificationSetup.setUp();
        }
        NotificationHelper.startOngoingNotification(getActivity());
        PreferenceHelper.saveBooleanSPR("KEY_NOTIFICATION_ONGOING", true,
                getActivity());
      } else {
        NotificationHelper.stopOngoingNotification(getActivity());
        PreferenceHelper
                .saveBooleanSPR("KEY_NOTIFICATION_ONGOING", false, getActivity());
      }
    }else {
      Toast.makeText(getActivity(), R.string.txt_enable_notification, Toast.LENGTH_LONG).show();
    }
  }

  private void onDailyNewsToggled(CompoundButton v, boolean isChecked) {
    if (isChecked) {
      // The enabled state is saved before the permission dialog, because
      // showOverlayPermissionDialog() only shows anything while news is enabled.
      if (!WeatherNewsSettings.isEnabled(getActivity())) {
        WeatherNewsSettings.setEnabled(getActivity(), true);
        if (!RuntimePermissions.checkOverlayPermission(getActivity())) {
          showOverlayPermissionDialog();
        }
      }
    } else {
      // Turning news off goes through the confirm dialog; if news is already disabled, as after
      // disableDailyNews() unchecks the toggle, nothing more happens.
      if (WeatherNewsSettings.isEnabled(getActivity())) {
        showDisableNewsDialog();
      }
    }
  }

  private void onDarkBackgroundToggled(CompoundButton v, boolean isChecked) {
    // Both branches store the flag first, then post the event to subscribers, and finally call
    // ConfigUtils.notifyConfigChanged().
    if (isChecked) {
      SharedPreference
          .setBoolean(getContext(), "KEY_DARK_BACKGROUND_ENABLE",
              true);
      EventBus.getDefault().post(Event.DARK_BACKGROUND_ENABLE);
    } else {
      SharedPreference
          .setBoolean(getContext(), "KEY_DARK_BACKGROUND_ENABLE",
              false);
      EventBus.getDefault().post(Event.DARK_BACKGROUND_ENABLE);
    }
    ConfigUtils.notifyConfigChanged(getContext());
  }

  public void showOverlayPermissionDialog() {
    if (WeatherNewsSettings.isEnabled(getActivity())) {
      if (ConfigUtils.canDrawOverlays(getActivity())) {
        return;
      }
      // Prevents stacking a second permission dialog when the toggle is flipped repeatedly.
      if (permissionDialog != null && permissionDialog.isShowing()) {
        return;
      }
      permissionDialog = new MaterialDialog.Builder(
          getActivity())
          .title(R.string.lbl_today_weather_news)
          .content(R.string.lbl_description_today_weather_news_permission)
          .negativeText(R.string.button_cancel)
          .positiveText(R.string.lbl_grant)
          .onPositive((dialog, which) -> requestOverlayPermission(dialog, which)).build();
      permissionDialog.show();
    }
  }

  private void requestOverlayPermission(MaterialDialog dialog, DialogAction which) {
    RuntimePermissions.requestOverlayPermission(getActivity());
  }

  public void showDisableNewsDialog() {
    // The toggle is put back on until the user confirms; the resulting callback reaches
    // onDailyNewsToggled(true), which does nothing because news is still enabled.
    dailyNewsToggle.setChecked(true);

    new MaterialDialog.Builder(getActivity())
        .title(R.string.lbl_daily_weather_news)
        .content(R.string.lbl_confirm_turn_off_weather_news)
        .negativeText(R.string.txt_turn_off)
        .onNegative((dialog, which) -> disableDailyNews(dialog, which))
        .positiveText(R.string.txt_keep)
        .build()
        .show();
  }

  private void disableDailyNews(MaterialDialog dialog, DialogAction which) {
    // Disabling first matters: the setChecked(false) below fires onDailyNewsToggled(false), which
    // finds news disabled and does not reopen this dialog.
    WeatherNewsSettings.setEnabled(getActivity(), false);
    dailyNewsToggle.setChecked(false);
  }

  public void  hideFullVersionIfNeeded() {
    if (AppConfig.isFullVersion) {
      fullVersionView.setVisibility(View.GONE);
    }
  }

  /**
   * Shows a confirmation toast and starts ServiceLockScreen; both callers save KEY_LOCK_SCREEN as
   * true just before calling it.
   */
  private void startLockScreenService() {
    Toast.makeText(getActivity(), R.string.msg_lock_screen_on, Toast.LENGTH_LONG).show();
    final Intent unLockService = new Intent(getActivity(), ServiceLockScreen.class);
    getActivity().startService(unLockService);
  }

  private void showLockScreenOffDialog() {
    // The dialog is not cancelable, so it can only be closed through the Turn off or Keep buttons,
    // and one of their callbacks always runs.
    new MaterialDialog.Builder(getActivity()).cancelable(false)
        .content(R.string.txt_off_lock_screen).positiveText(R.string.txt_turn_off)
        .onPositive(new MaterialDialog.SingleButtonCallback() {
          @Override
          public void onClick(MaterialDialog dialog, DialogAction which) {
            getActivity()
                .stopService(new Intent(getActivity(), ServiceLockScreen.class));
            PreferenceHelper
                .saveBooleanSPR("KEY_LOCK_SCREEN", false, getActivity());
          }
        }).negativeText(R.string.txt_keep)
        .onNegative(new MaterialDialog.SingleButtonCallback() {
          @Override
          public void onClick(MaterialDialog dialog, DialogAction which) {
            // The toggle is currently unchecked, so checking it fires the listener; the flag makes
            // onLockScreenToggled() return without saving anything or restarting the service.
            skipLockScreenCallback = true;
            lockScreenToggle.setChecked(true);
          }
        }).build().show();
  }

  private BroadcastReceiver unlockReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      // The flag is cleared right after, because setChecked() only calls the listener when the
      // state actually changes, and an unused flag would otherwise swallow the next real tap.
      skipLockScreenCallback = true;
      lockScreenToggle.setChecked(PreferenceHelper
          .getBooleanSPR("KEY_LOCK_SCREEN", context));
      skipLockScreenCallback = false;
      // This change is not guarded, so if the state differs, onDailyNotificationToggled() runs and
      // starts or stops the daily notification to match.
      dailyNotificationToggle.setChecked(Boolean.parseBoolean(
          PreferenceHelper.getStringKey("KEY_DAILY_NOTIFICATION", context)));
    }
  };

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // For request code 1102, the overlay permission is checked again and the lock screen follows
    // the result.
    if (requestCode == 1102) {
      if (!ConfigUtils.canDrawOverlays(getActivity())) {
        UtilsLib.showToast(getActivity(), getActivity().getString(R.string.lbl_alert_overlay_permission_denied));
        // The skip flag keeps this unchecking from opening the turn-off dialog.
        skipLockScreenCallback = true;
        lockScreenToggle.setChecked(false);
      } else {
        PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", true, getActivity());
        startLockScreenService();
      }
    }
  }

  @Override
  public void onDestroy() {
    try {
      getActivity().unregisterReceiver(unlockReceiver);
    } catch (Exception e) {
    }
    super.onDestroy();
  }

  /**
   * Rows that open something other than a section pass null, so the listener is still told that a
   * row was chosen.
   */
  private void dispatchSection(NavigationSection section) {
    if (sectionListener != null) {
      sectionListener.onSectionSelected(section);
    }
  }

  private void showUnitSettingsDialog() {
    // Any fragment already tagged "dialog" is removed within the same transaction, so the unit
    // dialog does not stack on a previous one.
    final FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
    final Fragment prev =
            getActivity().getSupportFragmentManager().findFragmentByTag("dialog");
    if (prev != null) {
      ft.remove(prev);
    }
    ft.addToBackStack("dialog");
    // Posted with a 500 ms delay; Handler() uses the looper of the calling thread, which is the
    // main thread when called from onClick().
    new Handler().postDelayed(() -> showUnitDialog(ft), 500);
  }

  private static void showUnitDialog(FragmentTransaction ft) {
    UnitSettingsDialog.newInstance().show(ft, "dialog");
  }

  /**
   * Builds the list of native language names, with the country's own language near the top,
   * preselects the current language, and leaves the choice to onLanguageSelected().
   */
  private void showLanguageDialog(final String currentCountryCode) {
    final String[] languageSupport = getContext().getResources()
        .getStringArray(R.array.key_language_support);
    final List<String> listLanguage = new ArrayList<>();
    final String defaultLang = getContext().getString(R.string.lbl_auto);
    String currentLang = defaultLang;
    final String savedConfigLang = ConfigUtils.getLanguageByCountry(getContext(), currentCountryCode);
    boolean foundSavedLanguage = false;
    // Each entry is split on "-" into language and country, so "pt-BR" becomes Locale("pt", "BR");
    // the entry equal to the current app language sets currentLang to its native display name.
    for (String language : languageSupport) {
      String[] splitter = language.split("-");
      Locale locale = splitter.length > 1 ? new Locale(splitter[0], splitter[1]) : new Locale(language);
      if (language.equalsIgnoreCase(ContextHelper.getLanguage(getContext()))) {
        currentLang = locale.getDisplayName(locale);
      }
      // English is left out of this loop and added at a fixed position below.
      if (!language.equalsIgnoreCase("en")) {
        if (language.equalsIgnoreCase(savedConfigLang)) {
          foundSavedLanguage = true;
        }
        listLanguage.add(ConfigUtils.capitalize(locale.getDisplayName(locale)));
      }
    }
    // Sorting happens before the fixed entries are inserted at the front; for a saved "fr", the
    // order becomes Auto, English, Français, then all other languages alphabetically, with
    // Français appearing a second time among them.
    Collections.sort(listLanguage);
    if (!savedConfigLang.equalsIgnoreCase("en")) {
      if (foundSavedLanguage) {
        Locale locale = Locale.forLanguageTag(savedConfigLang);
        listLanguage.add(0, ConfigUtils.capitalize(locale.getDisplayName(locale)));
      }
    }
    listLanguage.add(0, ConfigUtils.capitalize((new Locale("en")).getDisplayName(new Locale("en"))));
    listLanguage.add(0, ConfigUtils.capitalize(getContext().getString(R.string.lbl_auto)));
    int currentIndex = 0;
    // Preselects the first entry that matches currentLang ignoring case, so the top copy of a
    // duplicated name wins; with no match, index 0 (Auto) stays selected.
    for (int i = 0; i < listLanguage.size(); i++) {
      if (listLanguage.get(i).equalsIgnoreCase(currentLang)) {
        currentIndex = i;
        break;
      }
    }
    ContextHelper.getLanguage(getContext());
    final int finalCurrentIndex = currentIndex;
    new MaterialDialog.Builder(
        getContext())
        .title(R.string.lbl_select_language)
        .items(listLanguage)
        .itemsCallbackSingleChoice(currentIndex, (dialog, itemView, which, text) -> allowAnySelection(dialog, itemView, which, text))
        .positiveText(R.string.Done)
        .onPositive((dialog, which) -> onLanguageSelected(finalCurrentIndex, listLanguage, languageSupport, dialog, which))
        .show();
  }

  /**
   * Returning true accepts every radio selection; the final choice is read later through
   * getSelectedIndex() in onLanguageSelected().
   */
  private static boolean allowAnySelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
    return true;
  }

  private void onLanguageSelected(int finalCurrentIndex, List<String> listLanguage, String[] languageSupport, MaterialDialog dialog, DialogAction which) {
    // Compared with the preselected index, so pressing Done without changing the selection does
    // nothing.
    if (dialog.getSelectedIndex() == finalCurrentIndex) {
      return;
    }
    // Index 0 is always the Auto entry, which is saved as "auto".
    if (dialog.getSelectedIndex() == 0) {
      ContextHelper.setLanguage(getContext(), "auto");
      showRestartDialog();
      return;
    }
    String lang = listLanguage.get(dialog.getSelectedIndex());
    // The chosen name is mapped back to its code by rebuilding each display name, matching
    // ignoring case because the list names were capitalized; English at index 1 only maps if "en"
    // is in the supported array.
    for (String language : languageSupport) {
      String[] splitter = language.split("-");
      Locale locale = splitter.length > 1 ? new Locale(splitter[0], splitter[1]) : new Locale(language);
      if (lang.equalsIgnoreCase(locale.getDisplayName(locale))) {
        ContextHelper.setLanguage(getContext(), language);
        showRestartDialog();
        return;
      }
    }
  }


  private void showRestartDialog() {
    final MaterialDialog dialog = new
            MaterialDialog.Builder(getContext())
            .content(R.string.msg_restart_to_change_config)
            .cancelable(false)
            .canceledOnTouchOutside(false)
            .show();
    // The dialog cannot be dismissed, and after 3000 ms restartApp() closes it and restarts the
    // app.
    new Handler().postDelayed(() -> restartApp(dialog), 3000);
  }

  private void restartApp(MaterialDialog dialog) {
    dialog.dismiss();
    // The ongoing notification is started again after the configuration change so that it reflects
    // the new setting.
    if (ongoingNotificationToggle.isChecked()) {
      NotificationHelper.startOngoingNotification(getContext());
    }
    ConfigUtils.notifyConfigChanged(getContext());
    Intent restartIntent = new Intent(getContext(), MainActivity.class);
    // FLAG_ACTIVITY_CLEAR_TASK only takes effect together with FLAG_ACTIVITY_NEW_TASK; together
    // they clear the existing task and start MainActivity fresh.
    restartIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    restartIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
    restartIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
    getContext().startActivity(restartIntent);
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.llHome:
        dispatchSection(NavigationSection.HOME);
        break;
      case R.id.llLocation:
        dispatchSection(NavigationSection.MANAGER_LOCATION);
        break;
      case R.id.llWeatherRadar:
        dispatchSection(NavigationSection.WEATHER_FORECAST);
        break;
      case R.id.llMoreApp:
        dispatchSection(null);
        ExternalLinks.moreApps(getActivity());
        break;
      case R.id.llRate:
        dispatchSection(null);
        ExternalLinks.rateApp(getActivity());
        break;
      case R.id.llShare:
        dispatchSection(null);
        ExternalLinks.shareApp(getActivity());
        break;
      case R.id.ll_get_full_version:
        dispatchSection(null);
        ExternalLinks.getFullVersion(getActivity());
        break;
      case R.id.ll_unit_settings:
        dispatchSection(null);
        showUnitSettingsDialog();
        break;
      case R.id.ll_weather_widgets:
        dispatchSection(null);
        startActivity(new Intent(getContext(), AppWidgetsGuideActivity.class));
        break;
      case R.id.ll_report_problem:
        dispatchSection(null);
        ExternalLinks.reportProblem(getContext());
        break;
      case R.id.ll_languages_settings:
        dispatchSection(null);
        loadCountryThenShowLanguages();
        break;
      case R.id.iv_auto_start_description:
        // This is the only handled row that does not notify the section listener.
        showAutoStartDialog();
        break;
      default:
        break;
    }
  }

  // SIM/network country first, then the IP based country, falling back to "US"
  @SuppressLint("CheckResult")
  void loadCountryThenShowLanguages() {
    // concat subscribes to the IP source only after the SIM source completes.
    Observable.concat(createSimCountryObservable(), createIpCountryObservable())
        .filter(country -> isNotEmpty(country))
        .first("US")
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(country -> onCountryCodeLoaded(country),
            error -> onCountryLookupFailed(error));
  }

  private static boolean isNotEmpty(String s) {
    return !TextUtils.isEmpty(s);
  }

  private void onCountryCodeLoaded(String country) {
    showLanguageDialog(country);
  }

  /**
   * Any error in the chain still opens the dialog, using "US" as the country.
   */
  private void onCountryLookupFailed(Throwable error) {
    showLanguageDialog("US");
  }

  public Observable<String> createIpCountryObservable() {
    return Observable.create(emitter -> resolveCountryByIp(emitter));
  }

  // Uses the cached country code when present, otherwise looks it up by IP and caches it
  private void resolveCountryByIp(final ObservableEmitter<? super String> emitter) {
    // The labeled block lets each path break out to the single onComplete() call at the end.
    lookup:
    {
      try {
        final String cachedCountryCode = SharedPreference
            .getString(getContext(), "KEY_COUNTRY_CODE_BY_IP", "");
        // A cached value is emitted as stored; a freshly fetched code is lowercased below, while
        // the cache keeps its original text.
        if (!cachedCountryCode.isEmpty()) {
          emitter.onNext(cachedCountryCode);
          break lookup;
        }
      } catch (Exception e) {
        // The empty string is filtered out by the caller, so the result falls back to "US".
        emitter.onNext("");
        break lookup;
      }
      try {
        String countryCode = new IpCountryClient().fetch("http://gsp1.apple.com/pep/gcc");
        // Only a non-empty answer is cached, so an empty answer leads to a new request next time.
        if (countryCode != null && !countryCode.isEmpty()) {
          SharedPreference
                  .setString(getContext(), "KEY_COUNTRY_CODE_BY_IP", countryCode);
        }
        emitter.onNext(countryCode.toLowerCase(Locale.US));
      } catch (Exception e) {
      }
    }
    emitter.onComplete();
  }

  private Observable<String> createSimCountryObservable() {
    return Observable.create(emitter -> readSimCountry(emitter));
  }

  private void readSimCountry(ObservableEmitter<? super String> emitter) {
    try {
      final TelephonyManager tm = (TelephonyManager) getContext()
          .getSystemService(Context.TELEPHONY_SERVICE);
      final String simCountry = tm.getSimCountryIso();
      // Only two-letter codes are accepted; otherwise the network country is tried, except on CDMA
      // phones, where no code is emitted.
      if (simCountry != null && simCountry.length() == 2) {
        emitter.onNext(simCountry.toLowerCase(Locale.US));
      } else if (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA) {
        final String networkCountry = tm.getNetworkCountryIso();
        if (networkCountry != null && networkCountry.length() == 2) {
          emitter.onNext(networkCountry.toLowerCase(Locale.US));
        }
      }
    } catch (Exception e) {
      // Emits an empty code, which the filter drops, so the IP source is tried next.
      emitter.onNext("");
    }
    emitter.onComplete();
  }

  /**
   * Implemented by the host to react to drawer choices; the section is null for rows that do not
   * map to a section.
   */
  public interface OnSectionSelectedListener {

    void onSectionSelected(NavigationSection section);
  }

  /**
   * Set in onCreateView() and released in onDestroyView(), where unbinding clears the bound views.
   */
  Unbinder unbinder;

  @BindView(R.id.rl_auto_start_manager)
  RelativeLayout rlAutoStartManager;
  @BindView(R.id.ll_auto_start_manager)
  LinearLayout llAutoStartManager;

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // Unregistering before unbinding means onEvent() can no longer reach rlAutoStartManager after
    // it has been cleared.
    EventBus.getDefault().unregister(this);
    unbinder.unbind();
  }

  @Subscribe
  public void onEvent(Event event) {
    // Reveals the auto-start row that setupViews() hid, but only when AutoStartUtils reports that
    // the check is needed.
    if (event == Event.CHECK_AUTO_START_MANAGER && AutoStartUtils.isAutoStartCheckNeeded(getContext())) {
      rlAutoStartManager.setVisibility(View.VISIBLE);
    }
  }

  @OnClick(R.id.ll_auto_start_manager)
  public void onViewClicked() {
    AutoStartUtils.openAutoStartSettings(getContext(), null);
  }

  private void showAutoStartDialog() {
    // Informational only; the single button just closes the dialog.
    new MaterialDialog.Builder(
        getContext())
        .content(R.string.lbl_enable_auto_start_content)
        .positiveText(R.string.lbl_ok_got_it).build().show();
  }
}
