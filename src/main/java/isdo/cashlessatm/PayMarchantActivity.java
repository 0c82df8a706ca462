/*
 * Shows the merchant payment layout inside the shared base screen and sets its title to "Pay
 * Merchant", with no further behaviour.
 */
package isdo.cashlessatm;

import android.os.Bundle;

public class PayMarchantActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addContentView(R.layout.activity_pay_marchant);
        Title.setText("Pay Merchant");
    }
}
