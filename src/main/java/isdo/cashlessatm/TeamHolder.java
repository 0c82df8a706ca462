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

    public TeamHolder(View itemView)
    {
        super(itemView);
        id = (TextView)itemView.findViewById(R.id.id);
        Name = (TextView)itemView.findViewById(R.id.name);
        Post = (TextView)itemView.findViewById(R.id.post);
        Photo=(ImageView)itemView.findViewById(R.id.photo);
        cardview = (CardView)itemView.findViewById(R.id.card_view);
    }
}
