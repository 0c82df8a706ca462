/*
 * Robolectric tests of VpaidLayout. setUp installs CalnevelAdServer, parses the VAST document it
 * serves and builds a layout whose finish closure sets done. The tests drive the video view's
 * prepared and completion listeners by hand, advance the main looper with idleFor, and then check
 * view visibility, canClose, eventFlags and the events the server tracked.
 */
package com.adsdk.vpaid;

import static isdo.cashlessatm.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.CalnevelAdServer;
import stubs.StandIns;

/** The VPAID layout's icon, close button, loading view and end card, as VpaidLayout runs them through its closures. */
@RunWith(RobolectricTestRunner.class)
public class VpaidLayoutTest {
    Activity host;
    VpaidLayout layout;
    boolean done;

    @Before
    public void setUp() throws Exception {
        standIns();
        CalnevelAdServer.install();
        host = Robolectric.buildActivity(Activity.class).setup().get();
        XmlParser vast = new XmlParser(StandIns.fetch("http://calnevel.example/vast/"));
        // The closure only flips done, so tests can wait on that field to see that the ad has
        // ended.
        layout = new VpaidLayout(host, vast, vast.mediaUrl, () -> done = true);
        host.setContentView(layout);
    }

    @Test
    public void theIconShowsAtItsOffsetAndItsClickEndsTheAd() {
        // The icon loads asynchronously, so the test waits until it has both loaded and received a
        // duration before reading the timing fields.
        waitFor(() -> layout.iconLoaded && layout.iconDuration > 0);
        assertEquals(2, layout.iconOffset);
        assertEquals(10000, layout.iconDuration);
        // Before the video is prepared the ad can still be closed. Once it is prepared, a
        // non-skippable video removes that option.
        assertTrue(layout.canClose());
        shadowOf(layout.videoView).getOnPreparedListener().onPrepared(null);
        idleFor(0);
        assertEquals(View.GONE, layout.loadingView.getVisibility());
        assertFalse("a non-skippable video has no close button", layout.canClose());
        assertEquals(View.GONE, layout.iconView.getVisibility());
        // An icon offset of 2 is reached after 2000 ms of idling, which matches an offset counted
        // in seconds. The icon stays hidden until then.
        idleFor(2000);
        assertEquals(View.VISIBLE, layout.iconView.getVisibility());
        layout.iconView.performClick();
        // The icon click both ends the ad and is tracked by the server as v1:iconClick, and it
        // starts a view intent for the icon's landing page.
        waitFor(() -> done && CalnevelAdServer.tracked.contains("v1:iconClick"));
        Intent open = shadowOf(host).getNextStartedActivity();
        assertEquals("http://calnevel.example/landing/v1", open.getDataString());
        assertEquals(1, layout.eventFlags.get("iconClick"));
    }

    @Test
    public void theEndCardKeepsValuesAndClosesTheAd() {
        shadowOf(layout.videoView).getOnPreparedListener().onPrepared(null);
        // Completion brings up the end card, which is then found by scanning the layout's children
        // for an EndcardWebView.
        shadowOf(layout.videoView).getOnCompletionListener().onCompletion(null);
        VpaidLayout.EndcardWebView card = null;
        for (int i = 0; i < layout.getChildCount(); i++) {
            if (layout.getChildAt(i) instanceof VpaidLayout.EndcardWebView) card = (VpaidLayout.EndcardWebView) layout.getChildAt(i);
        }
        assertTrue(layout.canClose());
        VpaidLayout.EndcardWebView.Bridge page = (VpaidLayout.EndcardWebView.Bridge) shadowOf(card).getJavascriptInterface("adsdk");
        page.setValue("level", "3");
        idleFor(0);
        // Robolectric does not run page scripts, so after each bridge call the test completes the
        // last evaluateJavascript callback itself before checking the vpaid preferences.
        shadowOf(card).getLastEvaluatedJavascriptCallback().onReceiveValue(null);
        assertEquals("3", host.getSharedPreferences("vpaid", 0).getString("level", null));
        page.removeValue("level");
        idleFor(0);
        shadowOf(card).getLastEvaluatedJavascriptCallback().onReceiveValue(null);
        assertFalse(host.getSharedPreferences("vpaid", 0).contains("level"));
        page.close();
        idleFor(0);
        // Closing from the page removes the card from its parent and runs the finish closure.
        assertNull(card.getParent());
        assertTrue(done);
        assertEquals(2, layout.eventFlags.size());
    }
}
