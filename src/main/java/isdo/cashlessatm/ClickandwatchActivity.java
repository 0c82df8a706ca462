/*
 * Shows a two-row list through ServiceAdapter and opens a separate activity for each tapped row,
 * using the push_left enter and exit animations.
 */
package isdo.cashlessatm;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

public class ClickandwatchActivity extends BaseActivity {
    ListView list;

    // Ids of the list items
    String id[] = {"1","2"};
    // Names of the list items
    String Name[] = {"Interstitial ads","Video ads"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addContentView(R.layout.activity_clickandwatch);

        //Adapter class pass reference of Context,id and name array
        ServiceAdapter adapter = new
                ServiceAdapter(ClickandwatchActivity.this, id, Name);

        list=findViewById(R.id.list);
        list.setAdapter(adapter);

        //Get event position on click
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The switch uses the row position i, not the id array, so each case must stay in
                // step with the order of Name. A row added to the arrays without a matching case
                // does nothing when tapped.
                switch (i)
                {
                    case 0:
                        Intent i1=new Intent(ClickandwatchActivity.this,AdmobInterstitial.class);
                        startActivity(i1);
                        // This runs right after startActivity, so the animation applies to the
                        // activity just launched.
                        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                        break;

                    case 1:
                        Intent i2=new Intent(ClickandwatchActivity.this,ClickwatchVideoad.class);
                        startActivity(i2);
                        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                        break;

                }
            }
        });

    }
}
