/*
 * Holds the views of one row of the team or notification list, looked up once per inflated row so
 * that binding only sets text and images.
 */
package isdo.cashlessatm;

import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class TeamHolder extends RecyclerView.ViewHolder
{
    CardView cardview;
    public ImageView Photo;
    public TextView id,Name,Post;

    /**
     * Every layout passed here needs these ids, or the matching field is null.
     */
    public TeamHolder(View itemView)
    {
        super(itemView);
        id = itemView.findViewById(R.id.id);
        Name = itemView.findViewById(R.id.name);
        Post = itemView.findViewById(R.id.post);
        Photo=itemView.findViewById(R.id.photo);
        cardview = itemView.findViewById(R.id.card_view);
    }
}
