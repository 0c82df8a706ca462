/*
 * Opens the offer-wall SDK's offer screen for the session's customer and can query which offers
 * that customer has completed. Both methods read the customer id from SessionManager into subId1
 * and pass it with publisherId and adwallId. Completions are therefore looked up under the same
 * ids that were used to open the wall.
 */
package isdo.cashlessatm;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.privinex.sdk.ui.PriviNexWrapper;
import com.privinex.sdk.ui.OffersActivity;
import com.privinex.sdk.util.CompletedOfferRequestListener;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

public class AdsenceSurvey {

    private String TAG = "PriviNex_";
    Context context;
    String publisherId="YOUR_PUBLISHER_ID",adwallId="YOUR_ADWALL_ID",subId1;
    SessionManager manager;

    public AdsenceSurvey(Context con) {
        context = con;


    }

    public void showservery() {

        manager= new SessionManager();

        subId1 = manager.getCustId(context,"custid");

        Hashtable<String, String> optionalParams = new Hashtable<>();
        // Fixed targeting hints: each request states a male user aged 18 to 35, whoever the user
        // is.
        optionalParams.put(OffersActivity.GENDER,OffersActivity.GENDER_MALE);

        optionalParams.put(OffersActivity.AGE_RANGE,OffersActivity.AGE_18_TO_35);


        Intent offerIntent = OffersActivity.getIntentForOfferWall(context, publisherId, adwallId, subId1, optionalParams);

        // Started from the context passed to the constructor.
        context.startActivity(offerIntent);

    }


    public void getCompletedTransactions(){
        subId1 = new SessionManager().getCustId(context, "custid");
        CompletedOfferRequestListener completedOfferRequestListener = new CompletedOfferRequestListener() {
            @Override
            public void onSuccess(ArrayList<Map<String, String>> completedOffers) {
                // Each completed offer becomes one toast of its map values joined by spaces, in
                // the map's iteration order.
                if (completedOffers != null) {
                    for (Map<String, String> completedOffer : completedOffers) {
                        Iterator entries = completedOffer.entrySet().iterator();
                        StringBuilder completedOfferResponse = new StringBuilder();
                        while (entries.hasNext()) {
                            Map.Entry<String, String> entry = (Map.Entry<String, String>) entries.next();
                            completedOfferResponse.append(entry.getValue());
                            completedOfferResponse.append(" ");
                            // Removing each entry while iterating empties the offer's map, so the
                            // list holds only empty maps after this callback.
                            entries.remove();
                        }

                        Toast.makeText(context,"Completed offer with currency and transaction_id : " + completedOfferResponse
                                .toString(), Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onFailure(Object errorMessage) {
                // The error object is not shown, and this toast always carries the same fixed
                // label.
                Toast.makeText(context,"Completed offer with currency and transaction_id : "		, Toast.LENGTH_LONG)
                        .show();
            }
        };

        // Uses the application context for the lookup, and results arrive through the listener
        // above.
        PriviNexWrapper.getCompletedTransactions(context.getApplicationContext(), publisherId, adwallId, subId1, completedOfferRequestListener);

    }


}
