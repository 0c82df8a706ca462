/*
 * Robolectric tests of SDK calls that the app itself never makes. They run against
 * CalnevelAdServer on a fresh activity, with one AdListener that writes every callback into the
 * events list as text: "TYPE message", "status message", "cached TYPE" or "closed". Tests wait on
 * that list to see what happened. They cover a failed validation, a cached full-screen ad and its
 * click, the banner's life cycle, the AdChoice badge, rejected banner settings and the recurrence
 * rule of a calendar event. validated() builds Main and waits until the SDK reports itself enabled
 * before any request is made.
 */
package com.calnevel.assxqx4;

import static isdo.cashlessatm.AppTestSupport.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.adsdk.core.AdConfig.AdType;

import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import isdo.cashlessatm.AppTestSupport;
import stubs.CalnevelAdServer;

/** The calnevel SDK's calls that the app does not make, against its stand-in ad server. */
@RunWith(RobolectricTestRunner.class)
public class CalnevelSdkTest {
    /**
     * CopyOnWriteArrayList, because callbacks arrive on SDK threads while the test thread reads
     * the list inside waitFor.
     */
    final List<String> events = new CopyOnWriteArrayList<>();
    final AdListener listener = new AdListener() {
        public void onError(ErrorType type, String message) { events.add(type + " " + message); }
        public void onStatusError(int status, String message) { events.add(status + " " + message); }
        public void onAdCached(AdType type) { events.add("cached " + type); }
        public void onAdClosed() { events.add("closed"); }
    };
    Activity host;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.standIns();
        CalnevelAdServer.install();
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private Main validated() {
        Main main = new Main(host, listener);
        // Main validates asynchronously, so requests made before isSDKEnabled turns true could be
        // refused.
        waitFor(() -> main.isSDKEnabled(host));
        return main;
    }

    @Test
    public void aFailedValidationBlocksLaterRequests() {
        // Removing AdActivity from the package manager makes validation fail, and the first event
        // is an INTEGRATION error naming the undeclared activity.
        shadowOf(host.getPackageManager()).removeActivity(new ComponentName(host, AdActivity.class));
        Main main = new Main(host, listener);
        waitFor(() -> !events.isEmpty());
        assertTrue(events.get(0), events.get(0).startsWith("INTEGRATION Activity not declared"));
        // After that failure both requests are dropped quietly: no next call time, no banner
        // container with id 70700, and still only the one event.
        main.startInterstitialAd(AdType.interstitial, listener);
        main.start360BannerAd(listener);
        assertEquals(0, main.getNextAdCallTime(host));
        assertNull(host.findViewById(70700));
        assertEquals(1, events.size());
    }

    @Test
    public void aFullScreenAdIsCachedShownClickedAndNotAskedForAgainTooSoon() throws Exception {
        // Caching has to be on so that the interstitial request stores its ad; the ad that comes
        // back is cached as video.
        AdConfig.setCachingEnabled(true);
        Main main = new Main(host, listener);
        main.startInterstitialAd(AdType.interstitial, listener);
        waitFor(() -> events.contains("cached video"));
        // Showing the cached video starts AdActivity with the VAST text in the vast extra, which
        // here uses the VPAID framework, and leaves no video available.
        main.showCachedAd(AdType.video, listener);
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(AdActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getStringExtra("vast").contains("apiFramework='VPAID'"));
        assertFalse(main.isAdAvailable(AdType.video));
        // A second request made right away is refused with an INTEGRATION interstitial error, so
        // the events list holds two entries: the cache event and this error.
        main.startInterstitialAd(AdType.interstitial, listener);
        waitFor(() -> events.size() == 2);
        assertTrue(events.get(1), events.get(1).startsWith("INTEGRATION interstitial"));
        AdActivity ad = Robolectric.buildActivity(AdActivity.class, intent).setup().get();
        // The VPAID WebView is the first child of the first child under the activity's content
        // view.
        WebView vpaid = (WebView) ((ViewGroup) ((ViewGroup) ad.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        Object page = shadowOf(vpaid).getJavascriptInterface("adsdk");
        Method event = page.getClass().getMethod("event", String.class);
        // setAccessible lets reflection call event even when the interface object's class is not
        // public to this package.
        event.setAccessible(true);
        event.invoke(page, "AdClickThru");
        // An AdClickThru event sent from the page is reported to the server, which records
        // p1:click.
        waitFor(() -> CalnevelAdServer.tracked.contains("p1:click"));
    }

    @Test
    public void theBannerComesAndGoes() {
        Main main = validated();
        // The banner goes into a RelativeLayout with id 70700 added to the activity. Its first
        // child is the AdView, which fills in its one child once the ad loads.
        main.start360BannerAd(listener);
        RelativeLayout container = host.findViewById(70700);
        AdView banner = (AdView) container.getChildAt(0);
        waitFor(() -> banner.getChildCount() == 1);
        assertTrue(AdView.isAdShowing());
        // Removing the banner raises the closed event, takes the container out of the activity and
        // resets the static isAdShowing flag.
        main.remove360BannerAd(listener);
        waitFor(() -> events.contains("closed"));
        assertNull(host.findViewById(70700));
        assertFalse(AdView.isAdShowing());
    }

    @Test
    public void theAdChoiceBadgeOpensItsLabelAndThenTheInfoDialog() {
        validated().startInterstitialAd(AdType.video, listener);
        ViewGroup content = host.findViewById(android.R.id.content);
        // The badge is added as the last child of the content view once the ad is showing, so the
        // test waits for that.
        waitFor(() -> content.getChildAt(content.getChildCount() - 1) instanceof AdChoice);
        AdChoice badge = (AdChoice) content.getChildAt(content.getChildCount() - 1);
        // Tapping the badge's first child shows its second child, the label. Tapping the label
        // opens AdInfoDialog and shows the first child again.
        badge.getChildAt(0).performClick();
        assertEquals(View.VISIBLE, badge.getChildAt(1).getVisibility());
        badge.getChildAt(1).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof AdChoice.AdInfoDialog);
        assertEquals(View.VISIBLE, badge.getChildAt(0).getVisibility());
    }

    @Test
    public void aBannerSettingThatIsNotAcceptedFallsBackToTheDefault() {
        // An AdView built with an empty string and a handler without a listener is enough to test
        // the setters.
        AdView view = new AdView(host, "", new AdHandler(new Handler(), null));
        String placement = view.placementType;
        // An unknown placement type leaves the previous value in place. An unknown animation is
        // not taken either, and it is logged as a warning under the CalnevelSdk tag with the
        // rejected value at the end.
        view.setPlacementType("sideways");
        assertEquals(placement, view.placementType);
        view.setBannerAnimation("spin");
        assertNotEquals("spin", view.bannerAnimation);
        assertTrue(ShadowLog.getLogsForTag("CalnevelSdk").stream().anyMatch(l -> l.type == android.util.Log.WARN && l.msg.endsWith("spin")));
        // stopAd ends the view's work before the test finishes.
        view.stopAd();
    }

    @Test
    public void aCalendarEventsRecurrenceRuleListsItsNumbers() throws Exception {
        CalendarEvent.Recurrence rule = new CalendarEvent.Recurrence("{}");
        rule.bysecond = new short[]{30, 45};
        rule.byminute = new short[]{5, 10};
        // Each by-list is written as its numbers joined by commas, for example {30, 45} as 30,45
        // and {5, 10} as 5,10.
        String text = rule.getRrule();
        assertTrue(text.contains("30,45") && text.contains("5,10"));
    }
}
