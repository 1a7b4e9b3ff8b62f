// Stand-in for com.utility.DebugLog, from the maker's helper library com.utility, which no registry serves.
// Logging helpers over android.util.Log, tag "DebugLog".
package com.utility;

import android.util.Log;

public class DebugLog {
  private static final String TAG = "DebugLog";

  public static void loge(String message) { Log.e(TAG, String.valueOf(message)); }

  public static void loge(Exception e) { Log.e(TAG, String.valueOf(e.getMessage()), e); }

  public static void logd(String message) { Log.d(TAG, String.valueOf(message)); }
}
