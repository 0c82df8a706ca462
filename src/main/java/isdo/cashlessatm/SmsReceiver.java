package isdo.cashlessatm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Telephony;
import android.telephony.SmsMessage;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Hands the code of an incoming SMS (its first 4 to 8 digits) to the screen that waits for an OTP. */
public class SmsReceiver extends BroadcastReceiver {
    private static SmsListener mListener;

    public static void bindListener(SmsListener listener) {
        mListener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        for (SmsMessage sms : Telephony.Sms.Intents.getMessagesFromIntent(intent)) {
            Matcher code = Pattern.compile("\\b\\d{4,8}\\b").matcher(sms.getMessageBody());
            if (mListener != null && code.find()) mListener.messageReceived(code.group());
        }
    }
}
