/*
 * Covers the money side of the recharge screens. That means a coupon chosen in OfferActivity and
 * taken off the debit, and a top-up through AddPaymentActivity when the wallet is short. It also
 * means a refusal from the server, and the rule that the WebContent bridge answers only for the
 * payment page. pay() and payPage() from RechargeBillScreensTest fill a screen and play the
 * payment page's part. Results are then read from the stub Backend accounts.
 */
package isdo.cashlessatm;

import static isdo.cashlessatm.AppTestSupport.*;
import static isdo.cashlessatm.RechargeBillScreensTest.pay;
import static isdo.cashlessatm.RechargeBillScreensTest.payPage;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import isdo.cashlessatm.offer.OfferActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubs.Backend;

/** Jobs 14-16: coupons, adding money when the wallet is short, a refusal by the server, and the payment page's answer. */
@RunWith(RobolectricTestRunner.class)
public class RechargeBillPaymentsTest {
    @Before
    public void setUp() throws Exception {
        standIns();
    }

    @Test
    public void aCouponWhoseCriteriaTheAmountMeetsIsTakenOffTheDebit() throws Exception {
        Dashboard dashboard = login();
        dashboard.findViewById(R.id.premobile).performClick();
        PrepaidmobileActivity s = next(dashboard, PrepaidmobileActivity.class);
        ((EditText) s.findViewById(R.id.amount)).setText("500");
        s.findViewById(R.id.coupan).performClick();
        // The request intent is peeked, which leaves it for next(), so it can later be handed to
        // receiveResult together with the offer screen's result.
        Intent asked = shadowOf(s).peekNextStartedActivity();
        OfferActivity offers = next(s, OfferActivity.class);
        RecyclerView list = offers.findViewById(R.id.recycler_view);
        // Two coupons are listed. For an amount of 500 the second does not meet its criteria and
        // the first does.
        waitFor(() -> list.getAdapter() != null && list.getChildCount() == 2);
        list.getChildAt(1).performClick();
        assertEquals("Coupon not apply", ShadowToast.getTextOfLatestToast());
        list.getChildAt(0).performClick();
        assertTrue(offers.isFinishing());
        assertEquals(2, shadowOf(offers).getResultCode());
        // Robolectric does not pass results between activities, so the offer screen's result code
        // 2 and its intent are delivered to the recharge screen by hand.
        shadowOf(s).receiveResult(asked, 2, shadowOf(offers).getResultIntent());
        assertEquals("Coupon Apply", ((TextView) s.findViewById(R.id.status)).getText().toString());

        pay(s, R.id.operator, R.id.contact, 1, "9876543210", "500");
        waitFor(s::isFinishing);
        payPage(next(s, WebContent.class));
        // Account 1002 starts at 1200, so a balance of 725 means 475 was debited: 500 less a
        // coupon discount of 25.
        assertEquals("725", Backend.accounts.get("1002").getString("wallet"));
    }

    @Test
    public void couponsThatTheServerFailsToListLeaveTheListEmpty() {
        Backend.data.remove("offers"); // Get_Offer.php then answers an error page
        Dashboard dashboard = login();
        dashboard.findViewById(R.id.premobile).performClick();
        PrepaidmobileActivity s = next(dashboard, PrepaidmobileActivity.class);
        ((EditText) s.findViewById(R.id.amount)).setText("500");
        s.findViewById(R.id.coupan).performClick();
        OfferActivity offers = next(s, OfferActivity.class);
        // The coupon request has ended once the shared progress dialog is hidden. With an error
        // page as the reply, no adapter is ever set.
        waitFor(() -> !Progressbar.getInstance().m_Dialog.isShowing());
        assertNull(((RecyclerView) offers.findViewById(R.id.recycler_view)).getAdapter());
    }

    @Test
    public void broadbandWithTooLittleInTheWalletOpensAddMoneyWhichRaisesTheWallet() throws Exception {
        // Account 1003 starts with a wallet of 80, less than the 150 bill below.
        Dashboard dashboard = login("9800000003", "mina#2024pass");
        dashboard.findViewById(R.id.addmoney).performClick();
        // The add-money tile works from the dashboard too. next() takes that start off, so the
        // broadband screen is the next one read.
        next(dashboard, AddPaymentActivity.class);
        dashboard.findViewById(R.id.broadband).performClick();
        BroadbandActivity s = next(dashboard, BroadbandActivity.class);
        pay(s, R.id.operator, R.id.contact, 1, "9876543210", "150");
        assertEquals("Insufficient Balance in Wallet ", ShadowToast.getTextOfLatestToast());
        // After the insufficient-balance toast, the broadband screen starts AddPaymentActivity
        // itself.
        AddPaymentActivity add = next(s, AddPaymentActivity.class);
        ((EditText) add.findViewById(R.id.amount)).setText("500");
        add.findViewById(R.id.addmoney).performClick();
        waitFor(() -> shadowOf(add).peekNextStartedActivity() != null);
        Intent page = shadowOf(add).peekNextStartedActivity();
        WebContent web = next(add, WebContent.class);
        assertEquals("success", payPage(web));
        JSONObject account = Backend.accounts.get("1003");
        // 80 plus the 500 added gives 580. The top-up is stored as the first transaction row, with
        // type "C" unlike the "D" rows of bill payments.
        assertEquals("580", account.getString("wallet"));
        JSONObject row = account.getJSONArray("transactions").getJSONObject(0);
        assertEquals("00000", row.getString("rnumber"));
        assertEquals("C", row.getString("txntype"));

        // the page's answer brings the new amount home: the bill goes through at once
        shadowOf(add).receiveResult(page, Activity.RESULT_OK, shadowOf(web).getResultIntent());
        // Delivering RESULT_OK with the page's intent finishes the add-money screen. The wallet of
        // 580 now covers 150, so the second payment goes straight to the payment page.
        waitFor(add::isFinishing);
        dashboard.findViewById(R.id.broadband).performClick();
        BroadbandActivity again = next(dashboard, BroadbandActivity.class);
        pay(again, R.id.operator, R.id.contact, 1, "9876543210", "150");
        waitFor(() -> shadowOf(again).peekNextStartedActivity() != null);
        next(again, WebContent.class);
    }

    @Test
    public void aRefusalShowsTheServersMessageAndTheScreenStays() {
        Dashboard dashboard = login();
        dashboard.findViewById(R.id.eletricbill).performClick();
        ElectricRechargeActivity s = next(dashboard, ElectricRechargeActivity.class);
        // Provider position 50 and an amount of 5000, above the 1200 wallet, make the server
        // refuse, and its message comes back as a toast.
        pay(s, R.id.eleprovider, R.id.acnumber, 50, "123456", "5000");
        waitFor(() -> "Insufficient balance in wallet".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(s.isFinishing());
        // The pay button is clickable again, so the user can retry.
        assertTrue(s.findViewById(R.id.recharge).isClickable());
    }

    @Test
    public void onlyThePaymentPageCanAnswerThroughTheBridge() {
        // WebContent is started directly with the kind of extras the recharge screens pass to it.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebContent.class)
                .putExtra("url", "ORD1001").putExtra("amount", "150").putExtra("utxn", "1");
        WebContent web = Robolectric.buildActivity(WebContent.class, intent).setup().get();
        WebView view = web.findViewById(R.id.webView);
        // The page reported as started is on another host, so the bridge's "success" must be
        // ignored and the screen stays open.
        pageStarted(view, "https://elsewhere.example/pay");
        ((WebContent.WebAppInterface) shadowOf(view).getJavascriptInterface("Android")).onResponse("success");
        assertFalse(web.isFinishing());
    }
}
