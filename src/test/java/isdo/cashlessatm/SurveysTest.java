/*
 * Tests the survey flow from login: drawer item 7, hub item 0 and offerwall item 0 reach
 * `PollfishAddActivity`. `page` waits until the overlay's WebView has loaded the survey HTML, then
 * returns the object registered as the page's "Native" interface. The tests call that object's
 * methods as the page's script would, so each survey event is triggered directly. They then check
 * the toast named after each callback, the visibility of the overlay's two children (WebView at 0,
 * indicator at 1) and the wallet and verify fields in `Backend`.
 */
package isdo.cashlessatm;

import static isdo.cashlessatm.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.pollfish.layouts.SurveyLayout;
import com.pollfish.util.layout.LayoutHelper;

import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import stubs.Backend;

/** The survey (issue 8), from the app's start: drawer "Ads Criteria" -> "Offerwall " -> "Survey". */
@RunWith(RobolectricTestRunner.class)
public class SurveysTest {
    @Before
    public void setUp() throws Exception {
        standIns();
    }

    static SurveyActivity offerwall(Dashboard dashboard) {
        ((ListView) dashboard.findViewById(R.id.listview)).performItemClick(null, 7, 7);
        EarningActivity hub = next(dashboard, EarningActivity.class);
        ((ListView) hub.findViewById(R.id.list)).performItemClick(null, 0, 0);
        return next(hub, SurveyActivity.class);
    }

    private static PollfishAddActivity surveyScreen(Dashboard dashboard) {
        SurveyActivity offerwall = offerwall(dashboard);
        ((ListView) offerwall.findViewById(R.id.list)).performItemClick(null, 0, 0);
        return next(offerwall, PollfishAddActivity.class);
    }

    /** Waits until the overlay has the survey page, and returns what the page calls ("Native"). */
    private static SurveyLayout.Native page(Activity screen) {
        // Both conditions are re-evaluated on each poll: the overlay must exist and its WebView
        // must have received data through `loadDataWithBaseURL`.
        waitFor(() -> LayoutHelper.findLayout(screen) != null
                && shadowOf((WebView) LayoutHelper.findLayout(screen).getChildAt(0)).getLastLoadDataWithBaseURL() != null);
        WebView web = (WebView) LayoutHelper.findLayout(screen).getChildAt(0);
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("How often do you pay bills"));
        // This is the object the survey page's script reaches as "Native", so calling it imitates
        // the page.
        return (SurveyLayout.Native) shadowOf(web).getJavascriptInterface("Native");
    }

    private static void toast(String text) {
        // The screen's toasts are named after the callback that fired, so waiting for a toast
        // shows that callback ran.
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aSurveyIsReceivedAndOpens() {
        PollfishAddActivity screen = surveyScreen(login());
        // Reporting the page as loaded is what leads to the "survey received" callback and to the
        // indicator appearing.
        page(screen).webViewLoaded();
        toast("onPollfishSurveyReceived");
        SurveyLayout overlay = LayoutHelper.findLayout(screen);
        View indicator = overlay.getChildAt(1);
        assertEquals(View.VISIBLE, indicator.getVisibility());
        // A click on the indicator opens the survey, which turns the WebView child visible.
        indicator.performClick();
        toast("onPollfishOpened");
        assertEquals(View.VISIBLE, overlay.getChildAt(0).getVisibility());
    }

    @Test
    public void aCompletedSurveyCreditsItsPriceAndTheDashboardShowsIt() {
        PollfishAddActivity screen = surveyScreen(login());
        SurveyLayout.Native page = page(screen);
        page.webViewLoaded();
        // Completion credits the survey price and finishes the screen: the fixture wallet of 1200
        // plus 30 gives 1230.
        page.setSurveyCompleted();
        waitFor(screen::isFinishing);
        assertEquals("1230", Backend.accounts.get("1002").optString("wallet"));
        // The finished screen opens `LoginActivity`, which in turn opens a new `Dashboard`.
        // `idleFor(1000)` lets the dashboard's delayed refresh run before its balance text (with
        // its leading space) is read.
        Dashboard dashboard = next(next(screen, LoginActivity.class), Dashboard.class);
        idleFor(1000);
        waitFor(() -> ((android.widget.TextView) dashboard.findViewById(R.id.text)).getText().toString().equals(" 1230"));
    }

    @Test
    public void aSurveyPriceThatTheServerFailsToAddKeepsTheScreen() {
        PollfishAddActivity screen = surveyScreen(login());
        SurveyLayout.Native page = page(screen);
        page.webViewLoaded();
        Backend.accounts.get("1002").remove("wallet"); // earnprice_Update.php then answers an error page
        page.setSurveyCompleted();
        // The first idle lets the completion post its request. The marker task then goes onto
        // AsyncTask's serial executor, which runs tasks one at a time in order, so once the marker
        // runs the request task has ended. The second idle delivers its result on the main thread.
        shadowOf(Looper.getMainLooper()).idle();
        AtomicBoolean answered = new AtomicBoolean();
        AsyncTask.SERIAL_EXECUTOR.execute(() -> answered.set(true));
        waitFor(answered::get);
        shadowOf(Looper.getMainLooper()).idle();
        // A failed credit leaves the screen open rather than finishing it.
        assertFalse(screen.isFinishing());
    }

    @Test
    public void aCompletedSurveyVerifiesAnUnverifiedAccount() {
        // This account starts unverified, which the dashboard shows with the visible marquee.
        Dashboard before = login("9800000003", "mina#2024pass");
        assertEquals(View.VISIBLE, before.findViewById(R.id.textmarque).getVisibility());
        PollfishAddActivity screen = surveyScreen(before);
        // Completion is reported without `webViewLoaded`, so crediting does not depend on the
        // received callback.
        page(screen).setSurveyCompleted();
        waitFor(screen::isFinishing);
        // One completed survey sets the verify flag to "1" and credits the price, leaving the
        // wallet at "80".
        assertEquals("1", Backend.accounts.get("1003").optString("verify"));
        assertEquals("80", Backend.accounts.get("1003").optString("wallet"));
        Dashboard dashboard = next(next(screen, LoginActivity.class), Dashboard.class);
        idleFor(1000);
        // After the dashboard reloads, the marquee for an unverified account is hidden.
        waitFor(() -> dashboard.findViewById(R.id.textmarque).getVisibility() == View.GONE);
    }

    @Test
    @Config(qualifiers = "de")
    public void aDeviceWithNoSurveyInItsLanguageIsToldNoneIsAvailable() {
        PollfishAddActivity screen = surveyScreen(login());
        toast("onPollfishSurveyNotAvailable");
        // The progress dialog is dismissed, and the WebView never received survey data.
        assertFalse(screen.progress.m_Dialog.isShowing());
        assertNull(shadowOf((WebView) LayoutHelper.findLayout(screen).getChildAt(0)).getLastLoadDataWithBaseURL());
    }

    @Test
    public void closingTheSurveyKeepsTheScreen() {
        PollfishAddActivity screen = surveyScreen(login());
        SurveyLayout.Native page = page(screen);
        page.webViewLoaded();
        // Opens the survey through the indicator first, so the close that follows acts on an open
        // survey.
        LayoutHelper.findLayout(screen).getChildAt(1).performClick();
        page.close();
        toast("onPollfishClosed");
        assertFalse(screen.isFinishing());
        // Closing hides the WebView and shows the indicator again, so the survey can be reopened.
        assertEquals(View.GONE, LayoutHelper.findLayout(screen).getChildAt(0).getVisibility());
        assertEquals(View.VISIBLE, LayoutHelper.findLayout(screen).getChildAt(1).getVisibility());
    }

    @Test
    public void aNotEligibleUserGetsNoIndicatorBack() {
        PollfishAddActivity screen = surveyScreen(login());
        SurveyLayout.Native page = page(screen);
        page.webViewLoaded();
        // After the not-eligible callback the indicator stays hidden, and the wallet stays at the
        // fixture's 1200.
        page.userNotEligible();
        toast("onUserNotEligible");
        assertEquals(View.GONE, LayoutHelper.findLayout(screen).getChildAt(1).getVisibility());
        assertEquals("1200", Backend.accounts.get("1002").optString("wallet"));
    }
}
