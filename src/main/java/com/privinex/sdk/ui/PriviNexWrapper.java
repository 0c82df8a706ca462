/*
 * Lets an app fetch the user's completed offers without opening the wall, by adapting AdscendAPI's
 * generic listener to CompletedOfferRequestListener.
 */
package com.privinex.sdk.ui;

import android.content.Context;

import com.privinex.sdk.rest.AdscendAPI;
import com.privinex.sdk.rest.video.ADRequestListener;
import com.privinex.sdk.util.CompletedOfferRequestListener;

import java.util.ArrayList;
import java.util.Map;

/** The offer wall's calls that an app makes without showing the wall. */
public class PriviNexWrapper {
    /**
     * The callbacks arrive on the main thread, because AdscendAPI delivers them there.
     */
    public static void getCompletedTransactions(Context context, String publisherId, String adwallId, String subId1,
                                                final CompletedOfferRequestListener listener) {
        AdscendAPI.getAdscendAPI().getCompletedTransactions(publisherId, adwallId, subId1, new ADRequestListener() {
            @Override
            @SuppressWarnings("unchecked")
            public void onSuccess(int resultCode, Object payload) {
                // The payload is the list that maps() builds from the "completed" array, one
                // string map per offer.
                listener.onSuccess((ArrayList<Map<String, String>>) payload);
            }

            @Override
            public void onFailure(int resultCode, Object payload) {
                // The HTTP status is dropped; the payload may be an error body string or an
                // exception.
                listener.onFailure(payload);
            }
        });
    }
}
