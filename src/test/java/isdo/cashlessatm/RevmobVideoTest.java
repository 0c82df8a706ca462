/*
 * Drives the app from login through the drawer and three nested list screens to the rewarded-video
 * screen. That screen starts the SDK's interstitial, and the test builds the interstitial itself
 * from the captured intent. `play` checks that the video points at a cached file and fires the
 * prepared callback by hand. Each test then either completes the video or backs out early. It
 * checks the status text on the video screen, the wallet in the `Backend` stub and the requests
 * that `RmAdServer` recorded.
 */
package isdo.cashlessatm;

import static isdo.cashlessatm.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowDialog;

import rm.com.android.sdk.RmInterstitial;
import rm.com.android.sdk.ads.fullscreen.RewardedView;
import stubs.Backend;
import stubs.RmAdServer;

/** "Video ad-1": the rm SDK's rewarded video, played in its own screen, credits the wallet once watched. */
@RunWith(RobolectricTestRunner.class)
public class RevmobVideoTest {
    @Before
    public void setUp() throws Exception {
        standIns();
        RmAdServer.install();
        // Gives the app's files directory 1000 blocks in all, 1000 free and 1000 available, so any
        // free-space check on that directory sees room.
        ShadowStatFs.registerStats(RuntimeEnvironment.getApplication().getFilesDir(), 1000, 1000, 1000);
    }

    /** From the app's start to the rewarded video's screen, with the video cached and ready to play. */
    private static RmInterstitial openVideoAd(RevmobVideo[] screen) {
        Dashboard dashboard = login();
        ListView menu = dashboard.findViewById(R.id.listview);
        // Drawer position 7 opens the earning hub; hub item 2, then item 1, then item 0 lead down
        // to the video screen.
        menu.performItemClick(null, 7, 7);
        EarningActivity hub = next(dashboard, EarningActivity.class);
        ((ListView) hub.findViewById(R.id.list)).performItemClick(null, 2, 2);
        ClickandwatchActivity watch = next(hub, ClickandwatchActivity.class);
        ((ListView) watch.findViewById(R.id.list)).performItemClick(null, 1, 1);
        ClickwatchVideoad videos = next(watch, ClickwatchVideoad.class);
        ((ListView) videos.findViewById(R.id.list)).performItemClick(null, 0, 0);
        screen[0] = next(videos, RevmobVideo.class);
        // The video screen starts the interstitial asynchronously, so the test polls with `peek`
        // (which leaves the intent queued) before `getNextStartedActivity` takes it off the queue.
        waitFor(() -> shadowOf(screen[0]).peekNextStartedActivity() != null);
        Intent intent = shadowOf(screen[0]).getNextStartedActivity();
        assertEquals(RmInterstitial.class.getName(), intent.getComponent().getClassName());
        // Robolectric does not launch activities from intents, so the test builds the interstitial
        // with the same intent and drives it through `setup()` to the resumed state.
        return Robolectric.buildActivity(RmInterstitial.class, intent).setup().get();
    }

    private static VideoView play(RmInterstitial ad) {
        // The rewarded view is the first child of the interstitial's content frame, and its
        // `VideoView` is where the SDK set the path.
        VideoView video = ((RewardedView) ((ViewGroup) ad.findViewById(android.R.id.content)).getChildAt(0)).getVideoView();
        // The path must end in "/ads/" plus the SHA-1 hash of the media URL, which shows the
        // player was given the cached copy and not the remote URL.
        assertTrue(shadowOf(video).getVideoPath().endsWith("/ads/" + rm.com.android.sdk.network.HashUtil.sha1(
                "https://android.adserver.example/media/rv-1.mp4")));
        // Robolectric never prepares media itself, so the prepared listener is called with a fresh
        // `MediaPlayer` to start playback.
        shadowOf(video).getOnPreparedListener().onPrepared(new MediaPlayer());
        return video;
    }

    @Test
    public void aWatchedRewardedVideoCreditsTheWallet() {
        // A one-element array lets `openVideoAd` hand back the video screen alongside the
        // interstitial that it returns.
        RevmobVideo[] screen = new RevmobVideo[1];
        RmInterstitial ad = openVideoAd(screen);
        VideoView video = play(ad);
        // Completion is signalled by calling the listener directly; the player argument is null.
        shadowOf(video).getOnCompletionListener().onCompletion(null);
        // Once the video has completed, back closes the ad without asking.
        ad.onBackPressed();
        assertTrue(ad.isFinishing());
        TextView status = screen[0].findViewById(R.id.status);
        waitFor(() -> status.getText().toString().equals("5 points added to your wallet"));
        // The fixture wallet of 1200 plus the 5 reward points gives 1205.
        assertEquals("1205", Backend.accounts.get("1002").optString("wallet"));
        // Each check uses `contains`, so the three requests may arrive in any order.
        waitFor(() -> operations().contains("rewardedVideo fetch") && operations().contains("rewardedVideo adReceived")
                && operations().contains("rewardedVideo videoEvent complete"));
    }

    @Test
    public void closingBeforeTheEndAsksAndEarnsNothing() {
        RevmobVideo[] screen = new RevmobVideo[1];
        RmInterstitial ad = openVideoAd(screen);
        play(ad);
        // Backing out before completion raises a confirmation dialog instead of closing.
        ad.onBackPressed();
        Dialog confirm = ShadowDialog.getLatestDialog();
        ArrayList<View> found = new ArrayList<>();
        confirm.getWindow().getDecorView().findViewsWithText(found, "you will not earn", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, found.size());
        // Cancelling the dialog closes the ad without any reward.
        confirm.cancel();
        waitFor(ad::isFinishing);
        assertEquals("Watch the whole video to earn", ((TextView) screen[0].findViewById(R.id.status)).getText().toString());
        assertEquals("1200", Backend.accounts.get("1002").optString("wallet"));
    }

    /**
     * Builds one "adUnit operation [event]" line per request body the ad server stub received, for
     * example "rewardedVideo videoEvent complete". It holds the list's lock while iterating, so a
     * writer that locks the same list cannot change it mid-loop.
     */
    private static String operations() {
        StringBuilder all = new StringBuilder();
        synchronized (RmAdServer.received) {
            for (JSONObject body : RmAdServer.received) {
                JSONObject route = body.optJSONObject("route");
                all.append(route.optString("adUnit")).append(' ').append(route.optString("operation"))
                        .append(route.has("event") ? " " + route.optString("event") : "").append('\n');
            }
        }
        return all.toString();
    }
}
