/*
 * Robolectric tests that drive the app's account screens the way a user would. Each test logs in,
 * opens screens from the drawer or by tapping views, types into fields, and then checks texts,
 * inline errors, dialogs, toasts and the Backend records the screens change. Small helpers wrap
 * the repeated steps: tap and drawer click and then return the activity that was started, profile
 * waits until the record has loaded, list waits for rows, and cashTransferOn pins the device date.
 * Tests edit Backend's accounts and data in place so the server answers differently, and setUp
 * calls standIns before each test.
 */
package isdo.cashlessatm;

import static isdo.cashlessatm.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.google.firebase.messaging.RemoteMessage;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Calendar;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.MockedStatic;
import org.mockito.Mockito;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.Backend;
import stubs.StandIns;

@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {
    @Before
    public void setUp() throws Exception {
        standIns();
    }

    /**
     * EditText extends TextView, so this also reads what the user typed.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void type(Activity a, int id, String value) {
        ((EditText) a.findViewById(id)).setText(value);
    }

    /**
     * Reads the inline error set by setError. A field with no error makes toString throw a
     * NullPointerException, which fails the test.
     */
    private static String error(Activity a, int id) {
        return ((EditText) a.findViewById(id)).getError().toString();
    }

    /**
     * Clicks the view with this id and returns the activity the click started, typed as the given
     * class.
     */
    private static <T extends Activity> T tap(Activity from, int id, Class<T> type) {
        from.findViewById(id).performClick();
        return next(from, type);
    }

    /**
     * Clicks the drawer row at this position, passing it as both position and id. In these tests
     * entry 4 opens the shop, 11 Settings, 12 the team, 13 the terms and 14 Contact.
     */
    private static <T extends Activity> T drawer(Activity from, int entry, Class<T> type) {
        ((ListView) from.findViewById(R.id.listview)).performItemClick(null, entry, entry);
        return next(from, type);
    }

    private static void toast(String text) {
        // The toast appears after a network reply, so the test waits until the latest toast shows
        // this text instead of checking once.
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private static ProfileActivity profile(SettingActivity settings) {
        ProfileActivity profile = tap(settings, R.id.profile, ProfileActivity.class);
        // The contact field fills in once the profile record has arrived, so waiting for it makes
        // the other fields safe to read.
        waitFor(() -> !text(profile, R.id.contact).isEmpty());
        return profile;
    }

    @Test
    public void forgotPasswordAnswersARegisteredContactOnly() {
        noCleartext();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ForgotPasswordActivity forgot = tap(login, R.id.forgot, ForgotPasswordActivity.class);
        // An empty contact gets the Contact Required error on the field.
        forgot.findViewById(R.id.getpass).performClick();
        assertEquals("Contact Required", error(forgot, R.id.contact));

        // A number that belongs to no account gets the registered-contact dialog, and closing that
        // dialog leaves the screen open.
        type(forgot, R.id.contact, "9899999999");
        forgot.findViewById(R.id.getpass).performClick();
        assertEquals("Entered Registered contact number", dialogText());
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog).performClick();
        assertFalse(forgot.isFinishing());

        // The contact of account 1002 gets the password-sent dialog, and closing it finishes the
        // screen.
        type(forgot, R.id.contact, "9800000002");
        forgot.findViewById(R.id.getpass).performClick();
        assertEquals("Password Send to your register email id", dialogText());
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog).performClick();
        assertTrue(forgot.isFinishing());
    }

    @Test
    public void settingsShowMyProfile() {
        // The default login is account 1002. Settings, then Profile, shows that account's record
        // with the name in capitals.
        ProfileActivity profile = profile(drawer(login(), 11, SettingActivity.class));
        assertEquals("SP1002", text(profile, R.id.sponsorid));
        assertEquals("AC1002", text(profile, R.id.account));
        assertEquals("RAVI KUMAR", text(profile, R.id.name));
        assertEquals("1990-06-01", text(profile, R.id.dob));
        assertEquals("9800000002", text(profile, R.id.contact));
        assertEquals("ravi@mail.example", text(profile, R.id.email));
        // For this record Image holds only the picture folder's address, with no file name after
        // it.
        assertEquals("http://payments.example/apisevices1/Custpic/", profile.Image);
    }

    @Test
    public void anEditedProfileIsSavedAndShown() {
        noCleartext();
        SettingActivity settings = drawer(login(), 11, SettingActivity.class);
        EditProfile edit = tap(profile(settings), R.id.editprofile, EditProfile.class);
        waitFor(() -> text(edit, R.id.name).equals("RAVI KUMAR"));
        type(edit, R.id.name, "Ravi K Sharma");
        // The contact 98111 has 5 digits, so the 10-digit check sets its error and the screen
        // stays open.
        type(edit, R.id.contact, "98111");
        edit.findViewById(R.id.update).performClick();
        assertEquals("10 Digit Contact Number Required", error(edit, R.id.contact));

        type(edit, R.id.contact, "9811111111");
        edit.findViewById(R.id.update).performClick();
        // A 10-digit contact passes, and the edit screen finishes once the update is accepted.
        waitFor(edit::isFinishing);
        // Tapping Profile again on the Settings screen, which is still open, loads a new profile
        // screen from the updated record.
        ProfileActivity profile = profile(settings);
        assertEquals("RAVI K SHARMA", text(profile, R.id.name));
        assertEquals("9811111111", text(profile, R.id.contact));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aPhotoFromTheCameraBecomesMyPicture() throws Exception {
        ProfileActivity profile = profile(drawer(login(), 11, SettingActivity.class));
        profile.findViewById(R.id.profile_photo).performClick();
        // The first item of the photo dialog starts ACTION_IMAGE_CAPTURE for a result.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent camera = shadowOf(profile).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());

        // A 64×48 bitmap of a single colour lets any one pixel stand for the whole picture after
        // the upload and reload.
        Bitmap photo = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        photo.eraseColor(0xFF3366CC);
        // Returning the bitmap in the data extra matches how camera apps return a thumbnail. The
        // screen then uploads it and finishes.
        shadowOf(profile).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", photo));
        waitFor(profile::isFinishing);
        // The upload stores in account 1002's image field a name that begins with the picture
        // folder, then the account number and a dash.
        String picture = Backend.accounts.get("1002").getString("image");
        assertTrue(picture.startsWith("http://payments.example/apisevices1/Custpic/1002-"));
        ProfileActivity again = next(profile, ProfileActivity.class);
        waitFor(() -> picture.equals(again.Image));
        ImageView shown = again.findViewById(R.id.profile_photo);
        // Glide sets the drawable asynchronously, so the test waits for a GlideBitmapDrawable
        // instead of reading it right away.
        waitFor(() -> shown.getDrawable() instanceof GlideBitmapDrawable);
        int pixel = ((GlideBitmapDrawable) shown.getDrawable()).getBitmap().getPixel(0, 0);
        // Each channel may be up to 12 away from 0x33, 0x66 and 0xCC, so small colour shifts from
        // re-encoding the picture do not fail the check.
        assertEquals(0x33, Color.red(pixel), 12);
        assertEquals(0x66, Color.green(pixel), 12);
        assertEquals(0xCC, Color.blue(pixel), 12);
    }

    private static boolean progressShown() {
        // Reads the dialog of the shared Progressbar. Tests wait for it to hide as the sign that a
        // request has ended.
        return Progressbar.getInstance().m_Dialog.isShowing();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theProfileScreensOutliveAServerErrorPage() throws Exception {
        SettingActivity settings = drawer(login(), 11, SettingActivity.class);
        JSONObject me = Backend.accounts.get("1002");
        // the stand-in answers a 500 error page (not JSON) for an account record that lacks a field
        me.remove("image");
        ProfileActivity profile = tap(settings, R.id.profile, ProfileActivity.class);
        // The profile screen must still open, and its progress dialog must close, after the error
        // page comes back.
        waitFor(() -> !progressShown());

        // Without custid the photo upload is answered with the error page as well, and the screen
        // must stay open instead of finishing as it does on success.
        me.remove("custid");
        profile.findViewById(R.id.profile_photo).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent camera = shadowOf(profile).getNextStartedActivityForResult().intent;
        shadowOf(profile).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
        waitFor(() -> !progressShown());
        assertFalse(profile.isFinishing());

        EditProfile edit = tap(profile, R.id.editprofile, EditProfile.class);
        waitFor(() -> !progressShown());
        // Account 1001's record loses its contact field before the update is sent. The four values
        // below pass the screen's own checks, so the click reaches the server, and afterwards the
        // edit screen must still be open.
        Backend.accounts.get("1001").remove("contact");
        String[] fields = {"Ravi Kumar", "9811111111", "ravi@mail.example", "1990-06-01"};
        int[] ids = {R.id.name, R.id.contact, R.id.email, R.id.dob};
        for (int i = 0; i < ids.length; i++) type(edit, ids[i], fields[i]);
        edit.findViewById(R.id.update).performClick();
        waitFor(() -> !progressShown());
        assertFalse(edit.isFinishing());
    }

    @Test
    public void aNewPasswordLogsInAndItsTokenIsKept() throws Exception {
        ChangePassword change = tap(drawer(login(), 11, SettingActivity.class), R.id.changepassword, ChangePassword.class);
        type(change, R.id.oldpass, "ravi#2024pass");
        type(change, R.id.newpass, "ravi#2025pass");
        type(change, R.id.repass, "ravi#2025pass");
        change.findViewById(R.id.chnagepass).performClick();
        // The screen finishes once the server accepts the change.
        waitFor(change::isFinishing);
        SessionManager session = new SessionManager();
        // The session's stored token must equal the one Backend now holds for account 1002.
        assertEquals(Backend.accounts.get("1002").getString("token"), session.getToken(change, "token"));

        // With the login status set to 0, the old password is refused with the invalid dialog and
        // the new password logs in.
        session.setLoginstatus(change, "status", "0");
        submitLogin("9800000002", "ravi#2024pass");
        assertEquals("Invalid contact or password", dialogText());
        login("9800000002", "ravi#2025pass");
    }

    @Test
    public void aPasswordChangeNeedsTheRightOldPasswordAndTwoEqualNewOnes() {
        ChangePassword change = tap(drawer(login(), 11, SettingActivity.class), R.id.changepassword, ChangePassword.class);
        type(change, R.id.oldpass, "ravi#2024pass");
        type(change, R.id.newpass, "ravi#2025pass");
        type(change, R.id.repass, "ravi#2026pass");
        change.findViewById(R.id.chnagepass).performClick();
        // Two different new passwords set the mismatch error on the repeat field.
        assertEquals("Re-Password Not Match", error(change, R.id.repass));

        // With matching new passwords but a wrong old one, the server's refusal appears as a toast
        // and the screen stays open.
        type(change, R.id.oldpass, "ravi#1999pass");
        type(change, R.id.repass, "ravi#2025pass");
        change.findViewById(R.id.chnagepass).performClick();
        toast("Old password is wrong");
        assertFalse(change.isFinishing());
    }

    @Test
    public void contactUsShowsMySponsor() {
        ContactActivity contact = drawer(login(), 14, ContactActivity.class);
        ContactSponsorActivity sponsor = tap(contact, R.id.contactsponsor, ContactSponsorActivity.class);
        // The sponsor screen loads account 1002's sponsor, so the test waits for the sponsor id
        // before reading the other fields.
        waitFor(() -> text(sponsor, R.id.sponsorid).equals("SP1001"));
        assertEquals("ASHA ROY", text(sponsor, R.id.name));
        assertEquals("9800000001", text(sponsor, R.id.contact));
        assertEquals("asha@mail.example", text(sponsor, R.id.email));
    }

    @Test
    public void anAccountWithoutSponsorSaysSo() {
        // Account 1001 has no sponsor, so the screen shows the No Sponsor dialog and the nosponser
        // view.
        ContactActivity contact = drawer(login("9800000001", "root#2024pass"), 14, ContactActivity.class);
        ContactSponsorActivity sponsor = tap(contact, R.id.contactsponsor, ContactSponsorActivity.class);
        assertEquals("No Sponsor", dialogText());
        assertEquals(View.VISIBLE, sponsor.findViewById(R.id.nosponser).getVisibility());
    }

    @Test
    public void anInactiveAccountResendsTheLinkAndChangesItsEmail() throws Exception {
        LoginActivity login = submitLogin("CA1004", "omar#2024pass");
        // Logging in with an inactive account starts DeactivateActivity instead of the dashboard,
        // so the test waits for an activity to be started first.
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        DeactivateActivity inactive = next(login, DeactivateActivity.class);
        assertEquals("omar@mail.example", text(inactive, R.id.emailadd));
        inactive.findViewById(R.id.resendlink).performClick();
        toast("Verification link sent to omar@mail.example");

        inactive.findViewById(R.id.changeemail).performClick();
        Dialog change = ShadowDialog.getLatestDialog();
        // An empty address is refused with the valid-email error on the dialog's field.
        change.findViewById(R.id.submit).performClick();
        assertEquals("Enter valid email", ((EditText) change.findViewById(R.id.editemail)).getError().toString());
        ((EditText) change.findViewById(R.id.editemail)).setText("omar.shah@mail.example");
        change.findViewById(R.id.submit).performClick();
        // A valid address updates both the screen and account 1004's record, and the next resend
        // goes to the new address.
        waitFor(() -> text(inactive, R.id.emailadd).equals("omar.shah@mail.example"));
        assertEquals("omar.shah@mail.example", Backend.accounts.get("1004").getString("email"));
        inactive.findViewById(R.id.resendlink).performClick();
        toast("Verification link sent to omar.shah@mail.example");

        // The login button finishes this screen and starts the login screen.
        inactive.findViewById(R.id.login).performClick();
        assertTrue(inactive.isFinishing());
        next(inactive, LoginActivity.class);
    }

    private static RecyclerView list(Activity a) {
        RecyclerView list = a.findViewById(R.id.recycler_view);
        // Rows arrive after a request, so the test waits for an adapter and at least one child
        // that has been laid out.
        waitFor(() -> list.getAdapter() != null && list.getChildCount() > 0);
        return list;
    }

    private static String row(RecyclerView list, int i, int id) {
        // Reads from the i-th child on screen, which matches adapter position i only while the
        // list is scrolled to the top.
        return ((TextView) list.getChildAt(i).findViewById(id)).getText().toString();
    }

    @Test
    public void theBellListsTheNotifications() {
        // The bell image in the toolbar opens the notification list, and Backend holds two
        // notifications unless a test changes them.
        RecyclerView list = list(tap(login(), R.id.toolbarimage, NotificationActivity.class));
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Festival offer", row(list, 0, R.id.name));
        assertEquals("5% cashback on every recharge this week", row(list, 0, R.id.post));
    }

    @Test
    public void noNotificationsSaysNoResultFound() throws Exception {
        // An empty notifications array shows the No Result Found dialog and the noresult view
        // instead of rows.
        Backend.data.put("notifications", new JSONArray());
        NotificationActivity notes = tap(login(), R.id.toolbarimage, NotificationActivity.class);
        assertEquals("No Result Found", dialogText());
        assertEquals(View.VISIBLE, notes.findViewById(R.id.noresult).getVisibility());
    }

    @Test
    public void theTeamAndTheNotificationsOutliveABrokenAnswer() throws Exception {
        Dashboard dashboard = login();
        // The second team member loses its image and the first notification loses its post, and
        // with that each screen falls back to no result.
        Backend.data.getJSONArray("team").getJSONObject(1).remove("image");
        Backend.data.getJSONArray("notifications").getJSONObject(0).remove("post");
        TeamMemberActivity team = drawer(dashboard, 12, TeamMemberActivity.class);
        assertEquals("No Result Found", dialogText());
        assertEquals(View.VISIBLE, team.findViewById(R.id.noresult).getVisibility());
        NotificationActivity notes = tap(dashboard, R.id.toolbarimage, NotificationActivity.class);
        waitFor(() -> notes.findViewById(R.id.noresult).getVisibility() == View.VISIBLE);

        // without its data the stand-in answers a 500 error page (not JSON)
        Backend.data = null;
        // Each screen is opened again while the error page is being answered. The test passes when
        // each progress dialog closes without the app failing.
        drawer(dashboard, 12, TeamMemberActivity.class);
        waitFor(() -> !progressShown());
        tap(dashboard, R.id.toolbarimage, NotificationActivity.class);
        waitFor(() -> !progressShown());
    }

    @Test
    public void theDrawerListsTheTeam() {
        noCleartext();
        RecyclerView list = list(drawer(login(), 12, TeamMemberActivity.class));
        // Three team members by default; the first row shows its name and post in capitals.
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("NEHA GUPTA", row(list, 0, R.id.name));
        assertEquals("DIRECTOR", row(list, 0, R.id.post));
    }

    @Test
    public void termsAndPaymentPolicyLoadTheirPages() throws Exception {
        noCleartext();
        Dashboard dashboard = login();
        // Entry 13 opens the terms page. Its last loaded URL is fetched through StandIns to check
        // the page's heading.
        String terms = shadowOf((WebView) drawer(dashboard, 13, TNCActivity.class).findViewById(R.id.webView)).getLastLoadedUrl();
        assertTrue(StandIns.fetch(terms).contains("<h1>Terms And Conditions</h1>"));

        // Entry 4 opens SweetPaymentActivity, whose policy button opens the payment policy page.
        SweetPaymentActivity shop = drawer(dashboard, 4, SweetPaymentActivity.class);
        WebView policy = tap(shop, R.id.policy, PaymentPolicyActivity.class).findViewById(R.id.webView);
        assertTrue(StandIns.fetch(shadowOf(policy).getLastLoadedUrl()).contains("<h1>Payment Policy</h1>"));
    }

    private static Notification push(FcmMessagingService service, String image) {
        // Delivers one push with a title, a body and an image field, then returns the first
        // notification the NotificationManager holds.
        service.onMessageReceived(new RemoteMessage.Builder("cashlessatm@fcm.googleapis.com")
                .addData("title", "Festival offer").addData("body", "5% cashback on every recharge")
                .addData("image", image).build());
        return shadowOf(service.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
    }

    @Test
    public void aPushMessagePostsANotificationThatOpensTheList() throws Exception {
        FcmMessagingService service = Robolectric.setupService(FcmMessagingService.class);
        File picture = File.createTempFile("push", "");
        // An 8×8 BMP in a temporary file gives the image field a file URI that the service can
        // load without network access.
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "bmp", picture);
        assertNotNull(push(service, picture.toURI().toString()).extras.get(Notification.EXTRA_PICTURE));
        // the next message, without a picture, shows none
        Notification posted = push(service, "http://payments.example/Admin/NIMAGE/");
        assertNull(posted.extras.get(Notification.EXTRA_PICTURE));
        assertEquals("Festival offer", posted.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("5% cashback on every recharge", posted.extras.getString(Notification.EXTRA_TEXT));
        // The content intent targets NotificationActivity, so tapping the notification opens the
        // list.
        Intent open = shadowOf(posted.contentIntent).getSavedIntent();
        assertEquals(NotificationActivity.class.getName(), open.getComponent().getClassName());
    }

    @Test
    public void theWalletAndMerchantTilesOpenTheirScreens() {
        Dashboard dashboard = login();
        // Each tile opens its screen, which is identified by the title text it shows.
        assertEquals("E-Wallet", text(tap(dashboard, R.id.ewallet, EwalletActivity.class), R.id.title));
        assertEquals("Pay Merchant", text(tap(dashboard, R.id.marchent, PayMarchantActivity.class), R.id.title));
    }

    /** Opens the cash-transfer screen through Settings on the given day of this month (the screen reads the device's date). */
    private static CashTransferDetail cashTransferOn(int day) {
        SettingActivity settings = drawer(login(), 11, SettingActivity.class);
        // The date is built before the static mock starts, so this is the real getInstance. Only
        // the day changes, while month and time stay current.
        Calendar date = Calendar.getInstance();
        date.set(Calendar.DAY_OF_MONTH, day);
        // CALLS_REAL_METHODS keeps all other Calendar statics real; only the no-argument
        // getInstance returns the fixed date.
        try (MockedStatic<Calendar> clock = Mockito.mockStatic(Calendar.class, Mockito.CALLS_REAL_METHODS)) {
            clock.when(Calendar::getInstance).thenReturn(date);
            // The screen is built inside the try, so it reads the fixed date. The mock ends when
            // this method returns.
            return tap(settings, R.id.cashtransfer, CashTransferDetail.class);
        }
    }

    private static void fill(CashTransferDetail detail, String amount) {
        ((Spinner) detail.findViewById(R.id.actype)).setSelection(1);
        // Values go into the fields in the order of ids, with the repeat account number equal to
        // the account number, so the match check passes unless a test changes it.
        String[] fields = {"Ravi Kumar", "5500123456", "5500123456", "SBIN0001234", "State Bank", "Main Road", "12 Main Road", amount};
        int[] ids = {R.id.accountholder, R.id.accountno, R.id.raccountno, R.id.ifsccode, R.id.bname, R.id.branch, R.id.address, R.id.amount};
        for (int i = 0; i < ids.length; i++) type(detail, ids[i], fields[i]);
    }

    @Test
    public void aBankAccountForCashTransferIsTakenFromThe26th() throws Exception {
        // Day 27 is after the 26th, so no wait dialog opens.
        CashTransferDetail detail = cashTransferOn(27);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        fill(detail, "2000");
        // A repeat number with its last two digits swapped sets the mismatch error.
        type(detail, R.id.raccountno, "5500123465");
        detail.findViewById(R.id.submit).performClick();
        assertEquals("Re-Account No Not Match", error(detail, R.id.raccountno));

        type(detail, R.id.raccountno, "5500123456");
        detail.findViewById(R.id.submit).performClick();
        assertEquals("Account Detail Submitted Successfully", dialogText());
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog).performClick();
        assertTrue(detail.isFinishing());
        // The saved bank account records the spinner choice as Accouttype Saving.
        assertEquals("Saving", Backend.accounts.get("1002").getJSONArray("bankaccounts").getJSONObject(0).getString("Accouttype"));

        // Submitting the same details a second time is refused as already existing.
        detail.findViewById(R.id.submit).performClick();
        assertEquals("Account Detail Already Exist", dialogText());
    }

    @Test
    public void anAmountAbove5000IsTakenWithPanAndAadharBoth() {
        CashTransferDetail detail = cashTransferOn(27);
        // A lone dot is not an amount, so the amount field gets the Invalid Amount error.
        fill(detail, ".");
        detail.findViewById(R.id.submit).performClick();
        assertEquals("Invalid Amount", error(detail, R.id.amount));
        // 100000 is above 5000, so both PAN and Aadhaar are filled in before the details are
        // accepted.
        type(detail, R.id.amount, "100000");
        type(detail, R.id.panno, "ABCDE1234F");
        type(detail, R.id.adharno, "111122223333");
        detail.findViewById(R.id.submit).performClick();
        assertEquals("Account Detail Submitted Successfully", dialogText());
    }

    @Test
    public void beforeThe26thTheScreenSaysHowLongToWaitAndCloses() {
        CashTransferDetail detail = cashTransferOn(20);
        AlertDialog wait = ShadowAlertDialog.getLatestAlertDialog();
        // On day 20 the title reads after6Days, since 26 − 20 = 6. The dialog's positive button
        // closes the screen.
        assertEquals("You Can Transfer Money after6Days", shadowOf(wait).getTitle().toString());
        wait.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(detail::isFinishing);
    }
}
