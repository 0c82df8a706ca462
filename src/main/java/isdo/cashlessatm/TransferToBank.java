/*
 * Shows a five-row bank-transfer menu and, when a row is tapped, opens the matching screen with
 * the same slide-in animation pair.
 */
package isdo.cashlessatm;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import isdo.cashlessatm.KYC.EkycActivity;

public class TransferToBank extends BaseActivity {
    ListView list;
    /**
     * Row positions follow this array's order and are matched by index in the click switch, so
     * reordering entries means renumbering the cases.
     */
    String[] option = {"Create Account",
            "Add Beneficiary",
            "Money Transfer",
            "Transaction History", "EKYC"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addContentView(R.layout.activity_transfer_to_bank);
        Title.setText("Transfer To Bank");
        BankoptionAdapter bankoptionAdapter = new BankoptionAdapter(TransferToBank.this, option);
        list = findViewById(R.id.list);
        list.setAdapter(bankoptionAdapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions 0 to 4 match the five labels; "Money Transfer" opens the beneficiary
                // list rather than a transfer form, and any other position does nothing.
                switch (position) {
                    case 0:
                        Intent creat = new Intent(TransferToBank.this, CreatUserAcount.class);
                        startActivity(creat);
                        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                        break;
                    case 1:
                        Intent add = new Intent(TransferToBank.this, AddbeneficiaryActivity.class);
                        startActivity(add);
                        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                        break;
                    case 2:
                        Intent transfer = new Intent(TransferToBank.this, ViewbeneficiaryActivity.class);
                        startActivity(transfer);
                        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);

                        break;
                    case 3:
                        Intent th = new Intent(TransferToBank.this, TransactionHistory.class);
                        startActivity(th);
                        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                        break;
                    case 4:
                        Intent ekyc = new Intent(TransferToBank.this, EkycActivity.class);
                        startActivity(ekyc);
                       overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                        break;
                }
            }
        });


    }
}
