/*
 * Reports whether the device has a connected active network; it says nothing about whether a
 * particular server can be reached.
 */
package isdo.cashlessatm;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class CheckInternetConnnection {
    private final Context context;

    public CheckInternetConnnection(Context context) {
        this.context = context;
    }

    public boolean Checkconnection() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager and the lack of an active network both count as offline.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
