/*
 * Binds parallel arrays of beneficiary fields to RecyclerView rows: index i in every array
 * describes the same beneficiary, and the length of name sets the row count. Tapping a row starts
 * TransferMoneyActivity with that beneficiary's code, name, account, account type and IFSC, plus
 * the user's stored contact number.
 */
package isdo.cashlessatm;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/** The beneficiary rows; tapping one opens the transfer to it. */
public class BeneficiaryAdapter extends RecyclerView.Adapter<BeneficiaryAdapter.Holder> {
    private final Context context;
    /**
     * These arrays run in parallel, and each must be at least as long as name, or binding a row
     * throws ArrayIndexOutOfBoundsException.
     */
    private final String[] code, name, account, actype, ifsc, active;

    public BeneficiaryAdapter(Context context, String remitterid, String limit, String[] code, String[] name, String[] type,
                              String[] account, String[] actype, String[] ifsc, String[] active) {
        this.context = context;
        this.code = code;
        this.name = name;
        this.account = account;
        this.actype = actype;
        this.ifsc = ifsc;
        this.active = active;
    }

    static class Holder extends RecyclerView.ViewHolder {
        TextView name, account, ifsc, status;

        Holder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.name);
            account = itemView.findViewById(R.id.account);
            ifsc = itemView.findViewById(R.id.ifsccode);
            status = itemView.findViewById(R.id.status);
        }
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.beneficiary_list, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, final int i) {
        holder.name.setText(name[i]);
        holder.account.setText("A/C " + account[i]);
        holder.ifsc.setText("IFSC " + ifsc[i]);
        holder.status.setText(active[i]);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent transfer = new Intent(context, TransferMoneyActivity.class);
                // The sender's number is read from SessionManager at click time, not taken from
                // the arrays.
                transfer.putExtra("Cust_no", new SessionManager().getContact(context, "contact"));
                transfer.putExtra("Bcode", code[i]);
                transfer.putExtra("Bname", name[i]);
                transfer.putExtra("Bac", account[i]);
                // Account type is the only field that is null-checked; a null becomes an empty
                // extra.
                transfer.putExtra("Aactype", actype[i] == null ? "" : actype[i]);
                transfer.putExtra("Bifsc", ifsc[i]);
                context.startActivity(transfer);
            }
        });
    }

    @Override
    public int getItemCount() {
        return name.length;
    }
}
