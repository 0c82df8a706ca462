/*
 * An inflated history row for an opened offer. onFinishInflate keeps the missing-points view in a
 * public field that callers can attach handlers to, and setModel fills in the offer name and the
 * time it was opened.
 */
package com.privinex.sdk.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.privinex.sdk.R;
import com.privinex.sdk.rest.model.Transaction;
import com.privinex.sdk.util.Util;

/** A history row of an offer that was opened and not (yet) credited, with its "missing points" control. */
public class OpenOfferView extends LinearLayout {
    public View missingPoints;

    public OpenOfferView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Looked up after inflation, because the child views don't exist yet when the constructor
        // runs.
        missingPoints = findViewById(R.id.open_offer_missing_points);
    }

    /**
     * A timestamp that doesn't match the ISO-style pattern with a zone offset is shown unchanged,
     * as Util.dateString returns its input when parsing fails.
     */
    public void setModel(Transaction transaction) {
        ((TextView) findViewById(R.id.open_offer_name)).setText(transaction.getOfferName());
        ((TextView) findViewById(R.id.open_offer_date)).setText("Opened "
                + Util.dateString(transaction.timestamp, "yyyy-MM-dd'T'HH:mm:ssZ", "MM/dd/yyyy hh:mm:ss"));
    }
}
