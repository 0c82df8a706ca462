/*
 * One process-wide object that holds the app's user targeting values and the log level. Setters
 * replace fields outright. toJson builds a new JSONObject on each call from whichever targeting
 * fields are set at that moment.
 */
package rm.com.android.sdk.request.info;

import java.text.SimpleDateFormat;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

import rm.com.android.sdk.Rm;
import rm.com.android.sdk.core.JsonUtils;

/** The app's targeting of its user and the SDK's own settings; sent as {@code "social"} with each request. */
public class UserSettings {

    private static final UserSettings instance = new UserSettings();

    private String userId, userData;
    private GregorianCalendar birthday;
    private Rm.RMUserGender gender;
    private List<String> keywords;
    private int cacheLimit;
    /**
     * Starts at 2, so Logger prints errors and info but not debug lines until setLogLevel changes
     * it.
     */
    private int logLevel = 2;

    public static UserSettings getInstance() {
        return instance;
    }

    public void setUserId(String userId) { this.userId = userId; }
    public void setUserData(String userData) { this.userData = userData; }
    public void setBirthday(GregorianCalendar birthday) { this.birthday = birthday; }
    public void setGender(Rm.RMUserGender gender) { this.gender = gender; }
    public void setKeywords(List<String> keywords) { this.keywords = keywords; }
    public void setCacheLimit(int cacheLimit) { this.cacheLimit = cacheLimit; }
    public void setLogLevel(int logLevel) { this.logLevel = logLevel; }

    public int getLogLevel() {
        return logLevel;
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        JsonUtils.putStringIfNotEmpty(json, "userId", userId);
        JsonUtils.putStringIfNotEmpty(json, "userData", userData);
        if (birthday != null) {
            // The pattern yields a zero-padded year-month-day with four, two and two digits. The
            // US locale keeps the digits ASCII whatever the device locale is.
            JsonUtils.putStringIfNotEmpty(json, "birthday", new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(birthday.getTime()));
        }
        if (gender != null) {
            // The constant's name is lower-cased with the US locale, which avoids locale-specific
            // case rules such as Turkish dotless i.
            JsonUtils.putStringIfNotEmpty(json, "gender", gender.name().toLowerCase(Locale.US));
        }
        if (keywords != null) {
            // JSONArray copies the list's strings now, so later changes to keywords do not reach
            // this object.
            JsonUtils.putArrayIfNotEmpty(json, "keywords", new JSONArray(keywords));
        }
        return json;
    }
}
