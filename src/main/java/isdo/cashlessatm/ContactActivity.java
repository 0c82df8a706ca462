/*
 * Contact screen with two actions: an email link that opens a mail composer addressed to support,
 * and a button that opens ContactSponsorActivity with the slide-in animation used elsewhere.
 */
package isdo.cashlessatm;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

public class ContactActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addContentView(R.layout.activity_contact);
        Title.setText("Contact Us");
        findViewById(R.id.email).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_SENDTO with a mailto URI limits the choice of handlers to email apps.
                Intent email = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:support@rechargehub.example"));
                try {
                    startActivity(email);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            }
        });
        findViewById(R.id.contactsponsor).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ContactActivity.this, ContactSponsorActivity.class));
                // This call must come after startActivity to apply to that transition.
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }
        });
    }
}
