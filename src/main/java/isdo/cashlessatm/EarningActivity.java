/*
 * Lists three earning options and opens a separate screen for the tapped row, using the same
 * slide-in transition as the drawer menu. The layout goes in through addContentView, and the order
 * of Name decides which screen each position opens.
 */
package isdo.cashlessatm;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

public class EarningActivity extends BaseActivity
{
    ListView list;
    /**
     * Row labels passed to AddCompanyAdapter; index 0, 1 and 2 match the cases in the click switch
     * below.
     */
    String[] Name =
    {
            "Offerwall ","Visit Here","Click And watch"
    };

    AdsenceSurvey adsencesurvey;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        addContentView(R.layout.activity_earning);
        AddCompanyAdapter adapter = new AddCompanyAdapter(EarningActivity.this,Name);
        list=findViewById(R.id.list);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // Offerwall opens SurveyActivity, Visit Here opens VisithereVedio, and Click And
                // watch opens ClickandwatchActivity.
                switch(position)
                {
                    case 0 :
                        Intent offerwall = new Intent(EarningActivity.this,SurveyActivity.class);
                        startActivity(offerwall);
                        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                        break;
                    case 1 :
                        Intent visitandearn= new Intent(EarningActivity.this,VisithereVedio.class);
                        startActivity(visitandearn);
                        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                        break;
                    case 2 :
                        Intent clickandewatch = new Intent(EarningActivity.this,ClickandwatchActivity.class);
                        startActivity(clickandewatch);
                        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                    default:
                        break;
                }
            }
        });
    }
}
