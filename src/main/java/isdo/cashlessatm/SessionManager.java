/*
 * Reads and writes string values in one private preferences file. Each public getter and setter
 * only forwards to get or set with the key the caller passes, so a method's name does not fix its
 * key; LoginActivity, for one, stores the picture path through setSponsorid under "picpath".
 * Writes go through apply, so a read right after a write already sees the new value.
 */
package isdo.cashlessatm;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The logged-in user's session, kept in one SharedPreferences file under the keys that callers pass.
 * Getters never return null: "" when unset, "0" for the wallet amounts.
 */
public class SessionManager {
    /**
     * All keys share this one file, so two setters given the same key overwrite each other.
     */
    private static final String PREFS = "cashlessatm_session";

    /**
     * The class holds no state; every call goes to the file through the Context it is given, so
     * any number of instances behave the same.
     */
    public SessionManager() {
    }

    /**
     * unset is returned when the key is absent. A value stored under the key with a type other
     * than String makes getString throw ClassCastException.
     */
    private String get(Context context, String key, String unset) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(key, unset);
    }

    /**
     * apply updates the in-memory copy at once and writes to disk in the background, so a
     * following getString sees the new value without waiting for the disk.
     */
    private void set(Context context, String key, String value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit();
        editor.putString(key, value);
        editor.apply();
    }

    /**
     * LoginActivity takes a login status of "1" as logged in; an unset status ("") sends the user
     * to the form.
     */
    public String getLoginstatus(Context context, String key) { return get(context, key, ""); }
    public String getCustId(Context context, String key) { return get(context, key, ""); }
    /**
     * The device id stays "" until LoginActivity first stores a random UUID under "imei".
     */
    public String getIMEI(Context context, String key) { return get(context, key, ""); }
    public String getToken(Context context, String key) { return get(context, key, ""); }
    public String getSponsorid(Context context, String key) { return get(context, key, ""); }
    public String getEmail(Context context, String key) { return get(context, key, ""); }
    public String getContact(Context context, String key) { return get(context, key, ""); }
    public String getCustName(Context context, String key) { return get(context, key, ""); }
    public String getVerifyStatus(Context context, String key) { return get(context, key, ""); }
    public String getVerifyStatusac(Context context, String key) { return get(context, key, ""); }
    /**
     * An unset wallet amount or subwallet reads as "0", while every other unset key reads as "".
     */
    public String getWalletAmount(Context context, String key) { return get(context, key, "0"); }
    public String getSubwallet(Context context, String key) { return get(context, key, "0"); }

    public void setLoginstatus(Context context, String key, String value) { set(context, key, value); }
    public void setUserid(Context context, String key, String value) { set(context, key, value); }
    public void setcustId(Context context, String key, String value) { set(context, key, value); }
    public void setcustName(Context context, String key, String value) { set(context, key, value); }
    public void setSponsorid(Context context, String key, String value) { set(context, key, value); }
    public void setVerifyStatus(Context context, String key, String value) { set(context, key, value); }
    public void setVerifyStatusac(Context context, String key, String value) { set(context, key, value); }
    public void setContact(Context context, String key, String value) { set(context, key, value); }
    public void setEmail(Context context, String key, String value) { set(context, key, value); }
    public void setWalletAmount(Context context, String key, String value) { set(context, key, value); }
    public void setSubwallet(Context context, String key, String value) { set(context, key, value); }
    public void setToken(Context context, String key, String value) { set(context, key, value); }
    public void setIMEI(Context context, String key, String value) { set(context, key, value); }
}
