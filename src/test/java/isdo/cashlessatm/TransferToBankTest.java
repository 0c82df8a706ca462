/*
 * Drives the bank-transfer features from login. Each test logs in with one of three fixture
 * contacts, picks drawer item 3 and one item of the transfer menu: 0 creates an account, 1 adds a
 * beneficiary, 2 lists beneficiaries, 3 shows history and 4 opens eKYC. OTPs are read from
 * `TransferApi.outbox`, whose message begins with the six-digit code; one test instead delivers
 * that message as an SMS broadcast. The tests check field errors, dialogs, toasts and the
 * activities started, and read balances from `Backend`. `transfer` stays package-visible so other
 * tests can reach the transfer page.
 */
package isdo.cashlessatm;

import static isdo.cashlessatm.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import isdo.cashlessatm.KYC.EkycActivity;
import isdo.cashlessatm.KYC.UpdateKYC;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.Backend;
import stubs.StandIns;
import stubs.TransferApi;

@RunWith(RobolectricTestRunner.class)
public class TransferToBankTest {
    /**
     * The three fixture contacts; each is logged in with its own password in the tests below.
     */
    private static final String ASHA = "9800000001", RAVI = "9800000002", MINA = "9800000003";

    @Before
    public void setUp() throws Exception {
        standIns();
    }

    /** From the app's start: log in, "Money Transfer To Bank" in the drawer, then one item of its menu. */
    private static <T extends Activity> T open(String contact, String password, int item, Class<T> type) {
        // Sets the stored login status to "0" before logging in, so calling `open` again within
        // one test starts from the same session state.
        new SessionManager().setLoginstatus(RuntimeEnvironment.getApplication(), "status", "0");
        Dashboard dashboard = login(contact, password);
        ((ListView) dashboard.findViewById(R.id.listview)).performItemClick(null, 3, 3);
        TransferToBank menu = next(dashboard, TransferToBank.class);
        ((ListView) menu.findViewById(R.id.list)).performItemClick(null, item, item);
        // The menu position chosen by `item` must match the expected `type`, or `next` finds a
        // different activity.
        return next(menu, type);
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static void started(Activity from) {
        // Screens start the next activity only after a server reply arrives, so this polls with
        // `peek` and leaves the intent for `next` to take.
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
    }

    private static String code(String sms) {
        // The SMS text starts with the code, so a message such as "483920 is your OTP for money
        // transfer. Do not share it." gives "483920".
        return sms.substring(0, 6);
    }

    private static View row(Activity a, int position) {
        // Robolectric does not lay out views on its own, and `findViewHolderForAdapterPosition`
        // returns a holder only for laid-out rows.
        RecyclerView list = a.findViewById(R.id.recycler_view);
        waitFor(() -> list.getAdapter() != null);
        // Measures the list at 720 pixels wide and at most 5000 tall, then lays it out at its
        // measured height so the requested rows get holders.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 720, list.getMeasuredHeight());
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** A new remitter account for MINA, up to the OTP screen. */
    private static OTPActivity createMinasAccount() {
        // The create-account screen arrives with the logged-in contact already in its contact
        // field, so only Aadhaar and pincode are typed.
        CreatUserAcount create = open(MINA, "mina#2024pass", 0, CreatUserAcount.class);
        assertEquals(MINA, ((EditText) create.findViewById(R.id.contact)).getText().toString());
        type(create, R.id.aadhar, "777788889999");
        type(create, R.id.pincode, "700091");
        create.findViewById(R.id.createaccount).performClick();
        started(create);
        return next(create, OTPActivity.class);
    }

    /** The SMS_RECEIVED broadcast that the phone sends for an SMS (a 3GPP SMS-DELIVER PDU with UCS-2 text). */
    private static Intent smsReceived(String from, String body) {
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        // Starts with a service-centre length of 0, meaning the PDU carries no service-centre
        // address.
        pdu.write(0);
        pdu.write(4);
        // The address length counts digits, not bytes, so a ten-digit contact writes 10.
        pdu.write(from.length());
        pdu.write(0x81);
        // Digits are packed two per byte with each pair swapped, so "9800000003" becomes 0x89 0x00
        // 0x00 0x00 0x30. The loop reads pairs, so the number must have an even digit count.
        for (int i = 0; i < from.length(); i += 2) pdu.write(Integer.parseInt("" + from.charAt(i + 1) + from.charAt(i), 16));
        pdu.write(0);
        // Data coding scheme 8 selects UCS-2, which is why the body is encoded as UTF-16BE below.
        pdu.write(8);
        pdu.write(new byte[]{0x62, 0x21, 0x11, 0x21, 0, 0, 0}, 0, 7);
        byte[] text = body.getBytes(StandardCharsets.UTF_16BE);
        // For UCS-2 the user-data length is the byte count, two per character.
        pdu.write(text.length);
        pdu.write(text, 0, text.length);
        // The "format" extra tells the platform's SMS parsing to read the PDU as 3GPP.
        return new Intent("android.provider.Telephony.SMS_RECEIVED").putExtra("pdus", new Object[]{pdu.toByteArray()})
                .putExtra("format", "3gpp");
    }

    @Test
    public void job1_createsARemitterAccountAndOpensTheOtpStep() throws Exception {
        OTPActivity otp = createMinasAccount();
        assertEquals(MINA, otp.getIntent().getStringExtra("Contact"));
        // The outbox shows that account creation sent the OTP message to this contact.
        assertTrue(TransferApi.outbox(MINA).endsWith("is your OTP for money transfer. Do not share it."));
    }

    @Test
    public void job1_anExistingAccountSaysSoAndAShortAadharGetsItsError() {
        CreatUserAcount create = open(ASHA, "root#2024pass", 0, CreatUserAcount.class);
        // An 11-digit Aadhaar is rejected on the device before any request. The next attempt uses
        // 12 digits, reaches the server and gets the existing-account dialog.
        type(create, R.id.aadhar, "11112222333");
        type(create, R.id.pincode, "700001");
        create.findViewById(R.id.createaccount).performClick();
        assertEquals("Invalid Aadhaar Number", ((EditText) create.findViewById(R.id.aadhar)).getError().toString());

        type(create, R.id.aadhar, "111122223333");
        create.findViewById(R.id.createaccount).performClick();
        assertEquals("User Account already Created", dialogText());
    }

    @Test
    public void job2_theCodeThatTheSmsBringsFillsTheFieldAndOpensTheAccount() throws Exception {
        OTPActivity otp = createMinasAccount();
        // Broadcasts the very message the stub sent; `idleFor(10)` lets the app's receiver fill
        // the OTP field.
        RuntimeEnvironment.getApplication().sendBroadcast(smsReceived(MINA, TransferApi.outbox(MINA)));
        idleFor(10);
        assertEquals(code(TransferApi.outbox(MINA)), ((EditText) otp.findViewById(R.id.otp)).getText().toString());
        otp.findViewById(R.id.submit).performClick();
        waitFor(otp::isFinishing);
        assertEquals("OTP Verify Successfully", ShadowToast.getTextOfLatestToast());

        // the account is open now, without KYC: creating it again leads to the KYC page
        CreatUserAcount again = open(MINA, "mina#2024pass", 0, CreatUserAcount.class);
        type(again, R.id.aadhar, "777788889999");
        type(again, R.id.pincode, "700091");
        again.findViewById(R.id.createaccount).performClick();
        started(again);
        assertEquals(UpdateKYC.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void job2_aWrongCodeShowsTheServersMessageAndResendIssuesANewCodeAfterTheWait() throws Exception {
        OTPActivity otp = createMinasAccount();
        String first = code(TransferApi.outbox(MINA));
        // Changes only the first digit so the code is surely wrong: "123456" becomes "223456" and
        // "523456" becomes "123456".
        type(otp, R.id.otp, first.charAt(0) == '1' ? "2" + first.substring(1) : "1" + first.substring(1));
        otp.findViewById(R.id.submit).performClick();
        waitFor(() -> "Invalid OTP, try again".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(otp.isFinishing());

        TextView resend = otp.findViewById(R.id.resendotp);
        // The resend link stays hidden until 60 seconds of simulated time have passed.
        assertEquals(View.GONE, resend.getVisibility());
        idleFor(60000);
        assertEquals(View.VISIBLE, resend.getVisibility());
        resend.performClick();
        waitFor(() -> "OTP resend Successfully".equals(ShadowToast.getTextOfLatestToast()));
        String second = code(TransferApi.outbox(MINA));
        // A resend issues a different code, and only that new code finishes the screen.
        assertNotEquals(first, second);
        type(otp, R.id.otp, second);
        otp.findViewById(R.id.submit).performClick();
        waitFor(otp::isFinishing);
    }

    @Test
    public void job3_ekycLoadsTheKycPageAndAnAccountWithKycDoneSaysSo() throws Exception {
        // Menu item 4 starts `UpdateKYC` with a URL extra, which must equal what its WebView
        // loaded.
        EkycActivity ekyc = open(RAVI, "ravi#2024pass", 4, EkycActivity.class);
        started(ekyc);
        UpdateKYC page = next(ekyc, UpdateKYC.class);
        assertEquals("Update KYC", page.Title.getText().toString());
        String url = shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl();
        assertEquals(url, page.getIntent().getStringExtra("URL"));
        assertTrue(StandIns.fetch(url).contains("KYC of RAVI KUMAR"));
        // Fetching the same URL with an aadhar parameter records the KYC, so the next eKYC visit
        // shows the dialog and starts nothing.
        assertTrue(StandIns.fetch(url + "&aadhar=444455556666").contains("KYC updated successfully"));

        EkycActivity again = open(RAVI, "ravi#2024pass", 4, EkycActivity.class);
        assertEquals("KYC already updated", dialogText());
        assertNull(shadowOf(again).getNextStartedActivity());
    }

    @Test
    public void job4_addsABeneficiaryConfirmedByOtp() throws Exception {
        AddbeneficiaryActivity add = open(ASHA, "root#2024pass", 1, AddbeneficiaryActivity.class);
        // The form needs the remitter record from the server before it is filled in.
        waitFor(() -> add.remitter != null);
        type(add, R.id.beneficiaryname, "Nila Sen");
        type(add, R.id.bankname, "UCO BANK");
        ((RadioButton) add.findViewById(R.id.transtype_a)).setChecked(true);
        type(add, R.id.acountno, "50011112222");
        // The re-entered account number differs from the first in its last digit, so the first
        // submit only sets the mismatch error.
        type(add, R.id.racountno, "50011112221");
        ((RadioButton) add.findViewById(R.id.actype_a)).setChecked(true);
        type(add, R.id.ifsccode, "UCBA0000123");
        type(add, R.id.address, "Salt Lake, Kolkata");
        add.findViewById(R.id.createaccount).performClick();
        assertEquals("Account no not match", ((EditText) add.findViewById(R.id.racountno)).getError().toString());

        type(add, R.id.racountno, "50011112222");
        add.findViewById(R.id.createaccount).performClick();
        started(add);
        OTPActivity otp = next(add, OTPActivity.class);
        type(otp, R.id.otp, code(TransferApi.outbox(ASHA)));
        otp.findViewById(R.id.submit).performClick();
        waitFor(otp::isFinishing);

        ViewbeneficiaryActivity list = open(ASHA, "root#2024pass", 2, ViewbeneficiaryActivity.class);
        // The new beneficiary takes position 1, after the fixture's existing one, and is shown in
        // upper case and as active.
        View row = row(list, 1);
        assertEquals("NILA SEN", ((TextView) row.findViewById(R.id.name)).getText().toString());
        assertEquals("Active", ((TextView) row.findViewById(R.id.status)).getText().toString());
    }

    @Test
    public void job5_listsTheBeneficiariesWithTheLimitOrSaysNoneWasAdded() {
        ViewbeneficiaryActivity list = open(ASHA, "root#2024pass", 2, ViewbeneficiaryActivity.class);
        assertEquals("SUNIL ROY", ((TextView) row(list, 0).findViewById(R.id.name)).getText().toString());
        // This contact has exactly one beneficiary, and the list header shows its account limit.
        assertEquals(1, ((RecyclerView) list.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
        assertEquals("Account Limit - Rs. 22800", ((TextView) list.findViewById(R.id.limit)).getText().toString());

        // The second contact has no beneficiaries, which the server reports through a dialog.
        open(RAVI, "ravi#2024pass", 2, ViewbeneficiaryActivity.class);
        assertEquals("No beneficiary added", dialogText());
    }

    private static TransferMoneyActivity transferForm() {
        ViewbeneficiaryActivity list = open(ASHA, "root#2024pass", 2, ViewbeneficiaryActivity.class);
        // Tapping the first beneficiary opens the transfer form with that beneficiary's account
        // number filled in.
        row(list, 0).performClick();
        TransferMoneyActivity form = next(list, TransferMoneyActivity.class);
        assertEquals("30012345678", ((EditText) form.findViewById(R.id.bacno)).getText().toString());
        ((RadioButton) form.findViewById(R.id.transtype_a)).setChecked(true);
        type(form, R.id.bmobile, "9811111111");
        return form;
    }

    /** ASHA's transfer of the amount to her beneficiary, up to the transfer page that it opens. */
    static Transferweb transfer(String amount) {
        TransferMoneyActivity form = transferForm();
        type(form, R.id.ammount, amount);
        form.findViewById(R.id.transfermoney).performClick();
        started(form);
        return next(form, Transferweb.class);
    }

    @Test
    public void job6_transfersMoneyThroughTheTransferPage() throws Exception {
        Transferweb web = transfer("1000");
        WebView view = web.findViewById(R.id.webView);
        // Takes the text between "<p>" and the last "</p>" on its line of the fetched transfer
        // page.
        Matcher shown = Pattern.compile("<p>(.*)</p>").matcher(StandIns.fetch(shadowOf(view).getLastLoadedUrl()));
        assertTrue(shown.find());
        assertTrue(shown.group(1), shown.group(1).matches("Transfer SUCCESS: Rs\\. 1000 to SUNIL ROY, Txn \\d+"));
        Transferweb.WebAppInterface bridge = (Transferweb.WebAppInterface) shadowOf(view).getJavascriptInterface("Android");
        // The bridge ignores a response while the WebView reports another page. It finishes the
        // screen only after the transfer URL itself has started, returning the text as "Result".
        pageStarted(view, "https://shop.example/");
        bridge.onResponse(shown.group(1));
        assertFalse(web.isFinishing());
        pageStarted(view, shadowOf(view).getLastLoadedUrl());
        bridge.onResponse(shown.group(1));
        assertTrue(web.isFinishing());
        assertTrue(shadowOf(web).getResultIntent().getStringExtra("Result").contains("SUCCESS"));
        // The fixture wallet of 2500 less the transfer of 1000 leaves 1500.
        assertEquals("1500", Backend.accounts.get("1001").getString("wallet"));

        TransactionHistory history = open(ASHA, "root#2024pass", 3, TransactionHistory.class);
        // Rows 0 and 1 are fixture transfers, so the new one appears as row 2.
        View last = row(history, 2);
        assertEquals("1000", ((TextView) last.findViewById(R.id.amount)).getText().toString());
        assertEquals("SUCCESS", ((TextView) last.findViewById(R.id.status)).getText().toString());
    }

    @Test
    public void job6_amountsOutOfRangeGetTheAppsErrorAndARefusalLeavesTheButtonUsable() throws Exception {
        TransferMoneyActivity form = transferForm();
        // The amount checks run on the device in this order: "." is not a number, 99 is under the
        // minimum of 100 and 5001 is over the maximum of 5000.
        type(form, R.id.ammount, ".");
        form.findViewById(R.id.transfermoney).performClick();
        assertEquals("Invalid Amount", ((EditText) form.findViewById(R.id.ammount)).getError().toString());
        type(form, R.id.ammount, "99");
        form.findViewById(R.id.transfermoney).performClick();
        assertEquals("Minimum Rs.100 required", ShadowToast.getTextOfLatestToast());
        type(form, R.id.ammount, "5001");
        form.findViewById(R.id.transfermoney).performClick();
        assertEquals("Maximum Rs.5000 transfer per transaction", ShadowToast.getTextOfLatestToast());

        // With the wallet cut to 300, a 500 transfer passes the device checks but the server
        // refuses it. The button stays clickable and nothing is started.
        Backend.accounts.get("1001").put("wallet", "300");
        type(form, R.id.ammount, "500");
        form.findViewById(R.id.transfermoney).performClick();
        waitFor(() -> "Insufficient balance in wallet".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(form.findViewById(R.id.transfermoney).isClickable());
        assertNull(shadowOf(form).getNextStartedActivity());
    }

    @Test
    public void job7_historyReinitiatesAPendingTransferAndShowsItsReceipt() {
        TransactionHistory history = open(ASHA, "root#2024pass", 3, TransactionHistory.class);
        // Only a pending row shows the re-initiate control; the first fixture row has it hidden.
        assertEquals(View.GONE, row(history, 0).findViewById(R.id.lreini).getVisibility());
        View pending = row(history, 1);
        assertEquals("PENDING", ((TextView) pending.findViewById(R.id.status)).getText().toString());
        pending.findViewById(R.id.reinitiat).performClick();
        // Confirms with the dialog's yes button. The result dialog's button then finishes the
        // history and opens the receipt for the re-initiated transfer.
        ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
        assertEquals("Transfer re-initiated successfully", dialogText());
        Dialog done = ShadowDialog.getLatestDialog();
        done.findViewById(R.id.btn_dialog).performClick();
        assertTrue(history.isFinishing());

        BillStatusActivity receipt = next(history, BillStatusActivity.class);
        assertEquals("Status: SUCCESS", ((TextView) receipt.findViewById(R.id.status)).getText().toString());
        assertEquals("Account No: 30012345678", ((TextView) receipt.findViewById(R.id.operator)).getText().toString());
        assertEquals("Amount: Rs. 1500", ((TextView) receipt.findViewById(R.id.amount)).getText().toString());
    }
}
