/*
 * Binds the parallel id, name, post and image arrays to rows, using the team row layout for type M
 * and the notification layout for type N.
 */
package isdo.cashlessatm;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

public class TeamMemberAdopter extends RecyclerView.Adapter<TeamHolder>
{
    private String[] id,Name,Post,Image;
    TeamHolder holder;
    View v;
    Context context;
    String Type;

    /**
     * The arrays are kept as passed, and each must be at least as long as id. getItemCount uses
     * id's length, and binding indexes every array by the same position.
     */
    TeamMemberAdopter(Context context, String[] id, String[] name, String[] post,String[] image,String  Type)
    {
        this.context = context;
        this.id = id;
        this.Name = name;
        this.Post = post;
        this.Image=image;
        this.Type=Type;

    }
    @Override
    public TeamHolder onCreateViewHolder(ViewGroup viewGroup, int i)
    {
        if(Type.equalsIgnoreCase("M")) {
            v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.teamlist, viewGroup, false);
        }
        else if(Type.equalsIgnoreCase("N")) {
            v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.noti_list, viewGroup, false);
        }
        holder = new TeamHolder(v);
        return holder;
    }

    @Override
    public void onBindViewHolder(TeamHolder viewHolder, int i) {

        viewHolder.id.setText(id[i]);
        viewHolder.Name.setText(Name[i]);
        viewHolder.Post.setText(Post[i]);
        // A photo is only loaded when the image value is more than the bare folder path for the
        // current type, that is, when a file name was appended. Disk caching is off, so each bind
        // fetches the image again unless Glide's memory cache holds it.
        if(!(Image[i].equalsIgnoreCase("http://payments.example/Admin/Teampic/")) && Type.equalsIgnoreCase("M")) {
            Glide.with(context).load(Image[i]).diskCacheStrategy(DiskCacheStrategy.NONE).into(viewHolder.Photo);
        }
        if(!(Image[i].equalsIgnoreCase("http://payments.example/Admin/NIMAGE/")) && Type.equalsIgnoreCase("N")) {
            Glide.with(context).load(Image[i]).diskCacheStrategy(DiskCacheStrategy.NONE).into(viewHolder.Photo);
        }

    }

    @Override
    public int getItemCount()
    {
        return id.length;
    }
}
