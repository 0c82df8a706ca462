/*
 * Shows an array of strings, one per row, using the platform's single-line list item layout.
 */
package isdo.cashlessatm;

import android.app.Activity;
import android.widget.ArrayAdapter;

public class BankoptionAdapter extends ArrayAdapter<String> {
    public BankoptionAdapter(Activity context, String[] options) {
        super(context, android.R.layout.simple_list_item_1, options);
    }
}
