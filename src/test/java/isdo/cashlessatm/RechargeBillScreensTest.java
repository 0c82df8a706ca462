/*
 * Runs the same two tests for each of the thirteen recharge and bill screens, one parameter row
 * per screen. A row gives the screen class, its dashboard tile, the drawer position that opens its
 * menu, its spinner and number fields, and the message a bad entry must produce. pay() fills and
 * submits a screen and payPage() answers as the payment page; RechargeBillPaymentsTest reuses
 * both. The tests then read the stub Backend account to check the debit.
 */
package isdo.cashlessatm;

import static isdo.cashlessatm.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.Arrays;
import java.util.Collection;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.Backend;
import stubs.StandIns;

/** Jobs 1-13: each recharge and bill screen, from its dashboard tile and its menu, through the payment page. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class RechargeBillScreensTest {
    /**
     * The name pattern labels each run with its screen class. Rows with menu position 2 go through
     * RechargeActivity and rows with 1 through PayBillActivity. Phone-style screens check for ten
     * digits, and provider screens check the provider choice.
     */
    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static Collection<Object[]> screens() {
        String tenDigits = "10 Digit Mobile Number Required";
        return Arrays.asList(new Object[][]{
                {PrepaidmobileActivity.class, R.id.premobile, 2, R.id.operator, R.id.contact, tenDigits},
                {PostpaidMobileActivity.class, R.id.postpaid, 2, R.id.operator, R.id.contact, tenDigits},
                {DTHRechargeActivity.class, R.id.dth, 2, R.id.operator, R.id.contact, tenDigits},
                {DataCardRechargeActivity.class, R.id.datacard, 2, R.id.operator, R.id.contact, tenDigits},
                {BroadbandActivity.class, R.id.broadband, 2, R.id.operator, R.id.contact, tenDigits},
                {LandLineRechargeActivity.class, R.id.landline, 2, R.id.operator, R.id.contact, tenDigits},
                {ElectricRechargeActivity.class, R.id.eletricbill, 1, R.id.eleprovider, R.id.acnumber, "Select Electricity Provider"},
                {GasbillingActivity.class, R.id.gas, 1, R.id.gasprovider, R.id.account, "Select Gas Provider"},
                {WaterbillActivity.class, R.id.water, 1, R.id.gasprovider, R.id.account, "Select Water Provider"},
                {InsurancebillActivity.class, R.id.insurance, 1, R.id.insuprovider, R.id.policyno, "Select Insurance Provider"},
                {MTSRechargeActivity.class, R.id.mts, 1, R.id.operator, R.id.contact, tenDigits},
                {JIORechargeActivity.class, R.id.jio, 1, R.id.operator, R.id.contact, tenDigits},
                {MTNLMubaiActivity.class, R.id.mtnlmu, 1, R.id.operator, R.id.contact, tenDigits}});
    }

    private final Class<? extends Activity> screen;
    /**
     * View ids for this row's dashboard tile, spinner and number field, plus menuItem, a position
     * in the drawer list.
     */
    private final int tile, menuItem, spinner, number;
    private final String check;

    public RechargeBillScreensTest(Class<? extends Activity> screen, int tile, int menuItem, int spinner, int number, String check) {
        this.screen = screen;
        this.tile = tile;
        this.menuItem = menuItem;
        this.spinner = spinner;
        this.number = number;
        this.check = check;
    }

    @Before
    public void setUp() throws Exception {
        standIns();
    }

    /** Fills a payment screen (operator at `operator`) and taps its pay button. */
    static void pay(Activity s, int spinner, int number, int operator, String no, String amount) {
        ((Spinner) s.findViewById(spinner)).setSelection(operator);
        // Lets the spinner's selection be handled before the fields are filled and the button is
        // clicked.
        idleFor(100);
        ((EditText) s.findViewById(number)).setText(no);
        ((EditText) s.findViewById(R.id.amount)).setText(amount);
        s.findViewById(R.id.recharge).performClick();
    }

    /**
     * Plays the WebView's and the payment page's part: reports the page that WebContent loaded as started, loads it
     * and answers as its script would.
     */
    static String payPage(WebContent web) throws Exception {
        WebView view = web.findViewById(R.id.webView);
        // Reports the last loaded url as the started page, so the bridge call below comes from the
        // payment page itself.
        pageStarted(view, shadowOf(view).getLastLoadedUrl());
        String page = StandIns.fetch(shadowOf(view).getLastLoadedUrl());
        // Pulls the argument of the page's Android.onResponse('...') call. A page calling
        // Android.onResponse('success') yields "success", which is passed to the bridge and
        // returned.
        Matcher m = Pattern.compile("Android\\.onResponse\\('([^']*)'\\)").matcher(page);
        assertTrue(page, m.find());
        ((WebContent.WebAppInterface) shadowOf(view).getJavascriptInterface("Android")).onResponse(m.group(1));
        // The bridge call must end the WebContent screen.
        assertTrue(web.isFinishing());
        return m.group(1);
    }

    @Test
    public void paysFromTheTileAndTheMenuWithItsOwnChecks() throws Exception {
        Dashboard dashboard = login();
        ((ListView) dashboard.findViewById(R.id.listview)).performItemClick(null, menuItem, menuItem);
        // Menu position 1 opens the bill menu and any other position the recharge menu. The tile
        // there must start this row's screen.
        Class<? extends Activity> menuClass = menuItem == 1 ? PayBillActivity.class : RechargeActivity.class;
        Activity menu = next(dashboard, menuClass);
        menu.findViewById(tile).performClick();
        assertEquals(screen.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());

        dashboard.findViewById(tile).performClick();
        Activity s = next(dashboard, screen);
        // Operator 0 and a five-digit number must fail the screen's own check, and nothing is
        // started. The message is taken from the field's error if one is set, otherwise from the
        // latest toast.
        pay(s, spinner, number, 0, "12345", "150");
        CharSequence error = ((EditText) s.findViewById(number)).getError();
        assertEquals(check, error != null ? error.toString() : ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(s).getNextStartedActivity());

        // A valid entry finishes the screen and opens WebContent on the payment page for the new
        // order.
        pay(s, spinner, number, 1, "9876543210", "150");
        waitFor(s::isFinishing);
        WebContent web = next(s, WebContent.class);
        assertTrue(shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl()
                .startsWith("https://payments.example/apisevices1/PAYCASH/aboutus.php?id=ORD"));
        assertEquals("success", payPage(web));

        JSONObject account = Backend.accounts.get("1002");
        // 1200 less the 150 paid is 1050. The payment is recorded as a single "D" row with the
        // number and the operator name at spinner position 1.
        assertEquals("1050", account.getString("wallet"));
        JSONArray rows = account.getJSONArray("transactions");
        assertEquals(1, rows.length());
        assertEquals("9876543210", rows.getJSONObject(0).getString("rnumber"));
        assertEquals(((Spinner) s.findViewById(spinner)).getItemAtPosition(1), rows.getJSONObject(0).getString("opname"));
        assertEquals("D", rows.getJSONObject(0).getString("txntype"));
        // After a second the dashboard refresh shows the new wallet as well.
        idleFor(1000);
        waitFor(() -> ((TextView) dashboard.findViewById(R.id.text)).getText().toString().equals(" 1050"));
    }

    @Test
    public void anUnreadableReplyOrAFailedRequestSaysSoAndThePayButtonWorksAgain() throws Exception {
        Dashboard dashboard = login();
        dashboard.findViewById(tile).performClick();
        Activity s = next(dashboard, screen);
        // Backend.on swaps the recharge.php handler and returns the one it replaced. The finally
        // block restores it even if the wait times out.
        Backend.Endpoint order = Backend.on("recharge.php", in -> "<html><body>Service Unavailable</body></html>");
        try {
            pay(s, spinner, number, 1, "9876543210", "150");
            // The pay button turns clickable again once the reply is handled, and the unreadable
            // HTML produces the server-error toast.
            waitFor(() -> s.findViewById(R.id.recharge).isClickable());
        } finally {
            Backend.on("recharge.php", order);
        }
        assertEquals("Server error try again", ShadowToast.getTextOfLatestToast());

        // Cleared so that the toast checked next can only come from the failed request.
        ShadowToast.reset();
        System.setProperty("https.proxyPort", "1"); // nothing listens there: the request fails
        s.findViewById(R.id.recharge).performClick();
        waitFor(() -> s.findViewById(R.id.recharge).isClickable());
        assertEquals("Server error try again", ShadowToast.getTextOfLatestToast());
        assertFalse(s.isFinishing());
    }
}
