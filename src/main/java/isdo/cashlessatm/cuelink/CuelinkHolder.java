/*
 * Holds the views of one shop card, looked up once when the holder is created, so binding only
 * sets text and images.
 */
package isdo.cashlessatm.cuelink;

import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import isdo.cashlessatm.R;

public class CuelinkHolder extends RecyclerView.ViewHolder {
    public TextView Name, Id, URL;
    CardView cardview;
    ImageView Image;
    TextView Reinitiate;

    public CuelinkHolder(View itemView) {
        super(itemView);
        cardview = itemView.findViewById(R.id.card_view);
        Name = itemView.findViewById(R.id.name);
        Id = itemView.findViewById(R.id.id);
        URL = itemView.findViewById(R.id.url);
        Image = itemView.findViewById(R.id.image);
    }
}
