/*
 * Supplies list rows for a string array, inflating the addlist_company layout for each position
 * and showing that position's string in the row's text view.
 */
package isdo.cashlessatm;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

public class AddCompanyAdapter extends ArrayAdapter<String> {

	private final Activity context;
	private final String[] Name;

	public AddCompanyAdapter(Activity context, String[] Name) {
		super(context, R.layout.addlist_company, Name);
		this.context = context;
		this.Name = Name;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		LayoutInflater inflater = context.getLayoutInflater();
		// A new row is inflated on every call with no parent, so the view passed in for reuse is
		// ignored.
		View rowView = inflater.inflate(R.layout.addlist_company, null, true);

		TextView name = rowView.findViewById(R.id.img);

		name.setText(Name[position]);

		return rowView;
	}
}
