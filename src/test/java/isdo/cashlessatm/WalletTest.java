/*
 * Tests wallet features reached from the dashboard: the chain dashboard (drawer 6) and its
 * sub-wallet move, send money, payment history (drawer 5), the member's QR code (drawer 10) and
 * shop payment (drawer 4). Payment screens load a URL into a WebView. `page` reports that load as
 * started and then fetches the same URL through `StandIns`, and the balance checks after it show
 * the stub applies the payment on that fetch. Each screen's "Android" bridge acts on a response
 * only after its own payment URL has started. Some tests reuse helpers from
 * `RechargeBillScreensTest` and `TransferToBankTest`.
 */
package isdo.cashlessatm;

import static isdo.cashlessatm.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.qrcode.QRCodeReader;
import com.journeyapps.barcodescanner.CaptureActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import stubs.Backend;
import stubs.StandIns;

@RunWith(RobolectricTestRunner.class)
public class WalletTest {
    @Before
    public void setUp() throws Exception {
        standIns();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static <T extends Activity> T drawer(Dashboard dashboard, int item, Class<T> type) {
        ((ListView) dashboard.findViewById(R.id.listview)).performItemClick(null, item, item);
        return next(dashboard, type);
    }

    private static WebView web(Activity a) {
        return a.findViewById(R.id.webView);
    }

    /** What the payment page that the screen's WebView loaded shows, once the WebView reports it started. */
    private static String page(Activity a) throws Exception {
        // Reports the page as started to the WebView's client first, since the bridge checks which
        // page is current.
        pageStarted(web(a), shadowOf(web(a)).getLastLoadedUrl());
        return StandIns.fetch(shadowOf(web(a)).getLastLoadedUrl());
    }

    private static String wallet(String custid) {
        return Backend.accounts.get(custid).optString("wallet");
    }

    @Test
    public void theChainDashboardCountsTheMembersAndEarningsOfEachLevel() throws Exception {
        Dashboard dashboard = login("9800000001", "root#2024pass");
        // The sub-wallet is set before the screen opens, so it reads 450 when it loads.
        Backend.accounts.get("1001").put("swallet", "450");
        ChainDashboardActivity chain = drawer(dashboard, 6, ChainDashboardActivity.class);
        waitFor(() -> !text(chain, R.id.puser1).isEmpty());
        assertEquals("2(100)", text(chain, R.id.puser1));
        assertEquals("1(25)", text(chain, R.id.puser2));
        assertEquals("0(0)", text(chain, R.id.puser3));
        // Totals the three levels: 2+1+0 gives 3 members and 100+25+0 gives 125.00 earned.
        assertEquals("3(125.00)", text(chain, R.id.userearn));
        assertEquals("325", text(chain, R.id.selfearn));
        assertEquals("Rs. 450", text(chain, R.id.ewamount));
    }

    @Test
    public void subWalletMoneyMovesToTheMainWalletFromTheMinimumOn() throws Exception {
        // With 3000 in the sub-wallet, 2000 is below the minimum of 2500, and moving 2500 leaves
        // 500.
        Backend.accounts.get("1002").put("swallet", "3000");
        Dashboard dashboard = login();
        ChainDashboardActivity chain = drawer(dashboard, 6, ChainDashboardActivity.class);
        waitFor(() -> !text(chain, R.id.ewamount).isEmpty());
        chain.findViewById(R.id.ewamount).performClick();
        TrasferSTMwalletActivity move = next(chain, TrasferSTMwalletActivity.class);
        EditText amount = move.findViewById(R.id.amount);
        amount.setText(".");
        move.findViewById(R.id.addmoney).performClick();
        assertEquals("Invalid Amount", amount.getError().toString());
        amount.setText("2000");
        move.findViewById(R.id.addmoney).performClick();
        assertEquals("Minimum Rs. 2500 Required", amount.getError().toString());

        amount.setText("2500");
        move.findViewById(R.id.addmoney).performClick();
        assertEquals("Rs. 2500 moved from sub-wallet to main wallet", dialogText());
        assertEquals("500", Backend.accounts.get("1002").optString("swallet"));
        ChainDashboardActivity again = drawer(dashboard, 6, ChainDashboardActivity.class);
        waitFor(() -> text(again, R.id.ewamount).equals("Rs. 500"));
        // The moved amount is shown as a decimal, "2500.0".
        assertEquals("2500.0", text(again, R.id.transammount));
        idleFor(1000);
        // The main wallet of 1200 plus the 2500 moved gives 3700.
        waitFor(() -> text(dashboard, R.id.text).equals(" 3700"));
    }

    @Test
    public void sendMoneyPaysAnotherMemberAndTheServerRefusesWhatItCannot() throws Exception {
        Dashboard dashboard = login();
        dashboard.findViewById(R.id.sendmoney).performClick();
        SendMoneyActivity send = next(dashboard, SendMoneyActivity.class);
        EditText payee = send.findViewById(R.id.contact), amount = send.findViewById(R.id.amount);
        amount.setText("100");
        send.findViewById(R.id.paynow).performClick();
        // A missing payee is caught on the device, so no payment URL is loaded.
        assertEquals("Mobile No Required", payee.getError().toString());
        assertNull(shadowOf(web(send)).getLastLoadedUrl());

        payee.setText("9800000009");
        send.findViewById(R.id.paynow).performClick();
        // An unknown number and an amount above the 1200 balance are both refused by the server's
        // page, and the wallet is unchanged.
        assertTrue(page(send).contains("Unknown payee"));
        payee.setText("9800000001");
        amount.setText("1500");
        send.findViewById(R.id.paynow).performClick();
        assertTrue(page(send).contains("Insufficient balance in wallet"));
        assertEquals("1200", wallet("1002"));

        amount.setText("100");
        send.findViewById(R.id.paynow).performClick();
        assertTrue(page(send).contains("Rs. 100 paid to ASHA ROY"));
        // 1200 less 100 leaves 1100 for the payer, and the payee's 2500 becomes 2600.
        assertEquals("1100", wallet("1002"));
        assertEquals("2600", wallet("1001"));
        SendMoneyActivity.WebAppInterface bridge = (SendMoneyActivity.WebAppInterface) shadowOf(web(send)).getJavascriptInterface("Android");
        String payPage = shadowOf(web(send)).getLastLoadedUrl();
        // The bridge ignores a response while another page is current. Once the payment URL has
        // started again, it shows the text as a toast and finishes the screen.
        pageStarted(web(send), "https://shop.example/");
        bridge.onResponse("Rs. 100 paid to ASHA ROY");
        assertFalse(send.isFinishing());
        pageStarted(web(send), payPage);
        bridge.onResponse("Rs. 100 paid to ASHA ROY");
        assertEquals("Rs. 100 paid to ASHA ROY", ShadowToast.getTextOfLatestToast());
        assertTrue(send.isFinishing());
    }

    @Test
    public void paymentHistoryListsTheRunsMovesByType() throws Exception {
        // The first contact makes three payments of different kinds: send money, a prepaid
        // recharge and a bank transfer.
        Dashboard dashboard = login("9800000001", "root#2024pass");
        dashboard.findViewById(R.id.sendmoney).performClick();
        SendMoneyActivity send = next(dashboard, SendMoneyActivity.class);
        ((EditText) send.findViewById(R.id.contact)).setText("9800000002");
        ((EditText) send.findViewById(R.id.amount)).setText("100");
        send.findViewById(R.id.paynow).performClick();
        page(send);
        dashboard.findViewById(R.id.premobile).performClick();
        PrepaidmobileActivity recharge = next(dashboard, PrepaidmobileActivity.class);
        RechargeBillScreensTest.pay(recharge, R.id.operator, R.id.contact, 1, "9876543210", "150");
        waitFor(recharge::isFinishing);
        RechargeBillScreensTest.payPage(next(recharge, WebContent.class));
        page(TransferToBankTest.transfer("1000"));

        PaymentHistoryActivity history = drawer(dashboard, 5, PaymentHistoryActivity.class);
        RecyclerView list = history.findViewById(R.id.recycler_view);
        waitFor(() -> list.getAdapter() != null);
        // The history lists the three payments newest first, and all of them are debits.
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("SUNIL ROY Paid for order Rs. 1000", row(list, 0));
        assertEquals("AIRCEL Paid for order Rs. 150", row(list, 1));
        assertEquals("Send To-9800000002 Paid for order Rs. 100", row(list, 2));
        // The credit filter finds nothing and swaps the list for the "no result" view. The debit
        // filter brings the list back.
        history.findViewById(R.id.credit).performClick();
        waitFor(() -> history.findViewById(R.id.noresult).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, list.getVisibility());
        history.findViewById(R.id.debit).performClick();
        waitFor(() -> list.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, history.findViewById(R.id.noresult).getVisibility());
        assertEquals("SUNIL ROY Paid for order Rs. 1000", row(list, 0));
    }

    private static String row(RecyclerView list, int i) {
        // Binds a holder directly through the adapter instead of laying out the list, using view
        // type 0. It joins the operator, order and amount texts with spaces.
        RecyclerView.Adapter<PaymentHistoryHolder> adapter = (RecyclerView.Adapter<PaymentHistoryHolder>) list.getAdapter();
        PaymentHistoryHolder h = adapter.onCreateViewHolder(list, 0);
        adapter.onBindViewHolder(h, i);
        return h.Operator.getText() + " " + h.Order.getText() + " " + h.Amount.getText();
    }

    @Test
    public void myQrCodeHoldsMyDetailsAndIsSaved() throws Exception {
        Dashboard dashboard = login();
        QRcodegeneratorActivity qr = drawer(dashboard, 10, QRcodegeneratorActivity.class);
        waitFor(() -> qr.findViewById(R.id.genqr).getVisibility() == View.VISIBLE);
        // Reads the bitmap's pixels and decodes them with the ZXing QR reader, which shows the
        // code holds the member's shop name and contact as JSON.
        Bitmap code = ((BitmapDrawable) ((ImageView) qr.findViewById(R.id.qrimage)).getDrawable()).getBitmap();
        int[] pixels = new int[code.getWidth() * code.getHeight()];
        code.getPixels(pixels, 0, code.getWidth(), 0, 0, code.getWidth(), code.getHeight());
        assertEquals("{\"shop\":\"RAVI KUMAR\",\"contact\":\"9800000002\"}", new QRCodeReader().decode(new BinaryBitmap(
                new HybridBinarizer(new RGBLuminanceSource(code.getWidth(), code.getHeight(), pixels)))).getText());

        qr.findViewById(R.id.genqr).performClick();
        assertEquals("QR Code Save Successfully", dialogText());
        // Saving stores the code on the account, so its qrcode field is no longer empty.
        assertFalse(Backend.accounts.get("1002").optString("qrcode").isEmpty());

        // an account that the server no longer knows gets its refusal, which holds no details
        Backend.accounts.remove("1002");
        QRcodegeneratorActivity refused = drawer(dashboard, 10, QRcodegeneratorActivity.class);
        // With the account gone, the test waits until the progress dialog closes; the save button
        // then stays hidden.
        waitFor(() -> !Progressbar.getInstance().m_Dialog.isShowing());
        assertEquals(View.GONE, refused.findViewById(R.id.genqr).getVisibility());
    }

    @Test
    public void aShopChosenByNameOrScannedIsPaidThroughItsPage() throws Exception {
        Dashboard dashboard = login();
        SweetPaymentActivity shop = drawer(dashboard, 4, SweetPaymentActivity.class);
        AutoCompleteTextView name = shop.findViewById(R.id.shopname);
        EditText mobile = shop.findViewById(R.id.contact), amount = shop.findViewById(R.id.amount);
        // The shop-name field gets its adapter once the shop list has loaded.
        waitFor(() -> name.getAdapter() != null);
        ListView shown = new ListView(shop);
        shown.setAdapter(name.getAdapter());
        // Hands the listener a ListView backed by the field's adapter, in place of the drop-down a
        // real tap would come from. Picking item 0 fills in that shop's mobile number.
        name.getOnItemClickListener().onItemClick(shown, null, 0, 0);
        assertEquals("9800000001", mobile.getText().toString());

        mobile.setText("");
        shop.findViewById(R.id.buttonScan).performClick();
        ShadowActivity.IntentForResult scan = shadowOf(shop).getNextStartedActivityForResult();
        assertEquals(IntentIntegrator.REQUEST_CODE, scan.requestCode);
        assertEquals(CaptureActivity.class.getName(), scan.intent.getComponent().getClassName());
        // Answers the scan with a SCAN_RESULT holding the same JSON shape as the QR code, and the
        // screen fills the mobile number from its contact.
        shadowOf(shop).receiveResult(scan.intent, Activity.RESULT_OK,
                new Intent().putExtra("SCAN_RESULT", "{\"shop\":\"ASHA SWEETS\",\"contact\":\"9800000001\"}"));
        assertEquals("9800000001", mobile.getText().toString());

        amount.setText(".");
        shop.findViewById(R.id.paynow).performClick();
        assertEquals("Invalid Amount", amount.getError().toString());
        amount.setText("40");
        shop.findViewById(R.id.paynow).performClick();
        // The shop minimum is 50, so 40 is refused on the device and 200 opens the payment page.
        assertEquals("Minimum Rs. 50 Required Online payment", amount.getError().toString());
        amount.setText("200");
        shop.findViewById(R.id.paynow).performClick();
        PaysweetWeb pay = next(shop, PaysweetWeb.class);
        assertTrue(page(pay).contains("Rs. 200 paid to ASHA SWEETS"));
        // The payer's 1200 less 200 leaves 1000, and the shop owner's 2500 becomes 2700.
        assertEquals("1000", wallet("1002"));
        assertEquals("2700", wallet("1001"));
        PaysweetWeb.WebAppInterface bridge = (PaysweetWeb.WebAppInterface) shadowOf(web(pay)).getJavascriptInterface("Android");
        // A response while another URL is current is ignored. Only after `Mainurl` has started
        // does the response finish the screen.
        pageStarted(web(pay), "http://payments.example/apisevices1/PAYCASH/payshop.php");
        bridge.onResponse("done");
        assertFalse(pay.isFinishing());
        pageStarted(web(pay), pay.Mainurl);
        bridge.onResponse("done");
        assertTrue(pay.isFinishing());
    }
}
