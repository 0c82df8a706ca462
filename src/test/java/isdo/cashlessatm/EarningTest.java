/*
 * Walks the seeded user 1002 through the earning screens and the shop and download grids. Along
 * the way it checks which screen each row starts, the wallet credits, and how both link-rewriting
 * packages treat different links. The shared helpers tap a list row and create the screen it
 * starts (tap), or only read the started class (started). They also wait for a RecyclerView's
 * adapter and open its first card in the in-app browser. setUp resets the backend before each
 * test, so every test starts from a wallet of 1200.
 */
package isdo.cashlessatm;

import static isdo.cashlessatm.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.Spanned;
import android.text.method.MovementMethod;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.norvovo.CuelinkMovementMethod;
import com.norvovo.CuelinkSpan;
import com.norvovo.CuelinkUtil;
import com.norvovo.Norvovo;

import isdo.cashlessatm.cuelink.DownloadApk;
import isdo.cashlessatm.cuelink.NorvovoActivity;
import isdo.cashlessatm.cuelink.WebviewActivity;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.Backend;
import stubs.StandIns;

@RunWith(RobolectricTestRunner.class)
public class EarningTest {
    @Before
    public void setUp() throws Exception {
        standIns();
    }

    /** Taps a list row and creates the screen that it starts. */
    private static <T extends Activity> T tap(Activity from, int row, Class<T> type) {
        ListView list = from.findViewById(R.id.list);
        // Row and id are passed as the same number, and a null view is passed because the listener
        // reads only the position.
        list.performItemClick(null, row, row);
        return next(from, type);
    }

    /**
     * Reads the started class without creating it, so rows that lead outside the app, such as the
     * privinex offers screen, can still be checked.
     */
    private static String started(Activity from, int row) {
        ((ListView) from.findViewById(R.id.list)).performItemClick(null, row, row);
        return shadowOf(from).getNextStartedActivity().getComponent().getClassName();
    }

    private static EarningActivity earningHub(Dashboard dashboard) {
        ListView menu = dashboard.findViewById(R.id.listview);
        // Checking the label first makes a reordered menu fail here rather than open some other
        // screen.
        assertEquals("Ads Criteria", menu.getAdapter().getItem(7));
        menu.performItemClick(null, 7, 7);
        return next(dashboard, EarningActivity.class);
    }

    @Test
    public void theEarningHubOpensItsThreeEntries() {
        EarningActivity hub = earningHub(login());
        SurveyActivity offerwall = tap(hub, 0, SurveyActivity.class);
        assertEquals(PollfishAddActivity.class.getName(), started(offerwall, 0));
        assertEquals("com.privinex.sdk.ui.OffersActivity", started(offerwall, 1));
        tap(hub, 1, VisithereVedio.class);
        tap(hub, 2, ClickandwatchActivity.class);
    }

    @Test
    public void closingTheInterstitialCreditsTheWalletAndTheDashboardShowsIt() {
        Dashboard dashboard = login();
        // Row 0 of the click-and-watch list is the AdMob interstitial.
        AdmobInterstitial ad = tap(tap(earningHub(dashboard), 2, ClickandwatchActivity.class), 0, AdmobInterstitial.class);
        View show = ad.findViewById(R.id.show);
        ad.findViewById(R.id.load).performClick();
        // Show is enabled only after the load finishes on a background thread.
        waitFor(show::isEnabled);
        show.performClick();
        Dialog interstitial = ShadowDialog.getLatestDialog();
        ArrayList<View> close = new ArrayList<>();
        // The interstitial is a Dialog, so its close control is found by its text within the
        // dialog's window.
        interstitial.getWindow().getDecorView().findViewsWithText(close, "Close", View.FIND_VIEWS_WITH_TEXT);
        close.get(0).performClick();
        assertEquals("5 points added to your wallet", dialogText());
        // 1200 plus 5 gives 1205.
        assertEquals("1205", Backend.accounts.get("1002").optString("wallet"));
        // This moves the looper clock on, so the dashboard's delayed wallet refresh runs. The
        // dashboard shows the new sum with a leading space.
        idleFor(1000);
        waitFor(() -> ((TextView) dashboard.findViewById(R.id.text)).getText().toString().equals(" 1205"));
    }

    /** Plays the screen's video ad to its end and returns what the screen then says. */
    private static String watch(VideoAdActivity screen, String network) throws Exception {
        VideoView video = screen.findViewById(R.id.video);
        // The video address is set only after a background fetch.
        waitFor(() -> shadowOf(video).getVideoURIString() != null);
        String url = shadowOf(video).getVideoURIString();
        assertTrue(url, url.startsWith("https://" + network + "/media/"));
        // The body fetched from the address must begin with "mp4", which checks that the address
        // really serves the media.
        assertTrue(StandIns.fetch(url).startsWith("mp4"));
        shadowOf(video).getOnCompletionListener().onCompletion(null);
        TextView status = screen.findViewById(R.id.status);
        // The status starts with "Watch" until a result arrives. Any other text ends the wait, so
        // a failure message is returned instead of the helper timing out.
        waitFor(() -> !status.getText().toString().startsWith("Watch"));
        return status.getText().toString();
    }

    @Test
    public void aWatchedVideoAdCreditsTheWallet() throws Exception {
        EarningActivity hub = earningHub(login());
        ClickwatchVideoad videos = tap(tap(hub, 2, ClickandwatchActivity.class), 1, ClickwatchVideoad.class);
        assertEquals("5 points added to your wallet", watch(tap(videos, 1, Leadboltvideo.class), "leadbolt.example"));
        VisithereVedio visit = tap(hub, 1, VisithereVedio.class);
        assertEquals("5 points added to your wallet", watch(tap(visit, 0, StarAppVideo.class), "startapp.example"));
        // Row 1 is only checked, not opened, so no third credit is made.
        assertEquals(Leadboltvideo.class.getName(), started(visit, 1));
        // Two credits of 5 each on top of 1200 give 1210.
        assertEquals("1210", Backend.accounts.get("1002").optString("wallet"));
    }

    private static RecyclerView grid(Activity screen) {
        RecyclerView grid = screen.findViewById(R.id.recycler_view);
        // The adapter is set only after the list loads in the background.
        waitFor(() -> grid.getAdapter() != null);
        return grid;
    }

    /** Taps the first card of the grid and creates the in-app browser that it opens. */
    private static WebView openFirst(Activity screen) {
        RecyclerView grid = grid(screen);
        // Without a measure and layout, the RecyclerView creates no view holders, and
        // findViewHolderForAdapterPosition would return null.
        grid.measure(0, 0);
        grid.layout(0, 0, 1080, 1920);
        grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.card_view).performClick();
        // The card starts the browser through the application context, so the intent is read from
        // the application's shadow and not from the activity's.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        WebviewActivity browser = Robolectric.buildActivity(WebviewActivity.class, intent).setup().get();
        return browser.findViewById(R.id.webview);
    }

    @Test
    public void shopNowListsTheShopsFiltersThemAndOpensOne() {
        Dashboard dashboard = login();
        // The more button opens the same shop screen as menu row 8. Its intent is only consumed
        // and checked here.
        dashboard.findViewById(R.id.more).performClick();
        next(dashboard, NorvovoActivity.class);
        ((ListView) dashboard.findViewById(R.id.listview)).performItemClick(null, 8, 8);
        NorvovoActivity shop = next(dashboard, NorvovoActivity.class);
        assertEquals(3, grid(shop).getAdapter().getItemCount());
        ((EditText) shop.findViewById(R.id.search)).setText("mart");
        // Of the three shops, only one matches "mart"; the filter runs as the text changes.
        assertEquals(1, grid(shop).getAdapter().getItemCount());
        assertEquals("https://shop.example/grocery", shadowOf(openFirst(shop)).getLastLoadedUrl());
    }

    @Test
    public void aDownloadLinkIsHandedToTheDownloadManager() throws Exception {
        Dashboard dashboard = login();
        dashboard.findViewById(R.id.download).performClick();
        DownloadApk apps = next(dashboard, DownloadApk.class);
        assertEquals(2, grid(apps).getAdapter().getItemCount());
        WebView page = openFirst(apps);
        String url = shadowOf(page).getLastLoadedUrl();
        assertEquals("https://downloads.example/apk/notespad.apk", url);
        assertEquals("PK apk of Notes Pad", StandIns.fetch(url));
        // Calling the DownloadListener plays the WebView's part. The length 19 is the byte count
        // of "PK apk of Notes Pad".
        shadowOf(page).getDownloadListener().onDownloadStart(url, "WebView", "attachment; filename=notespad.apk",
                "application/vnd.android.package-archive", 19);
        DownloadManager downloads = (DownloadManager) page.getContext().getSystemService(Context.DOWNLOAD_SERVICE);
        // Request 0 is the first one enqueued, and it must carry the same address.
        assertEquals(url, shadowOf(shadowOf(downloads).getRequest(0)).getUri().toString());
    }

    @Test
    public void anExpiredSessionGetsNoDownloadList() throws Exception {
        Dashboard dashboard = login();
        // Replacing the stored token means the session the dashboard holds no longer matches the
        // backend's, so the backend rejects the next request.
        Backend.accounts.get("1002").put("token", "another-device");
        dashboard.findViewById(R.id.download).performClick();
        next(dashboard, DownloadApk.class);
        waitFor(() -> "Session expired, log in again".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void linksInATextBecomeAffiliatedButInternalAndNonWebLinksStay() {
        // A bare Activity serves only as a context and as the place where started intents are
        // recorded.
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        Norvovo.initialize(screen.getApplicationContext());
        TextView text = new TextView(screen);
        text.setText(CuelinkSpan.affiliateHrefUrlsFromHtml("<a href=\"https://shop.example/books\">Books</a>", text));
        ((Spanned) text.getText()).getSpans(0, 5, android.text.style.ClickableSpan.class)[0].onClick(text);
        // The rewritten link carries the original address, URL-encoded, in its url parameter.
        assertEquals("https://linksredirect.com/?pub_id=YOUR_NORVOVO_PUBLISHER_ID&subid=cua_YOUR_NORVOVO_PUBLISHER_ID"
                + "&source=android&url=https%3A%2F%2Fshop.example%2Fbooks", shadowOf(screen).getNextStartedActivity().getDataString());
        assertEquals("https://payserver.example/apisevices1/TNC.php",
                CuelinkUtil.getAffiliatedUrl("https://payserver.example/apisevices1/TNC.php", "home"));
        // Non-web links such as tel: come back unchanged.
        assertEquals("tel:9800000001", isdo.cashlessatm.cuelink.aa.CuelinkUtil.getAffiliatedUrl("tel:9800000001", null));
        isdo.cashlessatm.cuelink.aa.Norvovo.initialize(screen.getApplicationContext());
        String search = isdo.cashlessatm.cuelink.aa.CuelinkUtil.getAffiliatedUrl("https://shop.example/find?q=pen&page=2", null);
        // Decoding the url parameter gives the whole original address back, including its own q
        // and page parameters. This shows that its & and = were encoded.
        assertEquals("https://shop.example/find?q=pen&page=2", Uri.parse(search).getQueryParameter("url"));
        // a tapped phone link with no listener is dialled, through either movement method
        text.setText(CuelinkUtil.fromHtml("<a href=\"tel:9800000001\">Call</a>"));
        // Both movement methods are tried on the same text in turn.
        for (MovementMethod method : new MovementMethod[]{CuelinkMovementMethod.getInstance(screen),
                isdo.cashlessatm.cuelink.aa.CuelinkMovementMethod.getInstance(screen)}) {
            text.setMovementMethod(method);
            text.measure(0, 0);
            // The text needs a layout so that the touch at (2, 2) maps to a character offset, here
            // the start of "Call".
            text.layout(0, 0, text.getMeasuredWidth(), text.getMeasuredHeight());
            method.onTouchEvent(text, (Spannable) text.getText(), MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 2, 2, 0));
            // Each check consumes one started intent, so the second pass sees only the intent
            // started by the second method.
            assertEquals("tel:9800000001", shadowOf(screen).getNextStartedActivity().getDataString());
        }
    }
}
