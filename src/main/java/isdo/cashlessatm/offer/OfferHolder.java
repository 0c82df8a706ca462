/*
 * Caches the text views and card of one offerlist row, so OfferAdapter can fill them without
 * looking them up again.
 */
package isdo.cashlessatm.offer;

import android.app.Activity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import isdo.cashlessatm.R;

public class OfferHolder extends RecyclerView.ViewHolder {
   public TextView id;
    public TextView Offercode;
    public TextView Desc;
    public TextView Per;
    /**
     * Package-private; OfferAdapter attaches to it the click listener that applies the offer.
     */
    CardView cardview;
    Activity mActivity;
    public OfferHolder(View itemView) {
        super(itemView);
        id = itemView.findViewById(R.id.id);
        Offercode = itemView.findViewById(R.id.offercode);
        Desc = itemView.findViewById(R.id.desc);
        Per = itemView.findViewById(R.id.per);
        cardview = itemView.findViewById(R.id.card_view);


    }

}
