package isdo.cashlessatm;

import android.os.Bundle;
import android.widget.TextView;

/** The screens behind the dashboard: the drawer's frame, with a title in its toolbar. */
public class BaseActivity extends DrawerActivity {
    public TextView Title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Title = findViewById(R.id.title);
    }
}
