/*
 * Tests the SDK offer wall that is reached from the logged-in dashboard, with OfferServer
 * installed before each test to answer the wall's requests. offerWall() goes through the survey
 * screen into OffersActivity, and history() switches to the history tab and waits for its list.
 * dialog() waits for a shown support-library AlertDialog and checks its message. The tests cover
 * the offer list and a tap on an offer, a failed load, and the history rows. They also cover the
 * missing-credits support form and its validation, replies that land after the screen is
 * destroyed, and the toast for completed transactions.
 */
package isdo.cashlessatm;

import static isdo.cashlessatm.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.privinex.sdk.R;
import com.privinex.sdk.ui.OffersActivity;
import com.privinex.sdk.ui.OpenOfferView;
import com.privinex.sdk.ui.TransactionView;

import java.util.Map;

import okhttp3.mockwebserver.MockResponse;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import stubs.OfferServer;
import stubs.StandIns;

/** The offer wall (issue 9), from the app's start: drawer "Ads Criteria" -> "Offerwall " -> "Offer wall". */
@RunWith(RobolectricTestRunner.class)
public class OfferWallTest {
    @Before
    public void setUp() throws Exception {
        standIns();
        // OfferServer also keeps the tickets sent by the support form; they are read back through
        // OfferServer.tickets.
        OfferServer.install();
    }

    /**
     * Position 1 of the survey screen's list opens the offer wall, and next() returns the
     * OffersActivity that the click started.
     */
    private static OffersActivity offerWall() {
        SurveyActivity offerwall = SurveysTest.offerwall(login());
        ((ListView) offerwall.findViewById(R.id.list)).performItemClick(null, 1, 1);
        return next(offerwall, OffersActivity.class);
    }

    private static ListView history(OffersActivity wall) {
        // The history fragment and its list are created after the tab click and filled by a
        // request, so the test waits for both the view and its adapter.
        wall.findViewById(R.id.history_tab).performClick();
        waitFor(() -> wall.findViewById(R.id.fragment_offer_history_list) != null
                && ((ListView) wall.findViewById(R.id.fragment_offer_history_list)).getAdapter() != null);
        return wall.findViewById(R.id.fragment_offer_history_list);
    }

    private static String text(OffersActivity wall, int id) {
        return ((TextView) wall.findViewById(id)).getText().toString();
    }

    /** Waits for the support library's dialog and returns its message. */
    private static AlertDialog dialog(String message) {
        // Checks the type as well as isShowing, because a different dialog may be the latest one
        // until the AlertDialog appears.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(message, ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        return (AlertDialog) dialog;
    }

    @Test
    public void theWallShowsTheOffersForThisUserAndATapOpensOne() throws Exception {
        OffersActivity wall = offerWall();
        ListView offers = wall.findViewById(R.id.offers_list);
        waitFor(() -> offers.getAdapter() != null);
        // The wall lists three offers. Each item is a Map whose "name" field holds the title
        // shown.
        assertEquals(3, offers.getAdapter().getCount());
        assertEquals("Join Fresh Mart", ((Map<?, ?>) offers.getAdapter().getItem(1)).get("name"));
        offers.performItemClick(null, 1, 1);
        // Fetching the started intent's url plays the browser's part in opening the offer. That
        // visit adds a row to the history, which otherwise holds three rows as the history test
        // shows, so four are expected.
        StandIns.fetch(shadowOf(wall).getNextStartedActivity().getDataString());
        assertEquals(4, history(wall).getAdapter().getCount());
    }

    @Test
    public void aWallThatCannotBeLoadedSaysSo() {
        // Every request to the offer host now answers 503, so loading the wall fails and a toast
        // reports it.
        StandIns.serve("privinex.example", request -> new MockResponse().setResponseCode(503));
        offerWall();
        waitFor(() -> "Offers could not be loaded, try again later".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void theHistoryTabShowsCompletedAndOpenedOffersInTheirOwnRows() {
        ListView list = history(offerWall());
        // The three history rows use different views: a TransactionView with the +120 payout for
        // the completed offer, and OpenOfferView rows for opened offers.
        assertEquals(3, list.getAdapter().getCount());
        View completed = list.getAdapter().getView(0, null, list);
        assertTrue(completed instanceof TransactionView);
        assertEquals("+120", ((TextView) completed.findViewById(R.id.transaction_payout)).getText().toString());
        assertTrue(list.getAdapter().getView(1, null, list) instanceof OpenOfferView);
    }

    @Test
    public void missingCreditsOnAnOfferOpenedADayAgoSendsATicket() throws Exception {
        OffersActivity wall = offerWall();
        ListView list = history(wall);
        ((OpenOfferView) list.getAdapter().getView(1, null, list)).missingPoints.performClick();
        assertEquals(View.VISIBLE, wall.findViewById(R.id.support_container).getVisibility());
        assertEquals("+1,250.5", text(wall, R.id.incomplete_offer_transaction_payout));
        EditText email = wall.findViewById(R.id.support_email_input);
        // Typing into the e-mail field validates nothing. The name layout shows no error and focus
        // stays on the field until send is pressed.
        email.requestFocus();
        email.setText("r");
        assertNull(((TextInputLayout) wall.findViewById(R.id.fragment_support_name_layout)).getError());
        assertTrue(email.isFocused());
        // Send checks the name first. Once the name is filled, the short address is rejected and
        // the full one passes.
        wall.findViewById(R.id.support_send_btn).performClick();
        assertEquals("Name is required",
                ((TextInputLayout) wall.findViewById(R.id.fragment_support_name_layout)).getError().toString());
        ((EditText) wall.findViewById(R.id.support_name_input)).setText("Ravi Kumar");
        ((EditText) wall.findViewById(R.id.support_email_input)).setText("ravi@mail");
        wall.findViewById(R.id.support_send_btn).performClick();
        assertEquals("Enter a valid e-mail address",
                ((TextInputLayout) wall.findViewById(R.id.fragment_support_email_layout)).getError().toString());
        ((EditText) wall.findViewById(R.id.support_email_input)).setText("ravi@mail.example");
        wall.findViewById(R.id.support_send_btn).performClick();
        // A successful send shows this confirmation, and pressing its positive button hides the
        // support container again.
        dialog("Your inquiry has been sent. We will get back to you by e-mail.")
                .getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> wall.findViewById(R.id.support_container).getVisibility() == View.GONE);
        // The first stored ticket must carry the row's click id, the missing-credits subject and
        // the message. The three are joined by spaces and compared in one assertion.
        JSONObject ticket = OfferServer.tickets.get(0);
        assertEquals("C-1002-2 missingcredits ''", ticket.getString("click_id") + " " + ticket.getString("subject")
                + " " + ticket.getString("message"));
    }

    /**
     * Builds the wall from the started intent rather than through next(), so the test holds the
     * controller and can destroy the screen while requests are in flight.
     */
    private static ActivityController<OffersActivity> open(SurveyActivity offerwall) {
        ((ListView) offerwall.findViewById(R.id.list)).performItemClick(null, 1, 1);
        return Robolectric.buildActivity(OffersActivity.class, shadowOf(offerwall).getNextStartedActivity()).setup();
    }

    @Test
    public void repliesThatArriveAfterTheWallIsLeftAreDropped() {
        SurveyActivity offerwall = SurveysTest.offerwall(login());
        ActivityController<OffersActivity> left = open(offerwall);
        left.get().findViewById(R.id.history_tab).performClick();
        // Runs the tab's fragment transaction at once so the history progress bar exists before
        // the screen is destroyed.
        left.get().getSupportFragmentManager().executePendingTransactions();
        View spinner = left.get().findViewById(R.id.fragment_offer_history_progressbar);
        left.pause().stop().destroy();
        // The history reply still arrives after destroy and hides the spinner. The test passes
        // only if handling that reply does not fail.
        waitFor(() -> spinner.getVisibility() == View.INVISIBLE);

        ActivityController<OffersActivity> controller = open(offerwall);
        OffersActivity wall = controller.get();
        ListView list = history(wall);
        ((OpenOfferView) list.getAdapter().getView(1, null, list)).missingPoints.performClick();
        ((EditText) wall.findViewById(R.id.support_name_input)).setText("Ravi Kumar");
        ((EditText) wall.findViewById(R.id.support_email_input)).setText("ravi@mail.example");
        // From here the offer host answers 503, so the ticket sent next fails after its screen is
        // destroyed. The failure is only logged, and the test waits for that log line.
        StandIns.serve("privinex.example", request -> new MockResponse().setResponseCode(503));
        wall.findViewById(R.id.support_send_btn).performClick();
        controller.pause().stop().destroy();
        waitFor(() -> ShadowLog.getLogs().stream().anyMatch(log -> "Message sending failed: onFailure()".equals(log.msg)));
    }

    @Test
    public void anOfferOpenedLessThanADayAgoIsNotYetForSupport() {
        OffersActivity wall = offerWall();
        ListView list = history(wall);
        ((OpenOfferView) list.getAdapter().getView(2, null, list)).missingPoints.performClick();
        // Row 2 was opened less than 24 hours ago, so its button shows this notice and the support
        // form stays hidden.
        dialog("Some offers take up to 24 hours to credit. Please check again later.");
        assertEquals(View.GONE, wall.findViewById(R.id.support_container).getVisibility());
    }

    @Test
    public void completedTransactionsAreToldOneMessageEach() {
        // Called directly on an AdsenceSurvey made with the dashboard. Each completed transaction
        // is told in its own toast, and the latest one must name the 120 payout and the id T7001.
        new AdsenceSurvey(login()).getCompletedTransactions();
        waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Completed offer"));
        String told = ShadowToast.getTextOfLatestToast();
        assertTrue(told, told.contains("120") && told.contains("T7001"));
    }
}
