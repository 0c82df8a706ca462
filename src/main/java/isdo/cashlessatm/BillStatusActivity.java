/*
 * Shows a transfer's receipt from intent extras: the transaction id, the account number (extra
 * "operator"), the mobile number ("number"), the amount and the status, each after a label; a
 * missing extra appears as "null" after its label.
 */
package isdo.cashlessatm;

import android.os.Bundle;
import android.widget.TextView;

/** The receipt of a bank transfer. */
public class BillStatusActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addContentView(R.layout.activity_bill_status);
        Title.setText("Transaction Status");
        ((TextView) findViewById(R.id.tnxid)).setText("Transaction Id: " + getIntent().getStringExtra("tnxid"));
        ((TextView) findViewById(R.id.operator)).setText("Account No: " + getIntent().getStringExtra("operator"));
        ((TextView) findViewById(R.id.number)).setText("Mobile No: " + getIntent().getStringExtra("number"));
        ((TextView) findViewById(R.id.amount)).setText("Amount: Rs. " + getIntent().getStringExtra("amount"));
        ((TextView) findViewById(R.id.status)).setText("Status: " + getIntent().getStringExtra("status"));
    }
}
