/*
 * Callback for PriviNexWrapper.getCompletedTransactions, called on the main thread.
 */
package com.privinex.sdk.util;

import java.util.ArrayList;
import java.util.Map;

public interface CompletedOfferRequestListener {
    void onSuccess(ArrayList<Map<String, String>> completedOffers);

    void onFailure(Object errorMessage);
}
