/*
 * Holds one history entry read from a server JSON object and tolerates missing keys: optString
 * gives an empty string and optInt gives zero, except for currencyAdjustment, which defaults to
 * "0".
 */
package com.privinex.sdk.rest.model;

import org.json.JSONObject;

/** One offer in the user's history: completed (no click id) or opened (the click's id). */
public class Transaction {
    public String offerName;
    public String offerId;
    public String clickId;
    public String timestamp;
    public String currencyAdjustment;
    public int hours;
    private String description;

    public Transaction(JSONObject json) {
        offerName = json.optString("offerName");
        offerId = json.optString("offerId");
        clickId = json.optString("clickId");
        timestamp = json.optString("timestamp");
        // With this default, TransactionView shows "+0" instead of a bare "+" when the key is
        // absent.
        currencyAdjustment = json.optString("currencyAdjustment", "0");
        hours = json.optInt("hours");
        description = json.optString("description");
    }

    public String getDescription() { return description; }

    public String getOfferName() { return offerName; }
}
