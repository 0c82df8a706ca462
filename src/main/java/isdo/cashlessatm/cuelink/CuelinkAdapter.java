/*
 * Binds shop entries to grid cards and narrows them by a name search. The adapter shows the list
 * it was given, keeps a copy of the starting entries, and filter rebuilds the shown list from that
 * copy. Tapping a card opens WebviewActivity on the entry's link.
 */
package isdo.cashlessatm.cuelink;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import isdo.cashlessatm.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class CuelinkAdapter extends RecyclerView.Adapter<CuelinkHolder> {
    Context context;
    private String[] Id;
    private String[] Name;
    private String[] URL;
    private String[] Image;
    CuelinkHolder holder;
    private List<URLList> shops = null;
    private ArrayList<URLList> arraylist;
    String Url;
    /**
     * shops is the caller's own list, so filter clears and refills it for the caller too.
     * arraylist is a copy taken here, and it is the full set every search starts from.
     */
    public CuelinkAdapter(Context context, List<URLList> shops) {
        this.context = context;
        this.Id = Id;
        this.Name = Name;
        this.URL = URL;
        this.Image = Image;
        this.shops = shops;
        arraylist = new ArrayList<URLList>();
        arraylist.addAll(shops);
    }

    @Override
    public CuelinkHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.shopingurl_list, parent, false);
        holder = new CuelinkHolder(itemView);

        return holder;
    }

    @Override
    public void onBindViewHolder(CuelinkHolder holder, final int position) {

        // Id and URL are written into TextViews as well as Name; the click handler below reads the
        // link back from the URL view.
        holder.Name.setText(shops.get(position).getName());
        holder.Id.setText(shops.get(position).getId());
        holder.URL.setText(shops.get(position).getUrl());

        // Disk caching is turned off, so an image missing from Glide's memory cache is downloaded
        // again when its card is bound.
        Glide.with(context)
                .load(shops.get(position).getImage())
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .into(holder.Image);
        holder.cardview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The link opened is whatever text the bound holder's URL view shows, so it
                // follows the entry last bound to that card.
                Intent toOpenWebview = new Intent(context, WebviewActivity.class);
                toOpenWebview.putExtra("url", holder.URL.getText().toString());
                context.startActivity(toOpenWebview);
            }
        });
    }

    @Override
    public int getItemCount() {
        return shops.size();
    }


    // Shows only the entries whose name contains the given text
    public void filter(String charText) {
        // Both the query and each name are lowercased with the default locale, making the match
        // case-insensitive: "ama" matches "Amazon". An empty query restores every entry from the
        // copy.
        charText = charText.toLowerCase(Locale.getDefault());
        shops.clear();
        if (charText.length() == 0) {
            shops.addAll(arraylist);
        } else {
            for (URLList wp : arraylist) {
                if (wp.getName().toLowerCase(Locale.getDefault()).contains(charText)) {
                    shops.add(wp);
                }
            }
        }
        // Redraws all cards, since the shown list may change anywhere.
        notifyDataSetChanged();
    }

}
