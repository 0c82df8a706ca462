package rm.com.android.sdk.core.exception;

/** Why an ad could not be fetched, stored or shown; its text is the message given to the app. */
public class AdSdkException extends Exception {

    public AdSdkException(String message) {
        super(message);
    }

    @Override
    public String toString() {
        return getMessage();
    }
}
