package com.privinex.sdk.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class Util {
    public static String tag(String name) {
        return "PriviNex_" + name;
    }

    /** The date in value, written in toPattern; value itself when it does not match fromPattern. */
    public static String dateString(String value, String fromPattern, String toPattern) {
        try {
            return new SimpleDateFormat(toPattern, Locale.US).format(new SimpleDateFormat(fromPattern, Locale.US).parse(value));
        } catch (ParseException | NullPointerException e) {
            return value;
        }
    }
}
