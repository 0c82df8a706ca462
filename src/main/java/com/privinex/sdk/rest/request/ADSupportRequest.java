/*
 * Turns the ticket's public fields into the JSON object that AdscendAPI.createSupportTicket sends
 * as its POST body.
 */
package com.privinex.sdk.rest.request;

import org.json.JSONException;
import org.json.JSONObject;

/** A support ticket; toString() is the JSON that is sent. */
public class ADSupportRequest {
    public String name, email, subject, message, offerName, offer_id, click_id, completedAt;

    @Override
    public String toString() {
        try {
            // JSONObject.put with a null value removes the key, so unset fields are left out of
            // the JSON rather than sent as null.
            return new JSONObject().put("name", name).put("email", email).put("subject", subject).put("message", message)
                    .put("offerName", offerName).put("offer_id", offer_id).put("click_id", click_id)
                    .put("completedAt", completedAt).toString();
        } catch (JSONException e) {
            // The fallback is Object's identity string, not JSON.
            return super.toString();
        }
    }
}
