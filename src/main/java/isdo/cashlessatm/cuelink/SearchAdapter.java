/*
 * Shows URLList rows as cards and filters them by name prefix, ignoring case. The constructor
 * copies the starting rows into allShops, because ArrayAdapter keeps and edits the list it was
 * given. performFiltering matches against that copy into suggestions, and publishResults replaces
 * the adapter's rows with the matches. Clicking a card opens WebviewActivity with that row's link.
 */
package isdo.cashlessatm.cuelink;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import isdo.cashlessatm.R;

import java.util.ArrayList;

public class SearchAdapter extends ArrayAdapter<URLList> {
    Context context;
    /**
     * These view fields are overwritten on every getView call, so they refer only to the row bound
     * last.
     */
    TextView URL;
    CardView cardview;
    ArrayList<URLList> shops;
    URLList shop;
    ArrayList<URLList> allShops;
    ArrayList<URLList> suggestions;

    public SearchAdapter(Context context, ArrayList<URLList> shops) {
        super(context, android.R.layout.simple_list_item_1, shops);
        this.shops = shops;
        this.context = context;
        allShops = new ArrayList<URLList>(shops);
        suggestions = new ArrayList<URLList>(shops);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        shop = this.getItem(position);

        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.search_list, parent, false);
        }

        cardview = convertView.findViewById(R.id.card_view);
        TextView Name = convertView.findViewById(R.id.name);
        TextView id = convertView.findViewById(R.id.id);
        URL = convertView.findViewById(R.id.url);
        ImageView image = convertView.findViewById(R.id.image);

        Name.setText(shop.getName());
        id.setText(shop.getId());
        URL.setText(shop.getUrl());
        // Disk caching is off, so the image is fetched again whenever Glide does not already hold
        // it in memory.
        Glide.with(context).load(shop.getImage()).diskCacheStrategy(DiskCacheStrategy.NONE).into(image);

        cardview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(SearchAdapter.this.context, WebviewActivity.class);
                // getItem runs at click time, so after filtering has changed the rows it reads
                // whatever row now sits at this position.
                i.putExtra("url", getItem(position).getUrl());
                SearchAdapter.this.context.startActivity(i);

            }
        });

        return convertView;
    }

    @Override
    public Filter getFilter() {
        return myFilter;
    }

    Filter myFilter = new Filter() {


        @Override
        public CharSequence convertResultToString(Object resultValue) {
            return ((URLList) resultValue).getName();
        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // Example: with names Alpha and Beta, "al" matches only Alpha. A null constraint
            // returns empty results with count 0.
            if (constraint != null) {
                suggestions.clear();
                for (URLList shop : allShops) {
                    if (shop.getName().toLowerCase().startsWith(constraint.toString().toLowerCase())) {
                        suggestions.add(shop);
                    }
                }
                FilterResults filterResults = new FilterResults();
                filterResults.values = suggestions;
                filterResults.count = suggestions.size();
                return filterResults;
            } else {
                return new FilterResults();
            }
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            ArrayList<URLList> filterList = (ArrayList<URLList>) results.values;
            // With zero matches the rows are left as they were, so "zz" against Alpha and Beta
            // keeps the previous list.
            if (results != null && results.count > 0) {
                clear();
                for (URLList shop : filterList) {
                    add(shop);
                    notifyDataSetChanged();
                }
            }
        }
    };
}
