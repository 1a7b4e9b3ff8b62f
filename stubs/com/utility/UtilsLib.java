// Stand-in for com.utility.UtilsLib, from the maker's helper library com.utility, which no registry serves.
// Small app helpers: toasts, date formatting and a network check, on the platform.
package com.utility;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class UtilsLib {
  public static void showToast(Context context, String message) {
    Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
  }

  public static String getDateTime(long millis, String pattern) {
    return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
  }

  public static boolean isNetworkConnect(Context context) {
    try {
      ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
      NetworkInfo info = cm.getActiveNetworkInfo();
      return info != null && info.isConnected();
    } catch (Exception e) {
      return false;
    }
  }
}
