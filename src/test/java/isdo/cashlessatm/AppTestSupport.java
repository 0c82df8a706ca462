package isdo.cashlessatm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import stubs.Backend;
import stubs.StandIns;

/** What the tests share: the stand-ins, the app's start with a login, and waiting for background work. */
public final class AppTestSupport {
    private AppTestSupport() {
    }

    /** Starts the stand-ins (once) and puts the backend back to its seed data. */
    public static void standIns() throws Exception {
        StandIns.start();
        Backend.reset();
    }

    /** Leads cleartext HTTP nowhere until the next {@link #standIns()}: only the https calls reach the stand-ins. */
    public static void noCleartext() {
        System.setProperty("http.proxyPort", "1");
    }

    /** Plays the WebView's part: tells the screen's WebViewClient that the page at the address started loading. */
    public static void pageStarted(WebView view, String url) {
        shadowOf(view).getWebViewClient().onPageStarted(view, url, null);
    }

    /** Runs the main looper until the condition holds: the app's AsyncTasks work on real threads. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("timed out waiting");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Lets the main looper's clock run on, for delayed work such as the wallet refresh. */
    public static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The app's start: the login screen, filled in and sent. */
    public static LoginActivity submitLogin(String contact, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.contact)).setText(contact);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.login).performClick();
        return login;
    }

    /** Logs in through the real login screen and opens the dashboard that it starts. */
    public static Dashboard login(String contact, String password) {
        LoginActivity login = submitLogin(contact, password);
        waitFor(login::isFinishing);
        return next(login, Dashboard.class);
    }

    /** Logs in as the seeded user 1002 (RAVI KUMAR). */
    public static Dashboard login() {
        return login("9800000002", "ravi#2024pass");
    }

    /** Creates the activity that `from` started last, as the system would. */
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing was started", intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Waits for a dialog of the app's `dialog` layout and returns its message. */
    public static String dialogText() {
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.text_dialog) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        return ((TextView) dialog.findViewById(R.id.text_dialog)).getText().toString();
    }
}
