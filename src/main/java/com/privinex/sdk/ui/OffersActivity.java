/*
 * Shows the offer wall. onCreate copies the publisher, adwall and sub ids from the launching
 * intent into AdscendAPI's static fields, requests the offers and fills a two-line list whose rows
 * open each offer's click URL. Two tabs swap between that list and a container holding
 * OfferHistoryFragment, which is added on first use. Callers build the intent with
 * getIntentForOfferWall because its extra keys are private. Back is intercepted while the
 * history's support container is showing.
 */
package com.privinex.sdk.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.privinex.sdk.R;
import com.privinex.sdk.rest.AdscendAPI;
import com.privinex.sdk.rest.video.ADRequestListener;
import com.privinex.sdk.ui.fragment.OfferHistoryFragment;

import java.util.Hashtable;
import java.util.List;
import java.util.Map;

/** The offer wall: the offers for the user, and the History tab. */
public class OffersActivity extends AppCompatActivity {
    /**
     * Public keys and sample values for the optional table; the entries reach the offers request
     * as query parameters.
     */
    public static final String GENDER = "gender", GENDER_MALE = "m", AGE_RANGE = "age_range", AGE_18_TO_35 = "18-35";
    /**
     * Extra keys shared by getIntentForOfferWall and onCreate.
     */
    private static final String PUBLISHER_ID = "publisher_id", ADWALL_ID = "adwall_id", SUB_ID1 = "sub_id1",
            OPTIONAL = "optional";
    private ListView offers;
    private View historyContainer;
    private OfferHistoryFragment history;

    public static Intent getIntentForOfferWall(Context context, String publisherId, String adwallId, String subId1,
                                               Hashtable<String, String> optional) {
        // Hashtable is Serializable, so the table travels as a serializable extra and is read back
        // with getSerializableExtra.
        Intent intent = new Intent(context, OffersActivity.class).putExtra(PUBLISHER_ID, publisherId)
                .putExtra(ADWALL_ID, adwallId).putExtra(SUB_ID1, subId1).putExtra(OPTIONAL, optional);
        // Starting an activity from a non-Activity context, such as an Application, requires a new
        // task.
        if (!(context instanceof Activity))
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.adscend_activity_offers);
        // The static fields keep the ids of the last launch until the next onCreate overwrites
        // them.
        AdscendAPI.pubId = getIntent().getStringExtra(PUBLISHER_ID);
        AdscendAPI.adwallId = getIntent().getStringExtra(ADWALL_ID);
        AdscendAPI.subId1 = getIntent().getStringExtra(SUB_ID1);
        offers = findViewById(R.id.offers_list);
        historyContainer = findViewById(R.id.history_container);
        findViewById(R.id.offers_tab).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showHistory(false);
            }
        });
        findViewById(R.id.history_tab).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showHistory(true);
            }
        });
        // AdscendAPI delivers this listener's calls on the main thread, so it can set the adapter
        // directly.
        AdscendAPI.getAdscendAPI().getOffers(AdscendAPI.pubId, AdscendAPI.adwallId, AdscendAPI.subId1,
                (Hashtable<String, String>) getIntent().getSerializableExtra(OPTIONAL), new ADRequestListener() {
                    @Override
                    public void onSuccess(int resultCode, Object payload) {
                        // The cast relies on the offers parser returning the list built by maps().
                        final List<Map<String, String>> list = (List<Map<String, String>>) payload;
                        // Each row shows the offer map's name and description values; a missing
                        // key leaves that line empty.
                        offers.setAdapter(new SimpleAdapter(OffersActivity.this, list, android.R.layout.simple_list_item_2,
                                new String[]{"name", "description"}, new int[]{android.R.id.text1, android.R.id.text2}));
                        offers.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                // Opens the offer's click_url with whatever app handles
                                // ACTION_VIEW for it.
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(list.get(position).get("click_url"))));
                            }
                        });
                    }

                    @Override
                    public void onFailure(int resultCode, Object payload) {
                        // Every failure, HTTP or transport, shows the same toast; resultCode and
                        // payload are not read.
                        Toast.makeText(OffersActivity.this, "Offers could not be loaded, try again later", Toast.LENGTH_LONG).show();
                    }
                });
    }

    private void showHistory(boolean show) {
        // The offers list and the history container are shown one at a time.
        offers.setVisibility(show ? View.GONE : View.VISIBLE);
        historyContainer.setVisibility(show ? View.VISIBLE : View.GONE);
        // The fragment is created once and kept, and later switches only toggle visibility, so its
        // state survives tab changes.
        if (show && history == null) {
            history = OfferHistoryFragment.newInstance();
            getSupportFragmentManager().beginTransaction().add(R.id.history_container, history).commit();
        }
    }

    @Override
    public void onBackPressed() {
        // While the history's support container is visible, back reloads the history instead of
        // leaving; in every other case the activity handles back as usual.
        if (history != null && historyContainer.getVisibility() == View.VISIBLE
                && history.getSupportContainerVisibility() == View.VISIBLE)
            history.reloadData();
        else
            super.onBackPressed();
    }
}
