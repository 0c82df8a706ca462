/*
 * Turns each incoming FCM data message into a system notification: the payload's title, body and
 * image values fill it, and the image is fetched as a bitmap unless it equals one fixed address.
 * Tapping the notification opens NotificationActivity. On Android O and later the fcm channel is
 * created before posting, matching the channel id given to the builder.
 */
package isdo.cashlessatm;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.StrictMode;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class FcmMessagingService extends FirebaseMessagingService {


    Bitmap bitmap,myBitmap;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        // Values come only from the data map, so a message without one of these keys yields null
        // for it.
        String Title = remoteMessage.getData().get("title");
        String Message = remoteMessage.getData().get("body");
        String Image = remoteMessage.getData().get("image");

        // Reset first, so a skipped download leaves no picture from an earlier message in this
        // shared field.
        bitmap = null;
        if(!Image.equalsIgnoreCase("http://payments.example/Admin/NIMAGE/")) {
            bitmap = getBitmapfromUrl(Image);
        }
        Intent intent = new Intent(this, NotificationActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

       // Request code 0 with FLAG_ONE_SHOT means the pending intent can be used only once.
       PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent,
                PendingIntent.FLAG_ONE_SHOT);

        Uri defaultSoundUri= RingtoneManager. getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, "fcm")
                .setSmallIcon(R.drawable.nicon)
                .setContentTitle(Title)
                .setContentText(Message)
                .setStyle(new NotificationCompat.BigPictureStyle().bigPicture(bitmap))
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager = (NotificationManager) getSystemService(this.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) notificationManager.createNotificationChannel(new NotificationChannel("fcm", "Notifications", NotificationManager.IMPORTANCE_DEFAULT));
        // The fixed id 0 makes each new message replace the notification already shown.
        notificationManager.notify(0, notificationBuilder.build());

    }


    public Bitmap getBitmapfromUrl(String imageUrl) {


        // Permits network access on the calling thread, so StrictMode does not block the download
        // below.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        myBitmap = null;
        try {
            URL url = new URL(imageUrl);
            // Returns null when the download throws IOException or the data cannot be decoded as
            // an image.
            myBitmap = BitmapFactory.decodeStream((InputStream) url.getContent());
        } catch (IOException e) {
            Log.e("error", e.getMessage());
        }

        return myBitmap;
    }




}
