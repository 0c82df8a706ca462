/*
 * Drives the rm ad SDK's public Rm calls end to end under Robolectric, with RmAdServer recording
 * each request the SDK sends so tests can check its contents. Every test starts from setUp's fresh
 * activity and a completed Rm.init. cache() blocks until a cache listener answers. The shared
 * listener appends each show callback to said, so the order of displayed, clicked, dismissed and
 * failed can be asserted as one string. request() searches the recorded requests, browsed() waits
 * for the view intent a click starts, and forgetInit returns the SDK to its state before init.
 */
package rm.com.android.sdk;

import static isdo.cashlessatm.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.mockito.Mockito.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.Arrays;
import java.util.GregorianCalendar;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.MockedStatic;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowWebView;

import rm.com.android.sdk.ads.banner.RMBannerView;
import rm.com.android.sdk.ads.nativeAd.RMNativeAdObject;
import rm.com.android.sdk.ads.nativeAd.RMNativeViewStandard;
import rm.com.android.sdk.banner.click.ClickWebView;
import rm.com.android.sdk.core.ActionDialog;
import rm.com.android.sdk.core.AdManager;
import rm.com.android.sdk.imagecache.ImageDownloader;
import stubs.RmAdServer;

/** The rm ad SDK's public calls, against its ad server stand-in, as the README's example makes them. */
@RunWith(RobolectricTestRunner.class)
public class RmTest {
    private Activity activity;
    /** What the callbacks said, in order. */
    private final StringBuilder said = new StringBuilder();

    @Before
    public void setUp() throws Exception {
        standIns();
        RmAdServer.install();
        // Registers 1000 total, free and available blocks for the app's files directory, so StatFs
        // queries on that directory report free space.
        ShadowStatFs.registerStats(RuntimeEnvironment.getApplication().getFilesDir(), 1000, 1000, 1000);
        // setup() takes the activity through create, start and resume, so it can host views and
        // start intents.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The same id is expected back as route.mediaId in
        // theUsersTargetingGoesWithTheNextRequest.
        Rm.init(activity, "5a6b7c8d9e0f1a2b3c4d5e6f");
    }

    /**
     * Every callback appends one word and a space, so a full show reads "displayed clicked
     * dismissed " with a trailing space, and failures carry their message after "failed:".
     */
    private final RmListener.Show listener = new RmListener.Show() {
        public void onRmAdFailed(String message) { said.append("failed:").append(message).append(' '); }
        public void onRmAdDisplayed() { said.append("displayed "); }
        public void onRmAdClicked() { said.append("clicked "); }
        public void onRmAdDismissed() { said.append("dismissed "); }
    };

    /**
     * Returns "received" or the not-received message. The one-slot array lets the anonymous
     * listener hand its answer back to this method.
     */
    private String cache(Rm.AdUnit unit, Rm.Native type, String placement) {
        String[] result = new String[1];
        RmListener.Cache cacheListener = new RmListener.Cache() {
            public void onRmAdReceived() { result[0] = "received"; }
            public void onRmAdNotReceived(String message) {
                // A not-received callback off the main thread yields a fixed text instead of its
                // message, so any test expecting the message then fails.
                result[0] = Looper.myLooper() == Looper.getMainLooper() ? message : "off the main thread";
            }
        };
        // A null type picks the plain cache call; for native ads `unit` is ignored and only the
        // type, with 320 and 50 as given, reaches cacheNative.
        if (type == null) Rm.cache(unit, placement, cacheListener);
        else Rm.cacheNative(type, placement, 320, 50, cacheListener);
        // Blocks until either callback has filled the slot.
        waitFor(() -> result[0] != null);
        return result[0];
    }

    /** Puts the SDK back to before Rm.init. */
    private static void forgetInit() throws Exception {
        // The static field must be named exactly "instance", or getDeclaredField throws
        // NoSuchFieldException and every test using this fails.
        java.lang.reflect.Field instance = AdManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // A static field takes null as its target; clearing it makes later Rm calls answer with
        // the init message, as cachingBeforeInitFailsWithTheInitMessage checks.
        instance.set(null, null);
    }

    /** The last request that the ad server got for the placement with the operation. */
    private static JSONObject request(String placement, String operation) {
        // Holds the list's lock while scanning, so additions made under the same lock cannot
        // interleave with the scan.
        synchronized (RmAdServer.received) {
            // Scans newest first, so the latest match wins; for example, caching several units
            // under "each" records several fetches, and the last one is returned.
            for (int i = RmAdServer.received.size() - 1; i >= 0; i--) {
                // Each recorded request must carry a route object, or the optString calls below
                // fail.
                JSONObject route = RmAdServer.received.get(i).optJSONObject("route");
                if (placement.equals(route.optString("placementId")) && operation.equals(route.optString("operation"))) {
                    return RmAdServer.received.get(i);
                }
            }
        }
        // null means no matching request yet, which the waitFor conditions in the tests poll for.
        return null;
    }

    /** Waits for the browser that a tracked click opens, and returns its address. */
    private static String browsed(Activity from) {
        // The intent may be started after the click call returns. peek leaves it queued, so
        // getNext below can still take it.
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        return intent.getDataString();
    }

    private RmInterstitial show(String placement) {
        assertEquals("received", cache(Rm.AdUnit.INTERSTITIAL, null, placement));
        Rm.show(activity, Rm.AdUnit.INTERSTITIAL, placement, listener);
        // Robolectric only records the intent Rm.show starts, so the interstitial activity is
        // built from that intent here.
        RmInterstitial screen = Robolectric.buildActivity(RmInterstitial.class, shadowOf(activity).getNextStartedActivity())
                .setup().get();
        // After this, said holds "displayed ", which the callers' expected strings begin with.
        waitFor(() -> said.toString().contains("displayed"));
        return screen;
    }

    private static View content(Activity screen) {
        // The first child of the content frame is the root view the screen set.
        return ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
    }

    @Test
    public void theUsersTargetingGoesWithTheNextRequest() throws Exception {
        Rm.setUserId("cust-42");
        // GregorianCalendar months count from zero, so 4 is May, which gives the expected
        // "1990-05-17".
        Rm.setBirthday(new GregorianCalendar(1990, 4, 17));
        Rm.setGender(Rm.RMUserGender.FEMALE);
        Rm.setKeywords(Arrays.asList("bikes", "games"));
        Rm.setUserData("plan=gold");
        assertEquals("received", cache(Rm.AdUnit.LINK, null, "targeted"));
        JSONObject fetch = request("targeted", "fetch");
        // Comparing the whole string also fixes the order in which the SDK inserts the keys, since
        // Android's JSONObject keeps insertion order.
        assertEquals("{\"userId\":\"cust-42\",\"userData\":\"plan=gold\",\"birthday\":\"1990-05-17\",\"gender\":\"female\","
                + "\"keywords\":[\"bikes\",\"games\"]}", fetch.getJSONObject("social").toString());
        assertEquals("5a6b7c8d9e0f1a2b3c4d5e6f", fetch.getJSONObject("route").getString("mediaId"));
        assertEquals("Cashless ATM", fetch.getJSONObject("app").getString("app_name"));
    }

    @Test
    public void eachUnitCachesAndIsThenLoaded() {
        for (Rm.AdUnit unit : new Rm.AdUnit[]{Rm.AdUnit.BANNER, Rm.AdUnit.INTERSTITIAL, Rm.AdUnit.REWARDED_VIDEO, Rm.AdUnit.LINK}) {
            // The unit's name is the assertion message, so a failure shows which unit did not
            // cache.
            assertEquals(unit.toString(), "received", cache(unit, null, "each"));
        }
        assertEquals("received", cache(Rm.AdUnit.NATIVE, Rm.Native.NATIVE_AD_CUSTOM, "each"));
        assertEquals("received", cache(Rm.AdUnit.NATIVE, Rm.Native.NATIVE_AD_STANDARD, "each"));
        assertTrue(Rm.isBannerLoaded("each") && Rm.isInterstitialLoaded("each") && Rm.isRewardedVideoLoaded("each")
                && Rm.isLinkLoaded("each") && Rm.isNativeCustomLoaded("each") && Rm.isNativeStandardLoaded("each"));
        // Loaded state is kept per placement, and "other" was never cached.
        assertFalse(Rm.isBannerLoaded("other"));
    }

    @Test
    public void anImageInterstitialShowsItsImageAndATapIsATrackedClick() {
        RmInterstitial screen = show("sale");
        // The image is the first child of the screen's root view.
        ImageView image = (ImageView) ((ViewGroup) content(screen)).getChildAt(0);
        assertNotNull(image.getDrawable());
        image.performClick();
        assertEquals("https://advertiser.example/landing?campaign=c-img-1", browsed(screen));
        // Impression and click reach the server as separate requests that can arrive after the
        // browser intent, so both are awaited.
        waitFor(() -> request("sale", "impression") != null && request("sale", "click") != null);
        // The back press is what produces "dismissed" after "clicked".
        screen.onBackPressed();
        assertEquals("displayed clicked dismissed ", said.toString());
    }

    @Test
    public void anHtmlInterstitialLoadsInTheMraidViewAndClosesFromThePage() {
        RmInterstitial screen = show("html");
        WebView mraid = (WebView) ((ViewGroup) content(screen)).getChildAt(0);
        ShadowWebView.LoadDataWithBaseURL page = shadowOf(mraid).getLastLoadDataWithBaseURL();
        assertTrue(page.data.contains("<script src=\"https://s3.amazonaws.com/test-localhost2/mraid.js\">"));
        assertTrue(page.data.contains("Big summer sale"));
        // Calls the client directly with the close URL, as the page would, without any tap.
        shadowOf(mraid).getWebViewClient().shouldOverrideUrlLoading(mraid, "mraid://close");
        assertTrue(screen.isFinishing());
        assertEquals("displayed dismissed ", said.toString());
    }

    /** Caches and shows the video interstitial, and plays its video to the end. */
    private RmInterstitial videoPlayedToItsEnd() {
        assertEquals("received", cache(Rm.AdUnit.INTERSTITIAL, null, "video"));
        Rm.show(activity, Rm.AdUnit.INTERSTITIAL, "video", listener);
        RmInterstitial screen = Robolectric.buildActivity(RmInterstitial.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        android.widget.VideoView video = ((rm.com.android.sdk.ads.fullscreen.VideoAdView) content(screen)).getVideoView();
        // Robolectric's VideoView does not play anything, so the prepared and completion listeners
        // are fired by hand through the shadow.
        shadowOf(video).getOnPreparedListener().onPrepared(new android.media.MediaPlayer());
        // The completion listener gets a null player, so the SDK's handler must not use that
        // argument.
        shadowOf(video).getOnCompletionListener().onCompletion(null);
        return screen;
    }

    @Test
    public void aVideoInterstitialPlaysAndClosesAfterItsEnd() throws Exception {
        RmInterstitial screen = videoPlayedToItsEnd();
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
        assertEquals("displayed dismissed ", said.toString());
    }

    @Test
    public void bannersShowAnImageOrHtmlAndATapIsATrackedClick() {
        assertEquals("received", cache(Rm.AdUnit.BANNER, null, "top"));
        assertEquals("received", cache(Rm.AdUnit.BANNER, null, "html"));
        FrameLayout frame = new FrameLayout(activity);
        activity.setContentView(frame);
        RMBannerView image = Rm.get(activity, Rm.AdUnit.BANNER, "top", listener);
        RMBannerView html = Rm.get(activity, Rm.AdUnit.BANNER, "html", listener);
        frame.addView(image);
        frame.addView(html);
        // Requires exactly one "displayed" per banner; the equality also fails if any other
        // callback arrives first.
        waitFor(() -> said.toString().equals("displayed displayed "));
        assertTrue(shadowOf((WebView) html.getChildAt(0)).getLastLoadDataWithBaseURL().data.contains("Shop now"));
        image.getChildAt(0).performClick();
        assertEquals("https://advertiser.example/landing?campaign=c-ban-1", browsed(activity));
    }

    @Test
    public void aCustomNativeAdIsDrawnByTheAppAndAStandardOneIsAView() {
        assertEquals("received", cache(Rm.AdUnit.NATIVE, Rm.Native.NATIVE_AD_CUSTOM, "feed"));
        RMNativeAdObject ad = Rm.getNative(activity, Rm.Native.NATIVE_AD_CUSTOM, "feed", listener);
        // Joining the getters with "|" compares every field in one assertion; 2.0 and 4.5 show the
        // number getters' string form.
        assertEquals("City bikes|Rent a bike in one tap.|Install|2.0|4.5|1250|https://android.adserver.example/media/bikes-icon.png",
                ad.getTitle() + "|" + ad.getDescription() + "|" + ad.getCallToAction() + "|" + ad.getPrice() + "|"
                        + ad.getRatingStars() + "|" + ad.getRatingUsers() + "|" + ad.getIconImageUrl());
        ad.reportImpression(activity);
        ad.reportClick(activity);
        // Only the prefix of the landing address is checked.
        assertTrue(browsed(activity).startsWith("https://advertiser.example/landing?campaign=fetch-"));
        waitFor(() -> request("feed", "impression") != null);

        assertEquals("received", cache(Rm.AdUnit.NATIVE, Rm.Native.NATIVE_AD_STANDARD, "strip"));
        RMNativeViewStandard view = Rm.getNative(activity, Rm.Native.NATIVE_AD_STANDARD, "strip", listener);
        activity.setContentView(view);
        // "displayed clicked" comes from the custom ad's two report calls, and the last
        // "displayed" from the standard view once it is set as content.
        waitFor(() -> said.toString().equals("displayed clicked displayed "));
        assertTrue(shadowOf((WebView) view.getChildAt(0)).getLastLoadDataWithBaseURL().data.contains("City bikes"));
    }

    @Test
    public void aLinkOpensInTheBrowserOrInTheSdksWebView() {
        assertEquals("received", cache(Rm.AdUnit.LINK, null, "promo"));
        // Each openLink passes the listener's click method, which accounts for the two "clicked"
        // words at the end.
        Rm.openLink(activity, "promo", listener::onRmAdClicked);
        assertTrue(browsed(activity).startsWith("https://advertiser.example/landing?campaign=fetch-"));
        assertEquals("received", cache(Rm.AdUnit.LINK, null, "webview"));
        Rm.openLink(activity, "webview", listener::onRmAdClicked);
        ViewGroup root = activity.findViewById(android.R.id.content);
        // The plain activity starts with an empty content frame, so one child means the SDK added
        // its web view container.
        waitFor(() -> root.getChildCount() == 1);
        WebView page = (WebView) ((ViewGroup) root.getChildAt(0)).getChildAt(0);
        assertTrue(shadowOf(page).getLastLoadedUrl().startsWith("https://advertiser.example/landing?campaign=fetch-"));
        assertEquals("clicked clicked ", said.toString());
    }

    @Test
    public void cachingBeforeInitFailsWithTheInitMessage() throws Exception {
        forgetInit();
        // The failure comes through onRmAdNotReceived on the main thread; cache() would otherwise
        // return "off the main thread".
        assertEquals("You must call 'rm.init(String appId)' before other rm methods", cache(Rm.AdUnit.BANNER, null, "early"));
    }

    @Test
    public void anAppThatIsNotDebuggableKeepsItsAdPagesFromTheDebugger() {
        // CALLS_REAL_METHODS keeps WebView's static methods working while recording calls. Closing
        // the try block ends the static mock, so other tests see the real class.
        try (MockedStatic<WebView> web = mockStatic(WebView.class, CALLS_REAL_METHODS)) {
            show("html");
            web.verify(() -> WebView.setWebContentsDebuggingEnabled(true), never());
        }
    }

    @Test
    public void anMraidCommandWithoutAHostIsAnsweredWithAnError() {
        RmInterstitial screen = show("html");
        WebView mraid = (WebView) ((ViewGroup) content(screen)).getChildAt(0);
        // true means the client consumed the URL instead of letting the WebView load it.
        assertTrue(shadowOf(mraid).getWebViewClient().shouldOverrideUrlLoading(mraid, "mraid://use_custom_close"));
        // The SDK answers the page by loading a javascript URL that fires the MRAID error event.
        assertEquals("javascript:mraid._fire('error','MRAID command unknown','');", shadowOf(mraid).getLastLoadedUrl());
    }

    @Test
    public void aVideoPreparedAgainAfterItsEndClosesWithoutPlayingAgain() {
        RmInterstitial screen = videoPlayedToItsEnd();
        android.widget.VideoView video = ((rm.com.android.sdk.ads.fullscreen.VideoAdView) content(screen)).getVideoView();
        // A second prepare after the end closes the screen; said stays unchanged, so nothing is
        // shown or dismissed twice.
        shadowOf(video).getOnPreparedListener().onPrepared(new android.media.MediaPlayer());
        assertTrue(screen.isFinishing());
        assertEquals("displayed dismissed ", said.toString());
    }

    @Test
    public void showingOrGettingAnAdThatIsNotLoadedFailsWithTheReason() throws Exception {
        forgetInit();
        // Before init, show fails with the init message; after re-init the same show and the get
        // below each fail with the not-loaded message, three failures in order.
        Rm.show(activity, Rm.AdUnit.INTERSTITIAL, "none", listener);
        Rm.init(activity, "5a6b7c8d9e0f1a2b3c4d5e6f");
        Rm.show(activity, Rm.AdUnit.INTERSTITIAL, "none", listener);
        // get answers a placement that is not loaded with null as well as the failure callback.
        assertNull(Rm.get(activity, Rm.AdUnit.BANNER, "none", listener));
        String notLoaded = "failed:No ad is loaded for this placement id: cache one first ";
        assertEquals("failed:You must call 'rm.init(String appId)' before other rm methods " + notLoaded + notLoaded, said.toString());
    }

    @Test
    public void aDialogBuiltFromTheContextAloneShows() {
        // Only the activity is passed as the context.
        ActionDialog dialog = new ActionDialog(activity);
        dialog.show();
        assertTrue(dialog.isShowing());
    }

    @Test
    public void theClickViewFallsBackToThePlayPageAndClosesOnlyWhenItsOwnPageFails() {
        // With activity checking on, Robolectric throws ActivityNotFoundException for intents no
        // activity resolves, so the market intent below cannot open.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        int[] closed = new int[1];
        ClickWebView view = new ClickWebView(activity, "promo", "https://advertiser.example/landing", () -> closed[0]++, Rm.AdUnit.LINK);
        activity.setContentView(view);
        WebView page = (WebView) view.getChildAt(0);
        WebViewClient client = shadowOf(page).getWebViewClient();
        assertTrue(client.shouldOverrideUrlLoading(page, "market://details?id=com.example.game"));
        assertEquals("http://play.google.com/store/apps/details?id=com.example.game&id=com.example.game", shadowOf(page).getLastLoadedUrl());

        // The icon mock answers isForMainFrame with Mockito's default false, so its errors count
        // as subresource errors.
        WebResourceRequest icon = mock(WebResourceRequest.class), landing = mock(WebResourceRequest.class);
        when(landing.isForMainFrame()).thenReturn(true);
        when(landing.getUrl()).thenReturn(android.net.Uri.parse("https://advertiser.example/landing"));
        WebResourceError error = mock(WebResourceError.class);
        when(error.getDescription()).thenReturn("net::ERR_CONNECTION_RESET");
        client.onReceivedHttpError(page, icon, new WebResourceResponse("image/png", null, 404, "Not Found", null, null));
        client.onReceivedError(page, icon, error);
        // HTTP and network errors for a subresource leave the view open.
        assertEquals(0, closed[0]);
        client.onReceivedError(page, landing, error);
        // A main-frame error for the view's own page runs the close callback once and removes the
        // view from its parent.
        assertEquals(1, closed[0]);
        assertNull(view.getParent());
    }

    @Test
    public void aNativeAdTakesANumberTitleACentsPriceAndACountInText() {
        assertEquals("received", cache(Rm.AdUnit.NATIVE, Rm.Native.NATIVE_AD_CUSTOM, "deals"));
        // A null listener is passed, so getNative must work without one.
        RMNativeAdObject ad = Rm.getNative(activity, Rm.Native.NATIVE_AD_CUSTOM, "deals", null);
        assertEquals("2048|1.99|870", ad.getTitle() + "|" + ad.getPrice() + "|" + ad.getRatingUsers());
    }

    @Test
    public void aDroppedDownloadCachesNothingAndSaysSoOnTheMainThread() {
        // The failed download is reported through onRmAdNotReceived on the main thread, and the
        // placement stays unloaded.
        assertEquals("Failed to download image from url", cache(Rm.AdUnit.REWARDED_VIDEO, null, "dropped"));
        assertFalse(Rm.isRewardedVideoLoaded("dropped"));
        String url = "https://android.adserver.example/media/dropped.mp4";
        assertNull(new ImageDownloader(activity).getCachedPath(url));
        String[] page = new String[1];
        new ImageDownloader.PageDownloadTask(url, result -> page[0] = result).execute();
        waitFor(() -> page[0] != null);
        // For the dropped URL the page task hands back an empty string rather than null, which is
        // what lets the wait end.
        assertEquals("", page[0]);
    }
}
