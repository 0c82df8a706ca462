/*
 * A history row for a credited offer, showing its name, the credited amount with a leading plus
 * sign and the formatted time.
 */
package com.privinex.sdk.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.privinex.sdk.R;
import com.privinex.sdk.rest.model.Transaction;
import com.privinex.sdk.util.Util;

/** A history row of a completed offer. */
public class TransactionView extends LinearLayout {
    public TransactionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Example: a currencyAdjustment of 50 shows as "+50", and an absent one, defaulted to "0" in
     * Transaction, shows as "+0".
     */
    public void setModel(Transaction transaction) {
        ((TextView) findViewById(R.id.transaction_offer_name)).setText(transaction.getOfferName());
        ((TextView) findViewById(R.id.transaction_payout)).setText("+" + transaction.currencyAdjustment);
        ((TextView) findViewById(R.id.transaction_date)).setText(
                Util.dateString(transaction.timestamp, "yyyy-MM-dd'T'HH:mm:ssZ", "MM/dd/yyyy hh:mm:ss"));
    }
}
