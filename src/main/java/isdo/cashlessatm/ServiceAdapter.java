package isdo.cashlessatm;

import android.content.Context;
import android.widget.ArrayAdapter;

/** The rows of the earning lists: one name a row, the row's id from the id array. */
public class ServiceAdapter extends ArrayAdapter<String> {
    private final String[] id;

    public ServiceAdapter(Context context, String[] id, String[] name) {
        super(context, R.layout.addlist_company, R.id.img, name);
        this.id = id;
    }

    @Override
    public long getItemId(int position) {
        return Long.parseLong(id[position]);
    }
}
