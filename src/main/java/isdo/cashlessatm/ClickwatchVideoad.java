/*
 * Reached from row 1 of ClickandwatchActivity, this screen lists three entries through the same
 * ServiceAdapter. Each tapped row starts its own activity with the same push_left animations.
 */
package isdo.cashlessatm;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

public class ClickwatchVideoad extends BaseActivity {
    ListView list;
    /**
     * id and Name are parallel arrays passed to the adapter, and index k of each describes the
     * same row. The click switch below relies on that row order.
     */
    String id[] = {"1","2","3"};
    String Name[] = {"Video ad-1","Video ad-2","Video ad-3"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addContentView(R.layout.activity_vedioadd);


        ServiceAdapter adapter = new
                ServiceAdapter(ClickwatchVideoad.this, id, Name);

        list=findViewById(R.id.list);
        list.setAdapter(adapter);

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Positions 0, 1 and 2 open one activity each. Any other position falls through
                // the switch with no effect.
                switch (i)
                {
                    case 0:
                        Intent i1=new Intent(ClickwatchVideoad.this,RevmobVideo.class);
                        startActivity(i1);
                        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                        break;

                    case 1:

                        Intent i2=new Intent(ClickwatchVideoad.this,Leadboltvideo.class);
                        startActivity(i2);
                        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                        break;

                    case 2:

                        Intent i3=new Intent(ClickwatchVideoad.this,Airpushdvideo.class);
                        startActivity(i3);
                        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);

                        break;

                }
            }
        });

    }
}
