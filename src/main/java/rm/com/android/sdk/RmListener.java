/*
 * Groups the callbacks an app implements. Show adds dismissal to Get's failure, display and click
 * events, and ShowRewardedVideo adds completion on top of Show.
 */
package rm.com.android.sdk;

/** The callbacks the SDK makes to the app. */
public interface RmListener {

    interface Get {
        void onRmAdFailed(String message);

        void onRmAdDisplayed();

        void onRmAdClicked();
    }

    interface Show extends Get {
        void onRmAdDismissed();
    }

    interface ShowRewardedVideo extends Show {
        void onRmRewardedVideoCompleted();
    }

    interface Cache {
        void onRmAdReceived();

        void onRmAdNotReceived(String message);
    }

    interface Open {
        void onRmAdClicked();
    }
}
