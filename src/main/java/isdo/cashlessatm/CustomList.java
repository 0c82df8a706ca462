/*
 * Array adapter for menu rows that pairs Menutitle[i] with the drawable resource Menuimage[i],
 * building each row from the menulist layout.
 */
package isdo.cashlessatm;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

public class CustomList extends ArrayAdapter<String>
{
    private final Activity context;
    private final String[] Menutitle;
    private final Integer[] Menuimage;

    public CustomList(Activity context,String[] Menutitle,Integer[] Menuimage) {
        super(context, R.layout.menulist, Menutitle);

        this.context=context;
        this.Menutitle=Menutitle;
        this.Menuimage=Menuimage;
    }



    /**
     * A new row is inflated on every call and the recycled view is ignored. The row count comes
     * from Menutitle through super, so Menuimage needs at least as many entries.
     */
    public View getView(int position,View view,ViewGroup parent) {
        LayoutInflater inflater=context.getLayoutInflater();
        View rowView=inflater.inflate(R.layout.menulist, null, true);
        TextView txtTitle = rowView.findViewById(R.id.txt);
        ImageView imageView = rowView.findViewById(R.id.img);
        txtTitle.setText(Menutitle[position]);
        imageView.setImageResource(Menuimage[position]);
        return rowView;
    }
}
