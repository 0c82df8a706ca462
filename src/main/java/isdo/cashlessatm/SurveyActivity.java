/*
 * Lists two earning options through ServiceAdapter and reacts to a tap by its position. The first
 * row opens PollfishAddActivity with the slide-left transition; the second shows AdsenceSurvey's
 * offer wall over this screen.
 */
package isdo.cashlessatm;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

/** The earning hub's "Offerwall": the survey and the offer wall. */
public class SurveyActivity extends BaseActivity {
    ListView list;
    /**
     * id and Name are paired by index: ServiceAdapter shows the Name and reports the matching id
     * as the row's item id.
     */
    String id[] = {"1", "2"};
    String Name[] = {"Survey", "Offer wall"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addContentView(R.layout.activity_survey);
        list = findViewById(R.id.list);
        list.setAdapter(new ServiceAdapter(SurveyActivity.this, id, Name));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The switch uses the row position i, not the row's id, so a third row added to
                // the arrays would do nothing when tapped.
                switch (i) {
                    case 0:
                        startActivity(new Intent(SurveyActivity.this, PollfishAddActivity.class));
                        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                        break;
                    case 1:
                        new AdsenceSurvey(SurveyActivity.this).showservery();
                        break;
                }
            }
        });
    }
}
