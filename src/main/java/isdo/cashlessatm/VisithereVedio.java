/*
 * Lists three fixed video entries, shown through ServiceAdapter, and opens a video screen when a
 * row is tapped.
 */
package isdo.cashlessatm;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

public class VisithereVedio extends BaseActivity{
ListView list;
    /**
     * Parallel to Name: index i in both arrays describes the same row.
     */
    String[] id = {
            "1",
            "2",
            "3"
    };
    String[] Name = {
            "Video ad-1",
            "Video ad-2",
            "Video ad-3"
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addContentView(R.layout.activity_visithere_vedio);


        ServiceAdapter adapter = new ServiceAdapter(this, id, Name);
        list=findViewById(R.id.list);
        list.setAdapter(adapter);

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Selected Item
                switch (position){
                    case 0:
                        Intent intent = new Intent(VisithereVedio.this,StarAppVideo.class);
                        startActivity(intent);
                        break;
                    case 1:
                        Intent intent1 = new Intent(VisithereVedio.this,Leadboltvideo.class);
                        startActivity(intent1);
                        break;

                }

            }
        });


    }
}
