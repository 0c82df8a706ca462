/*
 * Holds the views of one trans_list row, looked up by id once in the constructor, so TransAdapter
 * can fill them on each bind without searching the layout again.
 */
package isdo.cashlessatm;

import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class TransHolder extends RecyclerView.ViewHolder {

    public TextView Bcode,Bcontact,TransType,Acno,Actype,IFSC,Rstatus,Memberid,Amount;
    public TextView Name;
    public TextView Status;
    CardView cardview;
    /**
     * Reinitiate is the tappable view that starts a re-transfer. ReinitiateRow is its container,
     * which the adapter shows only for pending transfers.
     */
    TextView Reinitiate;
    RelativeLayout ReinitiateRow;

    public TransHolder(View itemView) {
        super(itemView);

        cardview = itemView.findViewById(R.id.card_view);
        Name = itemView.findViewById(R.id.bname);
        Bcontact = itemView.findViewById(R.id.bcontact);
        Bcode = itemView.findViewById(R.id.bcode);
        TransType = itemView.findViewById(R.id.btype);
        Acno = itemView.findViewById(R.id.acno);
        Actype = itemView.findViewById(R.id.actype);
        Status = itemView.findViewById(R.id.status);
        IFSC = itemView.findViewById(R.id.ifsccode);
        Rstatus = itemView.findViewById(R.id.rstatus);
        Memberid = itemView.findViewById(R.id.memberid);
        Amount = itemView.findViewById(R.id.amount);
        Reinitiate=itemView.findViewById(R.id.reinitiat);
        ReinitiateRow=itemView.findViewById(R.id.lreini);
    }
}
