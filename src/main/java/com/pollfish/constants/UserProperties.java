/*
 * Collects user facts into one JSON object through chained setters, each writing a fixed key, and
 * DeviceRequestTask sends that object as user_properties. Setting a key again replaces its earlier
 * value. Custom attributes go into the same object, so a custom key such as "email" overwrites the
 * named setter's value.
 */
package com.pollfish.constants;

import org.json.JSONException;
import org.json.JSONObject;

/** Facts about the user that the device request sends along for survey targeting. */
public class UserProperties {
    /**
     * Returned as is by toJson, so setter calls made later still show up in an object already
     * handed out.
     */
    private final JSONObject values = new JSONObject();

    /**
     * Returns this so setters chain; a JSONException from put is swallowed and the object stays as
     * it was.
     */
    private UserProperties put(String key, String value) {
        try {
            values.put(key, value);
        } catch (JSONException ignored) {
        }
        return this;
    }

    public JSONObject toJson() { return values; }

    public UserProperties setGender(String v) { return put("gender", v); }
    public UserProperties setYearOfBirth(String v) { return put("year_of_birth", v); }
    public UserProperties setMaritalStatus(String v) { return put("marital_status", v); }
    public UserProperties setParentalStatus(String v) { return put("parental_status", v); }
    public UserProperties setEducation(String v) { return put("education", v); }
    public UserProperties setEmployment(String v) { return put("employment", v); }
    public UserProperties setCareer(String v) { return put("career", v); }
    public UserProperties setRace(String v) { return put("race", v); }
    public UserProperties setIncome(String v) { return put("income", v); }
    public UserProperties setEmail(String v) { return put("email", v); }
    public UserProperties setFacebookId(String v) { return put("facebook_id", v); }
    public UserProperties setGoogleId(String v) { return put("google_id", v); }
    public UserProperties setTwitterId(String v) { return put("twitter_id", v); }
    public UserProperties setLinkedInId(String v) { return put("linkedin_id", v); }
    public UserProperties setPhone(String v) { return put("phone", v); }
    public UserProperties setName(String v) { return put("name", v); }
    public UserProperties setSurname(String v) { return put("surname", v); }
    public UserProperties setCustomAttributes(String key, String v) { return put(key, v); }
}
