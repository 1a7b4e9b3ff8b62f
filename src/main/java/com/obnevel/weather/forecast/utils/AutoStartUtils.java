package com.obnevel.weather.forecast.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

/**
 * Some makers stop apps from starting in the background unless the user allows it on their own
 * auto-start screen.
 */
public class AutoStartUtils {

    /** Maker, then the package and activity of its auto-start screen. */
    private static final String[][] AUTO_START_SCREENS = {
            {"xiaomi", "com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity"},
            {"oppo", "com.coloros.safecenter", "com.coloros.safecenter.permission.startup.StartupAppListActivity"},
            {"vivo", "com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.BgStartUpManagerActivity"},
            {"huawei", "com.huawei.systemmanager", "com.huawei.systemmanager.optimize.process.ProtectActivity"},
            {"letv", "com.letv.android.letvsafe", "com.letv.android.letvsafe.AutobootManageActivity"}
    };

    public static boolean isAutoStartCheckNeeded(Context context) {
        return findScreen(Build.MANUFACTURER) != null;
    }

    /**
     * Opens the maker's auto-start screen where one is known, else the app's details screen.
     *
     * @param manufacturer the maker, or null for this device's
     */
    public static void openAutoStartSettings(Context context, String manufacturer) {
        String[] screen = findScreen(manufacturer == null ? Build.MANUFACTURER : manufacturer);
        Intent intent = screen == null
                ? new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.parse("package:" + context.getPackageName()))
                : new Intent().setComponent(new ComponentName(screen[1], screen[2]));
        context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    private static String[] findScreen(String manufacturer) {
        for (String[] screen : AUTO_START_SCREENS) {
            if (screen[0].equalsIgnoreCase(manufacturer)) {
                return screen;
            }
        }
        return null;
    }
}
