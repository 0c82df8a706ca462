package com.adsdk.vpaid;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/** Opens a click-through outside the app, and keeps the values that an end card stores. */
public final class AdUtils {
    public static void openUrl(Context context, String url) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    static void saveValue(Context context, String key, String value) {
        context.getSharedPreferences("vpaid", Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    static void removeValue(Context context, String key) {
        context.getSharedPreferences("vpaid", Context.MODE_PRIVATE).edit().remove(key).apply();
    }
}
