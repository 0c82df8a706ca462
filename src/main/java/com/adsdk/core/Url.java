package com.adsdk.core;

import android.content.Context;

/** The ad server's endpoints, each with the app's package and the SDK version as query. */
public class Url {
    public enum UrlKey { smartwall, ol, appwall, rmi, validate, vast, banner, adchoice }

    static final String BASE = "http://calnevel.example/";
    private static String query = "";

    public static void init(Context context) {
        query = "app=" + context.getPackageName() + "&sdk=" + VERSION;
    }

    public static String getUrl(UrlKey key, String path) {
        return BASE + key + "/" + path + "?" + query;
    }

    public static final String VERSION = "1.0";
}
