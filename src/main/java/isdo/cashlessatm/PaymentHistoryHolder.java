/*
 * Holds references to one transaction row's views so that PaymentHistoryAdapter can fill them on
 * each bind without looking them up again.
 */
package isdo.cashlessatm;

import android.app.AlertDialog;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class PaymentHistoryHolder extends RecyclerView.ViewHolder{
    public TextView Order, Amount, Operator, Txnid, Date, Status;
    public ImageView Photo;
    AlertDialog alert1;
    CardView cardview;


    /**
     * Looks up each child view once by id when the row is inflated.
     */
    public PaymentHistoryHolder(View v){
        super(v);
        Order = v.findViewById(R.id.order);
        Amount = v.findViewById(R.id.amount);
        Operator = v.findViewById(R.id.operator);
        Txnid = v.findViewById(R.id.tnxid);
        Date = v.findViewById(R.id.date);
        Status = v.findViewById(R.id.status);
        Photo = v.findViewById(R.id.icon);
        cardview = v.findViewById(R.id.card_view);
    }
}
