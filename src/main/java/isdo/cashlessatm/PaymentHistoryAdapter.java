/*
 * Binds the parallel transaction arrays from PaymentHistoryActivity to rows of the paymenyhistory
 * layout, one row per index. For each row it chooses an icon by debit or credit, a counterpart or
 * operator label, an order description, and a red or green status colour.
 */
package isdo.cashlessatm;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class PaymentHistoryAdapter extends RecyclerView.Adapter<PaymentHistoryHolder> {
    PaymentHistoryHolder holder;
    Context context;
    /**
     * These arrays are the activity's own arrays assigned by reference, not copies, and must all
     * have the same length.
     */
    private String [] RMC,SMC,Txnid,CustContact,Status,Amount,RNumber,OpName,TxnType,Time;


    @Override
    public PaymentHistoryHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.paymenyhistory, parent, false);
        holder = new PaymentHistoryHolder(layoutView);
        return holder;
    }

    PaymentHistoryAdapter(Context context, String [] RMC,String [] SMC,String [] Txnid,String [] CustContact,String [] Status,
                          String [] Amount,String [] RNumber,String [] OpName,String [] TxnType,String [] Time){
        this.context = context;
        this.RMC = RMC;
        this.SMC = SMC;
        this.Txnid = Txnid;
        this.CustContact = CustContact;
        this.Status = Status;
        this.Amount = Amount;
        this.RNumber = RNumber;
        this.OpName = OpName;
        this.TxnType = TxnType;
        this.Time = Time;
    }
    @Override
    public void onBindViewHolder(PaymentHistoryHolder viewHolder, int i) {
        // Only "C" and "D" set an icon.
        if(TxnType[i].equalsIgnoreCase("C")){
            viewHolder.Photo.setImageResource(R.drawable.reciecicon);
        }
        else if(TxnType[i].equalsIgnoreCase("D")){
            viewHolder.Photo.setImageResource(R.drawable.sendicon);
        }
        viewHolder.Txnid.setText("Tnx id#"+Txnid[i]);
        // With an empty operator name, the counterpart is shown instead: RMC for a debit and SMC
        // for a credit.
        if(OpName[i].equalsIgnoreCase("") && TxnType[i].equalsIgnoreCase("D")){
            viewHolder.Operator.setText("Send To-"+RMC[i]);
        }
        else if(OpName[i].equalsIgnoreCase("") && TxnType[i].equalsIgnoreCase("C")){
            viewHolder.Operator.setText("Receive From-"+SMC[i]);

        }else {
            viewHolder.Operator.setText(OpName[i]);
        }
        viewHolder.Amount.setText("Rs. "+Amount[i]);
        // Order label chain: for example, RNumber "12345" gives "Paid for order", and "00000" with
        // RMC and SMC both the text "null" gives "Add wallet amount". Otherwise "00000" is
        // labelled by type, debit as paid and anything else as received.
        if(!RNumber[i].equalsIgnoreCase("00000")){
            viewHolder.Order.setText("Paid for order");
        }
        else if(RNumber[i].equalsIgnoreCase("00000") && RMC[i].equalsIgnoreCase("null") &&
                SMC[i].equalsIgnoreCase("null")){
            viewHolder.Order.setText("Add wallet amount");
        }
        else if(TxnType[i].equalsIgnoreCase("D")){
            viewHolder.Order.setText("Paid for order");
        }
        else {
            viewHolder.Order.setText("Receive for order");
        }
        viewHolder.Date.setText(Time[i]);
        // "failure" or "failed", compared without case, is shown in red; every other status is
        // shown in green.
        if(Status[i].equalsIgnoreCase("FAILURE") || Status[i].equalsIgnoreCase("FAILED")){
            viewHolder.Status.setText(Status[i]);
            viewHolder.Status.setTextColor(Color.parseColor("#FF0000"));
        }
        else {
            viewHolder.Status.setText(Status[i]);
            viewHolder.Status.setTextColor(Color.parseColor("#008000"));
        }

    }

    @Override
    public int getItemCount() {
        // The row count comes from Txnid alone, which is correct because parse allocates all ten
        // arrays with the same length.
        return this.Txnid.length;
    }

}
