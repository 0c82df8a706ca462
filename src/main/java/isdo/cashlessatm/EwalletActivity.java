/*
 * Shows the e-wallet screen by inflating activity_ewallet and setting the title to E-Wallet.
 */
package isdo.cashlessatm;

import android.os.Bundle;

public class EwalletActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addContentView(R.layout.activity_ewallet);
        Title.setText("E-Wallet");
    }
}
