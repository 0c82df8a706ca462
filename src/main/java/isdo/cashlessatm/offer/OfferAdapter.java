/*
 * Binds OfferActivity's parallel offer arrays to offerlist rows and handles a tap on an offer. A
 * tap compares the order amount with the offer's criteria. If the amount is high enough, the
 * hosting activity returns the shown percent to its caller and closes; otherwise a toast is shown.
 */
package isdo.cashlessatm.offer;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import isdo.cashlessatm.R;

public class OfferAdapter extends RecyclerView.Adapter<OfferHolder>  {

    View rowView;
    OfferHolder holder;
   private String[] id;
    private String[] Offercode;
    private String[] Description;
    private String[] Criteria;
    private String[] Percent;
    String Amount;
    Activity context;
    Activity mActivity;

    /**
     * Every array must be as long as id, which sets the item count; Amount is the integer string
     * that the criteria are tested against.
     */
    public OfferAdapter(Activity context, String[] id, String[] Offercode, String[] Description, String[] Criteria, String[] Percent,String Amount) {
        this.context=context;
        this.id = id;
        this.Offercode = Offercode;
        this.Description = Description;
        this.Criteria = Criteria;
        this.Percent = Percent;
        this.Amount=Amount;

    }

    @Override
    public OfferHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        rowView = LayoutInflater.from(parent.getContext()).inflate(R.layout.offerlist,parent, false);

        holder = new OfferHolder(rowView);
        return holder;
    }

    @Override
    public void onBindViewHolder(final OfferHolder holder, final int position) {
        holder.id.setText(id[position]);
        holder.Offercode.setText(Offercode[position]);
        holder.Desc.setText(Description[position]);
        holder.Per.setText(Percent[position]);
        holder.cardview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Whole-number comparison: Amount 500 applies an offer with criteria 300 but not
                // one with 1000. A non-numeric Amount or criteria throws NumberFormatException.
                if(Integer.parseInt(Amount)>=Integer.parseInt(Criteria[position])) {
                    Intent i=new Intent();
                    i.putExtra("percent",holder.Per.getText().toString());
                    // The caller receives result code 2 and a percent extra taken from the bound
                    // text view.
                    context.setResult(2,i);
                    context.finish();
                }
                else
                {
                    Toast.makeText(context, "Coupon not apply", Toast.LENGTH_SHORT).show();
                }

            }
        });

    }


    @Override
    public int getItemCount() {
        return id.length;
    }
}
