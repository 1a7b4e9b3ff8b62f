/*
 * Sends the user out of the app through implicit intents: store pages by market URI, a share
 * chooser carrying the store web link, and a mail composer.
 */
package com.obnevel.weather.forecast.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.obnevel.weather.forecast.R;

/**
 * The menu's links out of the app: the store page, sharing and mail.
 */
public class ExternalLinks {

    public static void moreApps(Context context) {
        // Uri.encode escapes the app name, so spaces or symbols in it stay inside the q parameter
        // of the store search.
        open(context, "market://search?q=" + Uri.encode(context.getString(R.string.app_name)));
    }

    public static void rateApp(Context context) {
        open(context, "market://details?id=" + context.getPackageName());
    }

    /**
     * Opens the same store details page for this package as rateApp does.
     */
    public static void getFullVersion(Context context) {
        open(context, "market://details?id=" + context.getPackageName());
    }

    public static void shareApp(Context context) {
        Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, context.getString(R.string.lbl_share_text,
                        "https://play.google.com/store/apps/details?id=" + context.getPackageName()));
        context.startActivity(Intent.createChooser(share, context.getString(R.string.lbl_share)));
    }

    public static void reportProblem(Context context) {
        // ACTION_SENDTO with a bare mailto: URI offers only mail apps and leaves the recipient
        // empty; the subject is the formatted string holding the app name.
        Intent mail = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:")).putExtra(Intent.EXTRA_SUBJECT,
                context.getString(R.string.lbl_report_problem_subject, context.getString(R.string.app_name)));
        context.startActivity(mail);
    }

    /**
     * startActivity throws ActivityNotFoundException when no installed app handles the URI.
     */
    private static void open(Context context, String uri) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
    }
}
