/*
 * Drives the app from its login screen into the dashboard under Robolectric. The tests edit the
 * stub Backend's account data to change what the server answers. They move the main looper clock
 * with idleFor and use waitFor where a reply comes back from a background request. Covered here
 * are the wallet refresh and its pause while the screen is stopped, refused and empty logins, and
 * deactivated accounts. Also covered are the saved session with logout from the drawer, and the
 * shop strip with its search.
 */
package isdo.cashlessatm;

import static isdo.cashlessatm.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import isdo.cashlessatm.cuelink.SearchAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import stubs.Backend;

@RunWith(RobolectricTestRunner.class)
public class LoginAndDashboardTest {
    @Before
    public void setUp() throws Exception {
        // Runs before every test. The tests below expect accounts 1002, 1003 and 1004 to hold
        // their starting data, for example a wallet of 1200 for 1002, which they then edit.
        standIns();
    }

    /**
     * Reads a TextView's current text as a String. The wallet view carries a leading space, so it
     * is compared with values such as " 1200".
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void startsOnTheLoginScreenAndLogsInToTheDashboard() throws Exception {
        noCleartext();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertNotNull(login.findViewById(R.id.login));
        // Nothing has been started yet: with no saved session the login screen stays in front.
        assertNull(shadowOf(login).getNextStartedActivity());

        // login(contact, password) returns the Dashboard it reaches. This contact belongs to
        // account 1002, whose name, sponsor id and wallet of 1200 are then read off the screen.
        Dashboard dashboard = login("9800000002", "ravi#2024pass");
        assertEquals("RAVI KUMAR", text(dashboard, R.id.username));
        assertEquals("SP1002", text(dashboard, R.id.sponsorid));
        assertEquals(" 1200", text(dashboard, R.id.text));

        // the wallet is refreshed from the server a second after the start
        Backend.accounts.get("1002").put("wallet", "1750");
        // idleFor(1000) moves the clock past the one-second delay so the refresh is sent. Its
        // reply comes back on another thread, hence the waitFor before the text reads 1750.
        idleFor(1000);
        waitFor(() -> text(dashboard, R.id.text).equals(" 1750"));

        // an account without a picture keeps the layout's placeholder once the screen has settled
        idleFor(1000);
        ImageView picture = dashboard.findViewById(R.id.profile_image);
        assertNotNull(picture.getDrawable());
        // The drawable must still be the one built from R.drawable.home, so nothing replaced it
        // once the refresh settled.
        assertEquals(R.drawable.home, shadowOf(picture.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void theRefreshRestsWhileTheDashboardIsStoppedAndKeepsTheVerifyAlert() throws Exception {
        LoginActivity login = submitLogin("9800000003", "mina#2024pass");
        waitFor(login::isFinishing);
        // The Dashboard is built by hand from the intent the login started, so the test holds its
        // ActivityController and can drive pause, stop and restart itself.
        ActivityController<Dashboard> screen = Robolectric.buildActivity(Dashboard.class, shadowOf(login).getNextStartedActivity()).setup();
        Dashboard dashboard = screen.get();
        Backend.accounts.get("1003").put("wallet", "1750");
        screen.pause().stop();
        // Advances the clock by 61 seconds while the screen is stopped, so any refresh still
        // scheduled would come due in that span.
        idleFor(61000);
        // a refresh started now would have answered within this second
        Thread.sleep(1000);
        // After the real one-second sleep, a short idle runs any reply callbacks that were posted.
        // The wallet still shows 80, its value at login, so no refresh ran while stopped.
        idleFor(10);
        assertEquals(" 80", text(dashboard, R.id.text));

        // back on the dashboard the refresh runs again; the unverified account keeps its alert and gets no sponsor id
        screen.restart().resume();
        idleFor(1000);
        waitFor(() -> text(dashboard, R.id.text).equals(" 1750"));
        assertEquals(View.VISIBLE, dashboard.findViewById(R.id.textmarque).getVisibility());
        assertEquals("", text(dashboard, R.id.sponsorid));
    }

    @Test
    public void aRefusedLoginShowsTheServersMessageAndStays() {
        LoginActivity login = submitLogin("9800000002", "wrong-password");
        // The dialog shows the server's own refusal text, and the login screen neither finishes
        // nor starts another screen.
        assertEquals("Invalid contact or password", dialogText());
        assertFalse(login.isFinishing());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void anEmptyFieldGetsItsErrorAndNothingIsSent() {
        // Only the empty password gets an error while the filled contact gets none. No dialog
        // appears because no request is made.
        LoginActivity login = submitLogin("9800000002", "");
        assertNotNull(((EditText) login.findViewById(R.id.password)).getError());
        assertNull(((EditText) login.findViewById(R.id.contact)).getError());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void anInactiveAccountOpensTheDeactivatedScreen() {
        // A customer id is used as the contact here. The deactivated screen receives the account's
        // e-mail and its bare id 1004 as extras.
        LoginActivity login = submitLogin("CA1004", "omar#2024pass");
        // The start follows the server's reply on a background thread. Peeking waits for it and
        // leaves the intent for getNextStartedActivity below.
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        Intent in = shadowOf(login).getNextStartedActivity();
        assertEquals(DeactivateActivity.class.getName(), in.getComponent().getClassName());
        assertEquals("omar@mail.example", in.getStringExtra("email"));
        assertEquals("1004", in.getStringExtra("id"));
    }

    @Test
    public void aRefreshThatFindsTheAccountDeactivatedOpensTheDeactivatedScreen() throws Exception {
        Dashboard dashboard = login();
        // With the account marked inactive, the next one-second refresh sees it, and the dashboard
        // finishes itself and opens the deactivated screen.
        Backend.accounts.get("1002").put("active", "0");
        idleFor(1000);
        waitFor(dashboard::isFinishing);
        Intent in = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(DeactivateActivity.class.getName(), in.getComponent().getClassName());
        assertEquals("ravi@mail.example", in.getStringExtra("email"));
        assertEquals("1002", in.getStringExtra("id"));
    }

    @Test
    public void aSavedLoginStartsOnTheDashboardAndLogoutEndsIt() {
        // The first login saves the session, so a fresh LoginActivity finishes at once and starts
        // the Dashboard instead.
        login();
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertTrue(again.isFinishing());
        Dashboard dashboard = next(again, Dashboard.class);

        DrawerLayout drawer = dashboard.findViewById(R.id.drawer_layout);
        dashboard.findViewById(R.id.drawermenu).performClick();
        // the drawer slides in as frames are drawn
        View decor = dashboard.getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888));
        // Each 16 ms step draws the decor view, which advances the drawer's slide. The loop ends
        // when the drawer is open or after 100 frames, about 1.6 seconds of clock time.
        for (int i = 0; i < 100 && !drawer.isDrawerOpen(Gravity.START); i++) {
            idleFor(16);
            decor.draw(canvas);
        }
        assertTrue(drawer.isDrawerOpen(Gravity.START));
        ListView menu = dashboard.findViewById(R.id.listview);
        // Position 17 of the drawer list is Logout. Clicking it finishes the dashboard at once.
        assertEquals("Logout", menu.getAdapter().getItem(17));
        menu.performItemClick(null, 17, 17);
        assertTrue(dashboard.isFinishing());
        // Logout sets the saved status back to "0", clears the saved customer id and starts the
        // login screen again.
        assertEquals("0", new SessionManager().getLoginstatus(dashboard, "status"));
        assertEquals("", new SessionManager().getCustId(dashboard, "custid"));
        next(dashboard, LoginActivity.class);
    }

    @Test
    public void theShopStripListsTheShopsAndTheSearchFindsOne() {
        noCleartext();
        Dashboard dashboard = login();
        RecyclerView shops = dashboard.findViewById(R.id.recycler_view);
        // The shop list comes from a request, so the adapter is set only later. The strip then
        // holds three shops.
        waitFor(() -> shops.getAdapter() != null);
        assertEquals(3, shops.getAdapter().getItemCount());

        AutoCompleteTextView search = dashboard.findViewById(R.id.search);
        search.setText("fresh");
        // Typing filters the search adapter asynchronously. One shop matches, while the strip
        // below keeps all three.
        waitFor(() -> search.getAdapter().getCount() == 1);
        assertEquals("Fresh Mart", ((SearchAdapter) search.getAdapter()).getItem(0).getName());
        assertEquals(3, shops.getAdapter().getItemCount());
        // a search with no match leaves the row shown, and a tap on it opens its own shop
        boolean[] filtered = {false};
        ((SearchAdapter) search.getAdapter()).getFilter().filter("zz", count -> filtered[0] = true);
        waitFor(() -> filtered[0]);
        // Row 0 is the row left from the earlier match. Its card view click starts an activity
        // carrying that shop's url extra.
        search.getAdapter().getView(0, null, null).findViewById(R.id.card_view).performClick();
        assertEquals("https://shop.example/grocery", shadowOf(dashboard).getNextStartedActivity().getStringExtra("url"));
    }
}
