// Stand-in for com.utility.SharedPreference, from the maker's helper library com.utility, which no registry serves.
// Helper for the app's preferences. All values live in one SharedPreferences file:
// context.getSharedPreferences(packageName + "_preferences", MODE_PRIVATE). Writes use apply().
package com.utility;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreference {
  private static SharedPreferences prefs(Context context) {
    return context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
  }

  public static boolean getBoolean(Context context, String key, boolean def) {
    return prefs(context).getBoolean(key, def);
  }

  public static void setBoolean(Context context, String key, boolean value) {
    prefs(context).edit().putBoolean(key, value).apply();
  }

  public static String getString(Context context, String key, String def) {
    return prefs(context).getString(key, def);
  }

  public static void setString(Context context, String key, String value) {
    prefs(context).edit().putString(key, value).apply();
  }

  public static int getInt(Context context, String key, int def) {
    return prefs(context).getInt(key, def);
  }

  public static void setInt(Context context, String key, int value) {
    prefs(context).edit().putInt(key, value).apply();
  }
}
