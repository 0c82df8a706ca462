/*
 * Reads the device's advertising ID and limit-ad-tracking flag by binding to a system service and
 * talking to it over raw Binder transactions. getAdvertisingIdInfo checks that the package in
 * GMS_VENDING_PACKAGE_NAME is installed, then binds with an intent for GMS_SERVICE_NAME restricted
 * to GMS_PACKAGE_NAME. It blocks on AdvertisingConnection until the binder arrives.
 * AdvertisingIdProxy wraps that binder and makes both calls, and the service is unbound once they
 * finish or fail. It must run off the main thread, and it returns null when binding is refused.
 */
package rm.com.android.sdk.core;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.concurrent.LinkedBlockingQueue;

public final class AdvertisingIdFetcher {

    /**
     * Immutable result pair returned by getAdvertisingIdInfo.
     */
    public static final class AdvertisingIdInfo {

        private final String advertisingId;
        private final boolean limitAdTracking;

        AdvertisingIdInfo(String advertisingId,
                          boolean limitAdTrackingEnabled) {

            this.advertisingId = advertisingId;
            this.limitAdTracking = limitAdTrackingEnabled;
        }

        public String getAdvertisingId() {
            return advertisingId;
        }

        public boolean isLimitAdTrackingEnabled() {
            return limitAdTracking;
        }
    }

    /*
    *   Config
    * */

    // package whose presence is required before binding
    private static final String GMS_VENDING_PACKAGE_NAME = "com.android.vending";
    // defines which service bind
    private static final String GMS_PACKAGE_NAME = "com.google.android.gms";
    // defines which interface of service use
    private static final String GMS_SERVICE_NAME = "com.google.android.gms.ads.identifier.service.START";

    /**
     * Collects the advertising ID.
     *
     */
    public static AdvertisingIdInfo getAdvertisingIdInfo(Context context)
            throws PackageManager.NameNotFoundException, RemoteException, InterruptedException {

        // Service connection callbacks arrive on the main thread, so blocking there in getBinder
        // would wait for a callback that could never run.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException("Cannot be called from the main thread");
        }

        try {
            // Throws NameNotFoundException when that package is absent; the report is sent and the
            // original exception rethrown, so callers see the checked type declared in the
            // signature.
            context.getPackageManager().getPackageInfo(GMS_VENDING_PACKAGE_NAME, 0);
        } catch (Exception e) {
            new ErrorReport.Builder(new Exception()).setLocation("getAdvertisingIdInfo1").build().report();
            throw e;
        }

        AdvertisingConnection connection = new AdvertisingConnection();

        Intent intent = new Intent(GMS_SERVICE_NAME);
        intent.setPackage(GMS_PACKAGE_NAME);

        // A false result means no connection was made, so the method skips to returning null
        // without unbinding.
        if (context.bindService(intent, connection,
                Context.BIND_AUTO_CREATE)) {
            try {

                // Blocks here until onServiceConnected hands over the binder.
                AdvertisingIdProxy service = new AdvertisingIdProxy(connection.getBinder());

                return new AdvertisingIdInfo(
                        service.getAdvertisingId(),
                        service.isLimitAdTrackingEnabled(true));

            } catch (Exception e) {
                new ErrorReport.Builder(new Exception()).setLocation("getAdvertisingIdInfo2").build().report();
                throw e;
            } finally {
                // Runs whether both transactions succeed or either fails, releasing the binding
                // whenever bindService returned true.
                context.unbindService(connection);
            }
        }

        return null;
    }

    /**
     * Hands the binder from the callback thread to the waiting caller through a one-slot blocking
     * queue. getBinder may be called only once per connection; the bound flag makes a second call
     * throw IllegalStateException.
     */
    private final static class AdvertisingConnection implements ServiceConnection {

        boolean bound = false;
        private final LinkedBlockingQueue<IBinder> binderQueue = new LinkedBlockingQueue<IBinder>(1);

        public IBinder getBinder() throws InterruptedException {
            if (bound) {
                throw new IllegalStateException();
            }

            bound = true;
            return binderQueue.take();
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {

            try {
                binderQueue.put(service);
            } catch (InterruptedException e) {
                new ErrorReport
                        .Builder(new Exception())
                        .setLocation("AdvertisingConnection")
                        .build()
                        .report();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {}
    }

    /**
     * Minimal hand-written Binder client. Each call writes the interface descriptor token, which
     * the remote side checks, then transacts by numeric code. It rethrows any remote exception
     * through readException before reading the payload. Both parcels are recycled in finally, so
     * they return to the pool even when a call throws.
     */
    private final static class AdvertisingIdProxy implements IInterface {

        private IBinder remote;

        public AdvertisingIdProxy(IBinder binder) {
            this.remote = binder;
        }

        public IBinder asBinder() {
            return this.remote;
        }

        public String getAdvertisingId() throws RemoteException {
            String id;
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            try {
                data.writeInterfaceToken("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
                this.remote.transact(1, data, reply, 0);
                reply.readException();
                id = reply.readString();
            } finally {
                reply.recycle();
                data.recycle();
            }

            return id;
        }

        public boolean isLimitAdTrackingEnabled(boolean defaultValue) throws RemoteException {

            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            boolean limitAdTrackingEnabled;

            try {
                data.writeInterfaceToken("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
                // Booleans travel as ints: true is written as 1, and any nonzero reply reads as
                // true, so a reply of 1 gives true and 0 gives false.
                data.writeInt(defaultValue ? 1 : 0);
                this.remote.transact(2, data, reply, 0);
                reply.readException();
                limitAdTrackingEnabled = 0 != reply.readInt();
            } finally {

                reply.recycle();
                data.recycle();
            }

            return limitAdTrackingEnabled;
        }
    }
}
