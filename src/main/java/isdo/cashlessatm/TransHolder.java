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
    TextView Reinitiate;
    RelativeLayout ReinitiateRow;

    public TransHolder(View itemView) {
        super(itemView);

        cardview = (CardView) itemView.findViewById(R.id.card_view);
        Name = (TextView) itemView.findViewById(R.id.bname);
        Bcontact = (TextView) itemView.findViewById(R.id.bcontact);
        Bcode = (TextView) itemView.findViewById(R.id.bcode);
        TransType = (TextView) itemView.findViewById(R.id.btype);
        Acno = (TextView) itemView.findViewById(R.id.acno);
        Actype = (TextView) itemView.findViewById(R.id.actype);
        Status = (TextView) itemView.findViewById(R.id.status);
        IFSC = (TextView) itemView.findViewById(R.id.ifsccode);
        Rstatus = (TextView) itemView.findViewById(R.id.rstatus);
        Memberid = (TextView) itemView.findViewById(R.id.memberid);
        Amount = (TextView) itemView.findViewById(R.id.amount);
        Reinitiate=(TextView)itemView.findViewById(R.id.reinitiat);
        ReinitiateRow=(RelativeLayout)itemView.findViewById(R.id.lreini);
    }
}
