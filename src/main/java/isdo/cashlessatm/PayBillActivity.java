/*
 * Menu screen that shows seven bill and recharge options, each a LinearLayout in the pay bill
 * layout. onCreate puts that layout into the shared base screen, sets the title and finds each
 * option by id. It then attaches a click listener that starts the matching activity with a
 * left-push animation. This screen is not finished, so Back returns to it.
 */
package isdo.cashlessatm;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

public class PayBillActivity extends BaseActivity {
/**
 * Each layout is only a tap target; none is read or changed after its listener is set.
 */
LinearLayout Electicbill,GasBill,Water,Insurance,MTS,RelianceJIO,MTNLMumbai;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title is set after super.onCreate, which sets up the inherited screen that Title
        // belongs to.
        addContentView(R.layout.activity_pay_bill);
        Title.setText("Pay bill");
        // Each id must exist in activity_pay_bill; a null result here would make the matching
        // setOnClickListener below throw.
        Electicbill = findViewById(R.id.eletricbill);
        GasBill = findViewById(R.id.gas);
        Water = findViewById(R.id.water);
        Insurance = findViewById(R.id.insurance);
        MTS  =findViewById(R.id.mts);
        RelianceJIO =findViewById(R.id.jio);
        MTNLMumbai = findViewById(R.id.mtnlmu);

        Water.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // All seven listeners follow the same pattern, and only the target activity class
                // differs.
                Intent intnt = new Intent(PayBillActivity.this, WaterbillActivity.class);
                        startActivity(intnt);
                // overridePendingTransition is called right after startActivity so that the
                // animation applies to this launch.
                PayBillActivity.this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }
        });
        Electicbill.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intnt = new Intent(PayBillActivity.this, ElectricRechargeActivity.class);
                startActivity(intnt);
                PayBillActivity.this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }
        });
        GasBill.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intnt = new Intent(PayBillActivity.this, GasbillingActivity.class);
                startActivity(intnt);
                PayBillActivity.this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }
        });
        Insurance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intnt = new Intent(PayBillActivity.this, InsurancebillActivity.class);
                startActivity(intnt);
                PayBillActivity.this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }
        });
        MTS.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intnt = new Intent(PayBillActivity.this, MTSRechargeActivity.class);
                startActivity(intnt);
                PayBillActivity.this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }
        });
        RelianceJIO.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intnt = new Intent(PayBillActivity.this, JIORechargeActivity.class);
                startActivity(intnt);
                PayBillActivity.this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }
        });
        MTNLMumbai.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intnt = new Intent(PayBillActivity.this, MTNLMubaiActivity.class);
                startActivity(intnt);
                PayBillActivity.this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }
        });
    }
}
