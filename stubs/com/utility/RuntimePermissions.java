// Stand-in for com.utility.RuntimePermissions, from the maker's helper library com.utility, which no registry serves.
// Overlay ("draw over other apps") permission helpers, on the platform Settings API.
package com.utility;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

public class RuntimePermissions {
  public static boolean checkOverlayPermission(Context context) {
    return Build.VERSION.SDK_INT < 23 || Settings.canDrawOverlays(context);
  }

  public static void requestOverlayPermission(Context context) {
    if (Build.VERSION.SDK_INT < 23) return; // granted at install time below API 23
    Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
        Uri.parse("package:" + context.getPackageName()));
    if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    context.startActivity(intent);
  }
}
