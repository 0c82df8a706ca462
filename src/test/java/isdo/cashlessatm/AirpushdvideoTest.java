/*
 * Opens the Airpushdvideo screen through the app's menus, takes the calnevel AdActivity intent it
 * starts, and drives that ad's VideoView and controls by hand. setUp resets the backend and
 * installs CalnevelAdServer before each test, so user 1002's wallet starts at 1200 in each one.
 * One test plays the video to its end and sees 5 points credited only after the ad activity is
 * destroyed. The other turns the phone, closes the ad early and sees nothing credited.
 */
package isdo.cashlessatm;

import static isdo.cashlessatm.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.adsdk.vpaid.VpaidLayout;
import com.calnevel.assxqx4.AdActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import stubs.Backend;
import stubs.CalnevelAdServer;

/** "Video ad-3": the calnevel SDK's VAST video, validated, fetched, cached and shown; only watched to its end, it earns. */
@RunWith(RobolectricTestRunner.class)
public class AirpushdvideoTest {
    /**
     * Kept so that each test can read the screen's status after the ad activity it built has been
     * destroyed.
     */
    Airpushdvideo screen;

    @Before
    public void setUp() throws Exception {
        standIns();
        CalnevelAdServer.install();
    }

    private ActivityController<AdActivity> openVideoAd() {
        // Dashboard row 7 leads to the earning hub. Hub row 2, then row 1, then row 2 lead on to
        // Airpushdvideo.
        Dashboard dashboard = login();
        ((ListView) dashboard.findViewById(R.id.listview)).performItemClick(null, 7, 7);
        EarningActivity hub = next(dashboard, EarningActivity.class);
        ((ListView) hub.findViewById(R.id.list)).performItemClick(null, 2, 2);
        ClickandwatchActivity watch = next(hub, ClickandwatchActivity.class);
        ((ListView) watch.findViewById(R.id.list)).performItemClick(null, 1, 1);
        ClickwatchVideoad videos = next(watch, ClickwatchVideoad.class);
        ((ListView) videos.findViewById(R.id.list)).performItemClick(null, 2, 2);
        screen = next(videos, Airpushdvideo.class);
        // The screen starts the ad only after its background work, so the test runs the main
        // looper until a started intent appears.
        waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent intent = shadowOf(screen).getNextStartedActivity();
        assertEquals(AdActivity.class.getName(), intent.getComponent().getClassName());
        // The ad activity is built from the captured intent, as the system would start it.
        return Robolectric.buildActivity(AdActivity.class, intent).setup();
    }

    private static VideoView play(AdActivity ad) {
        // The VpaidLayout is the first child of the content view, and the VideoView is the first
        // child of that layout.
        VpaidLayout layout = (VpaidLayout) ((ViewGroup) ad.findViewById(android.R.id.content)).getChildAt(0);
        VideoView video = (VideoView) layout.getChildAt(0);
        assertEquals("http://calnevel.example/media/v1.mp4", shadowOf(video).getVideoURIString());
        // Robolectric's VideoView does not play, so its prepared listener is called by hand.
        // idleFor(0) then runs whatever that listener posted.
        shadowOf(video).getOnPreparedListener().onPrepared(new MediaPlayer());
        idleFor(0);
        return video;
    }

    @Test
    public void aVideoAdWatchedToItsEndCreditsTheWallet() {
        ActivityController<AdActivity> ad = openVideoAd();
        VideoView video = play(ad.get());
        ad.get().onBackPressed();
        assertFalse("no skipping while it plays", ad.get().isFinishing());
        shadowOf(video).getOnCompletionListener().onCompletion(null);
        // Once the completion listener has run, back finishes the ad.
        ad.get().onBackPressed();
        assertTrue(ad.get().isFinishing());
        // The wallet still holds 1200 here, because the credit comes only after the ad activity is
        // destroyed and the screen reports back.
        assertEquals("1200", Backend.accounts.get("1002").optString("wallet"));
        ad.pause().stop().destroy();
        TextView status = screen.findViewById(R.id.status);
        waitFor(() -> status.getText().toString().equals("5 points added to your wallet"));
        // 1200 plus the 5 points gives 1205.
        assertEquals("1205", Backend.accounts.get("1002").optString("wallet"));
        waitFor(() -> CalnevelAdServer.tracked.contains("v1:impression") && CalnevelAdServer.tracked.contains("v1:complete"));
    }

    @Test
    public void turningThePhoneOrClosingBeforeTheEndEarnsNothing() {
        ActivityController<AdActivity> ad = openVideoAd();
        AdActivity shown = ad.get();
        Configuration turned = new Configuration(shown.getResources().getConfiguration());
        turned.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // The assertSame below holds only if the activity handles the turn itself rather than
        // being recreated.
        ad.configurationChange(turned);
        assertSame("the ad goes on, not again", shown, ad.get());
        VpaidLayout layout = (VpaidLayout) ((ViewGroup) shown.findViewById(android.R.id.content)).getChildAt(0);
        // The layout's last child is tapped as the close control, before the video has finished.
        layout.getChildAt(layout.getChildCount() - 1).performClick();
        idleFor(0);
        assertTrue(shown.isFinishing());
        ad.pause().stop().destroy();
        idleFor(0);
        assertEquals("Watch the whole video to earn", ((TextView) screen.findViewById(R.id.status)).getText().toString());
        // The wallet stays at its seeded 1200.
        assertEquals("1200", Backend.accounts.get("1002").optString("wallet"));
    }
}
