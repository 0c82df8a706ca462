/*
 * The callback through which SmsReceiver passes on the code it found in an incoming SMS.
 */
package isdo.cashlessatm;

public interface SmsListener {
    void messageReceived(String messageText);
}
