/*
 * Callback that receives a tapped link's URL and a Context to open it with.
 */
package isdo.cashlessatm.cuelink.aa;

import android.content.Context;

public interface CuelinkListener {
    void openUrl(String url, Context context);
}
