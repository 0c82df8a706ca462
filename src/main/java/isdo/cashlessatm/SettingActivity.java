/*
 * A settings menu of three rows: profile, change password and cash transfer details. Each row
 * opens its screen through open, with the slide-left transition.
 */
package isdo.cashlessatm;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

public class SettingActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addContentView(R.layout.activity_setting);
        Title.setText("Setting");
        open(R.id.profile, ProfileActivity.class);
        open(R.id.changepassword, ChangePassword.class);
        open(R.id.cashtransfer, CashTransferDetail.class);
    }

    /**
     * screen is final so the listener can capture it; each call binds one view id to one screen.
     */
    private void open(int id, final Class<?> screen) {
        findViewById(id).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(SettingActivity.this, screen));
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }
        });
    }
}
