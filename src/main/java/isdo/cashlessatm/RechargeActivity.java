/*
 * A recharge menu of six tiles; each tile opens its own recharge screen with the slide-left
 * transition.
 */
package isdo.cashlessatm;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

public class RechargeActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addContentView(R.layout.activity_recharge);
        Title.setText("Recharge");
        // The two arrays are matched by index, so a tile and its screen must sit at the same
        // position. For example, tiles[0], the prepaid tile, opens PrepaidmobileActivity.
        int[] tiles = {R.id.premobile, R.id.postpaid, R.id.dth, R.id.datacard, R.id.broadband, R.id.landline};
        final Class<?>[] screens = {PrepaidmobileActivity.class, PostpaidMobileActivity.class, DTHRechargeActivity.class,
                DataCardRechargeActivity.class, BroadbandActivity.class, LandLineRechargeActivity.class};
        for (int i = 0; i < tiles.length; i++) {
            // The screen is copied into a final local so each listener keeps its own screen rather
            // than reading the loop index later.
            final Class<?> screen = screens[i];
            findViewById(tiles[i]).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startActivity(new Intent(RechargeActivity.this, screen));
                    RechargeActivity.this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                }
            });
        }
    }
}
