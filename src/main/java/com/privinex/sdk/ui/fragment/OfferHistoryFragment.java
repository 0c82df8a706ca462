/*
 * Shows the user's past transactions, fetched through the REST client, and lets them send a
 * missing-credits support request about any row whose transaction has a click id. onCreateView
 * binds the views and starts loadTransactionHistory, whose success callback installs
 * TransactionsAdapter; the adapter picks one of two row views per item by clickId. Tapping the
 * missing-points control on an open-offer row checks the 24-hour rule, then swaps the history
 * container for the support container and binds that transaction, which is kept in
 * inCompleteTransaction. The send button validates name, email and message in order and, if all
 * pass, builds an ADSupportRequest from the form and the stored transaction, reporting the reply
 * through showAlert. Every visibility toggle sets both containers at once, one VISIBLE and the
 * other GONE.
 */
package com.privinex.sdk.ui.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privinex.sdk.R;
import com.privinex.sdk.rest.AdscendAPI;
import com.privinex.sdk.rest.model.Transaction;
import com.privinex.sdk.rest.request.ADSupportRequest;
import com.privinex.sdk.rest.video.ADRequestListener;
import com.privinex.sdk.ui.OpenOfferView;
import com.privinex.sdk.ui.TransactionView;
import com.privinex.sdk.util.Util;

import java.net.HttpURLConnection;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;

/**
 * The History tab of the offerwall. It lists the user's past transactions.
 * Completed offers and opened but not completed offers use different item views.
 * For an incomplete offer the user can open a support screen and send a ticket about missing credits.
 */
public class OfferHistoryFragment extends Fragment implements View.OnClickListener {
    /**
     * Log tag built by Util.tag from the simple class name; used only for debug logging.
     */
    private final String TAG = Util.tag(this.getClass().getSimpleName());
    /**
     * Set at the end of bindIncompleteOfferDataToSupport and read by sendMailToSupport, so a send
     * uses whichever transaction was bound most recently; it stays null until a support form has
     * been bound.
     */
    private Transaction inCompleteTransaction;
    private ListView mListView;
    private ProgressBar mProgressBar;
    private RelativeLayout supportContainer;
    private RelativeLayout offerHistoryContainer;
    /**
     * Rebuilt on every support bind and used only to format the payout text.
     */
    private DecimalFormat numberFormatter;

    public OfferHistoryFragment() {
        // Required empty public constructor
    }

    /**
     * Takes no arguments and sets no bundle; all data comes from the history request started in
     * onCreateView.
     */
    public static OfferHistoryFragment newInstance() {
        return new OfferHistoryFragment();
    }

    /**
     * Shows the history list and hides the support screen.
     */
    public void reloadData() {
        // Same effect as setSupportScreenVisibility(false); needs onCreateView to have run, since
        // both containers are assigned there.
        offerHistoryContainer.setVisibility(View.VISIBLE);
        supportContainer.setVisibility(View.GONE);
    }

    /**
     * A flag used to determine whether support screen is being shown.
     * @return android.view.View#getVisibility()
     */
    public int getSupportContainerVisibility() {
        // Returns View.VISIBLE while the support form is open and GONE after reloadData or after
        // the success dialog's OK; valid only once onCreateView has assigned the container.
        return this.supportContainer.getVisibility();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View fragmentView = inflater.inflate(R.layout.adscend_fragment_offer_history, container, false);
        // All views are looked up before loadTransactionHistory is called, because its callbacks
        // use mListView and mProgressBar.
        mListView = fragmentView.findViewById(R.id.fragment_offer_history_list);
        mProgressBar = fragmentView.findViewById(R.id.fragment_offer_history_progressbar);
        supportContainer = fragmentView.findViewById(R.id.support_container);
        offerHistoryContainer = fragmentView.findViewById(R.id.offer_history_container);
        Button sendMessage = fragmentView.findViewById(R.id.support_send_btn);
        // The fragment itself is the listener; onClick filters by view id.
        sendMessage.setOnClickListener(this);
        Log.d(TAG, "onCreateView");
        // Each time the view is created, a new history request starts.
        loadTransactionHistory();

        return fragmentView;
    }

    @Override
    public void onClick(View v) {
        // Only the send button is handled; a failed validation leaves the error text on the first
        // bad field and nothing is sent.
        if (v.getId() == R.id.support_send_btn) {
            if(validateInputFields()){
                sendMailToSupport();
            }
        }

    }

    /**
     * The asynchronous task that loads transaction history.
     */
    public void loadTransactionHistory() {
        // The spinner is shown here and both callbacks hide it with INVISIBLE, so it disappears
        // whether or not the request succeeds.
        mProgressBar.setVisibility(View.VISIBLE);
        AdscendAPI.getAdscendAPI().getHistory(AdscendAPI.pubId, AdscendAPI.adwallId, AdscendAPI.subId1, new ADRequestListener(){

            @Override
            @SuppressWarnings("unchecked")
            public void onSuccess(int resultCode, Object payload) {
                // The payload is cast without a check; the listener contract is relied on to
                // deliver a list of Transaction.
                List<Transaction> transactionList = (List<Transaction>) payload;
                // A null or empty list, or a fragment that has left its activity meanwhile, leaves
                // the ListView's adapter unchanged, so no rows are added.
                if (transactionList != null && transactionList.size() > 0 && isAdded()) {
                    // Resource id 0 is passed because getView inflates its own layouts and never
                    // uses the ArrayAdapter default.
                    TransactionsAdapter adapter = new TransactionsAdapter(getActivity(), 0, transactionList);
                    mListView.setAdapter(adapter);
                }
                mProgressBar.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onFailure(int resultCode, Object payload) {
                Log.d(TAG, "loadTransactionHistory onFailure()");
                mProgressBar.setVisibility(View.INVISIBLE);
            }
        });
    }

    /**
     * Prepares a ticket with all required parameters fulfilled.
     */
    private void sendMailToSupport(){
        // Field values are read from the view hierarchy at send time, after validateInputFields
        // has accepted them.
        EditText nameEt   = getView().findViewById(R.id.support_name_input);
        EditText emailEt  = getView().findViewById(R.id.support_email_input);
        EditText msgEt    = getView().findViewById(R.id.support_message_input);
        TextView offerNameEt    = getView().findViewById(R.id.incomplete_offer_name);

        // An empty message becomes the two-character text '' so the request never carries an empty
        // message; for example "" becomes "''" and "hi" stays "hi".
        String additionalMessage = msgEt.getText().toString().isEmpty() ? "''" : msgEt.getText().toString();

        ADSupportRequest request = new ADSupportRequest();
        request.name = nameEt.getText().toString();
        request.email = emailEt.getText().toString();
        // The subject is fixed, so every request from this screen is a missing-credits ticket.
        request.subject = "missingcredits";
        request.message = additionalMessage;
        // Offer details come from the transaction stored by the last bind; completedAt takes the
        // raw timestamp string, not the reformatted date shown on screen.
        request.offerName = inCompleteTransaction.offerName;
        request.offer_id = inCompleteTransaction.offerId;
        request.click_id = inCompleteTransaction.clickId;
        request.completedAt = inCompleteTransaction.timestamp;

        Log.d(TAG, "SENT: " + request.toString());

        AdscendAPI.getAdscendAPI().createSupportTicket(request,AdscendAPI.pubId, AdscendAPI.adwallId, AdscendAPI.subId1, new ADRequestListener(){

            @Override
            public void onSuccess(int resultCode, Object payload) {
                // Only HTTP 201 Created shows the success dialog; any other code delivered to
                // onSuccess shows nothing and the form stays open. A fragment that has left its
                // activity meanwhile shows nothing.
                if(resultCode == HttpURLConnection.HTTP_CREATED && isAdded()) {
                    showAlert(getString(R.string.success));
                }
            }

            @Override
            public void onFailure(int resultCode, Object payload) {
                // The failure dialog only dismisses, so the filled form stays on screen for
                // another attempt.
                if (isAdded())
                    showAlert(getString(R.string.failure));
                Log.d(TAG, "Message sending failed: onFailure()");
            }
        });

    }

    /**
     * Fills in fields based on the transaction selected.
     * @param inCompleteTransaction
     */
    private void bindIncompleteOfferDataToSupport(Transaction inCompleteTransaction) {
        //Fragment Support screen UI binding
        TextView incompleteOfferDescription = getView().findViewById(R.id.incomplete_offer_description);
        // These lookups go through getView(), so binding is valid only while the fragment's view
        // exists.
        TextView incompleteOfferTransactionPayout = getView().findViewById(R.id.incomplete_offer_transaction_payout);
        TextView incompleteOfferTransactionDate = getView().findViewById(R.id.open_offer_incomplete_transaction_date);
        TextView incompleteOfferName = getView().findViewById(R.id.incomplete_offer_name);
        EditText messageEditText = getView().findViewById(R.id.support_message_input);
        EditText emailEditText = getView().findViewById(R.id.support_email_input);
        EditText nameEditText = getView().findViewById(R.id.support_name_input);

        incompleteOfferDescription.setText(inCompleteTransaction.getDescription());
        incompleteOfferName.setText(inCompleteTransaction.getOfferName());
        
        // Clearing the fields can fire watchers attached by an earlier bind, and those recheck
        // only their own field; disableError runs afterwards for the errors still left.
        messageEditText.setText("");
        emailEditText.setText("");
        nameEditText.setText("");

        emailEditText.clearFocus();
        messageEditText.clearFocus();
        nameEditText.clearFocus();

        // From here on, each edit to a field goes to MyTextWatcher.afterTextChanged, which clears
        // or rechecks that field's error.
        nameEditText.addTextChangedListener(new MyTextWatcher(nameEditText));
        emailEditText.addTextChangedListener(new MyTextWatcher(emailEditText));
        messageEditText.addTextChangedListener(new MyTextWatcher(messageEditText));

        // Clears name and email errors left from the previous inquiry; the message layout's error
        // is not touched here.
        disableError();

        // US-locale formatting with comma grouping and at most three decimals; for example
        // "1250.5" prints as "+1,250.5" and "2.50" as "+2.5". A plus sign is always prefixed.
        numberFormatter = (DecimalFormat) NumberFormat.getInstance(Locale.US);
        DecimalFormatSymbols symbols      = numberFormatter.getDecimalFormatSymbols();
        symbols.setGroupingSeparator(',');
        numberFormatter.setDecimalFormatSymbols(symbols);
        String amount = "+" + numberFormatter.format(Double.parseDouble(inCompleteTransaction.currencyAdjustment));
        incompleteOfferTransactionPayout.setText(amount);

        // Util.dateString converts the timestamp from a pattern with a numeric zone offset to
        // month/day/year with hh 12-hour hours.
        incompleteOfferTransactionDate.setText(Util.dateString(inCompleteTransaction.timestamp, "yyyy-MM-dd'T'HH:mm:ssZ", "MM/dd/yyyy hh:mm:ss") );
        // The transaction is stored last, so a later send uses exactly the data shown in this
        // form.
        this.inCompleteTransaction = inCompleteTransaction;

    }

    /**
     * A handy alert box generic method that can be used to invoke an AlertDialog with varying params for multiple
     * use cases.
     * @param message
     */
    private void showAlert(String message) {
        // The dialog is built on the host activity, so getActivity() must be non-null when a
        // callback arrives.
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());

        // The dialog is chosen by comparing the text with the failure, success and
        // incomplete_offer strings; callers pass getString of one of those, and any other text
        // gives a dialog with no message, title or button.
        if(message.contentEquals(getString(R.string.failure))){
            dialogBuilder.setMessage(R.string.requesting_support_ticket_has_failed).setTitle(R.string.failure);
            dialogBuilder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() { @Override public void onClick(DialogInterface dialog, int which) { } });

        }else if(message.contentEquals(getString(R.string.success))){
            dialogBuilder.setMessage(R.string.your_inquiry).setTitle(R.string.msg_sent);
            // Only the success OK button returns to the history list; the other dialogs just
            // dismiss.
            dialogBuilder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() { @Override public void onClick(DialogInterface dialog, int which) { setSupportScreenVisibility(false);} });
        }else if (message.contentEquals(getString(R.string.incomplete_offer))){
            dialogBuilder.setMessage(R.string.some_offers_take_longer);
            // The incomplete-offer dialog is shown while the history list is visible, and its
            // button keeps the user there.
            dialogBuilder.setPositiveButton(R.string.return_to_history, new DialogInterface.OnClickListener() { @Override public void onClick(DialogInterface dialog, int which) { } });
        }


        AlertDialog alertDialog = dialogBuilder.create();
        // Showing is skipped when the activity is finishing, because a dialog attached to a
        // closing activity's window can fail to display.
        if(!getActivity().isFinishing()) {
            alertDialog.show();
        }

    }

    /**
     * Explicit method used to set the visibility of the Support screen.
     * @param visible <code>true</code> means visible, else not visible.
     */
    private void setSupportScreenVisibility(boolean visible) {

        // The containers are set in opposite states, so exactly one of history and support is on
        // screen.
        if(visible) {
            supportContainer.setVisibility(View.VISIBLE);
            offerHistoryContainer.setVisibility(View.GONE);
        } else {
            supportContainer.setVisibility(View.GONE);
            offerHistoryContainer.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Verifies all text inputs.
     * @return
     */
    private boolean validateInputFields() {
        // Checks run in a fixed order: name, email present, email format, message length. The
        // first failure sets that field's error, focuses it and returns false, so each call raises
        // at most one new error.
        TextInputLayout inputLayoutName = getView().findViewById(R.id.fragment_support_name_layout);
        EditText nameEditText = getView().findViewById(R.id.support_name_input);
        EditText emailEditText = getView().findViewById(R.id.support_email_input);
        EditText messageEditText = getView().findViewById(R.id.support_message_input);

        try {
            if (TextUtils.isEmpty(nameEditText.getText().toString())) {
                inputLayoutName.setErrorEnabled(true);
                inputLayoutName.setError(getResources().getString(R.string.name_required));
                giveInputFocus(nameEditText);
                return false;
            } else {
                // A field's error is cleared as soon as it passes, before the next field is
                // checked.
                inputLayoutName.setErrorEnabled(false);
                TextInputLayout inputLayoutEmail = getView().findViewById(R.id.fragment_support_email_layout);
                if (TextUtils.isEmpty(emailEditText.getText().toString())) {
                    inputLayoutEmail.setErrorEnabled(true);
                    inputLayoutEmail.setError(getResources().getString(R.string.email_required));
                    giveInputFocus(emailEditText);
                    return false;
                } else {
                    inputLayoutEmail.setErrorEnabled(false);
                    if (!android.util.Patterns.EMAIL_ADDRESS.matcher(emailEditText.getText().toString()).matches()) {
                        inputLayoutEmail.setErrorEnabled(true);
                        inputLayoutEmail.setError(getResources().getString(R.string.valid_email_required));
                        giveInputFocus(emailEditText);
                        return false;
                    } else {
                        inputLayoutEmail.setErrorEnabled(false);
                        TextInputLayout inputLayoutComments = getView().findViewById(R.id.fragment_support_message_layout);
                        // The message is optional but capped: 200 characters pass and 201 fail.
                        if (messageEditText.getText().toString().length() > 200) {
                            inputLayoutComments.setErrorEnabled(true);
                            inputLayoutComments.setError(getResources().getString(R.string.comments_should_not_be_greater));
                            giveInputFocus(messageEditText);
                            return false;
                        } else {
                            inputLayoutComments.setErrorEnabled(false);
                        }
                    }
                }
            }
         }catch (Exception e){
            // Any exception thrown during the checks is logged, and the method then returns true.
            Log.d(TAG, "" + e);
        }

        return true;
    }

    /**
     * To clear all input errors that were left over from the previous support inquiry.
     */
    private void disableError() {
        // Only the email and name layouts are reset; the message layout keeps any error it has.
        TextInputLayout inputLayoutEmail = getView().findViewById(R.id.fragment_support_email_layout);
        TextInputLayout inputLayoutName = getView().findViewById(R.id.fragment_support_name_layout);
        inputLayoutEmail.setErrorEnabled(false);
        inputLayoutName.setErrorEnabled(false);
    }

    /**
     * To give focus to the respective field that user is supposed to focus to.
     * @param input
     */
    private void giveInputFocus(EditText input) {
        // Being focusable in touch mode lets requestFocus succeed on a touch screen; then the soft
        // keyboard is asked to appear without forcing it.
        input.setFocusableInTouchMode(true);
        input.requestFocus();
        InputMethodManager imgr = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imgr.showSoftInput(input, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * Enable or Disable an error for name field.
     */
    private void resetNameError() {
        // The name error is cleared on any edit without rechecking; the next send checks the name
        // again.
        final TextInputLayout inputLayoutName = getView().findViewById(R.id.fragment_support_name_layout);
        EditText nameEditText = getView().findViewById(R.id.support_name_input);
        inputLayoutName.setErrorEnabled(false);
        requestFocus(nameEditText);
    }

    /**
     * Enable or Disable an error for comments field.
     */
    private void resetCommentsError() {
        final TextInputLayout inputLayoutComments = getView().findViewById(R.id.fragment_support_message_layout);
        EditText messageEditText = getView().findViewById(R.id.support_message_input);
        // Rechecks this field alone: its error is cleared once the message is within the
        // 200-character cap; the other fields are checked again at the next send.
        if (messageEditText.getText().toString().length() <= 200) {
            inputLayoutComments.setErrorEnabled(false);
            requestFocus(messageEditText);
        }
    }

    /**
     * Enable or Disable an error for email field.
     */
    private void resetEmailError() {
        TextInputLayout inputLayoutEmail = getView().findViewById(R.id.fragment_support_email_layout);
        EditText emailEditText = getView().findViewById(R.id.support_email_input);
        // Same pattern as resetCommentsError: the email error is cleared and focused only when the
        // address is valid.
        if (android.util.Patterns.EMAIL_ADDRESS.matcher(emailEditText.getText().toString()).matches()) {
            inputLayoutEmail.setErrorEnabled(false);
            requestFocus(emailEditText);
        }
    }

    /**
     * Requests focus on the view param.
     * @param view
     */
    private void requestFocus(View view) {
        // requestFocus returns true only when the view actually took focus; only then is the
        // window's soft input mode set to always visible, and that setting stays on the activity
        // window.
        if (view.requestFocus()) {
            getActivity().getWindow().
                    setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    /**
     * A flag used to determine whether the selected item has been open for the prerequisite amount of time.
     * @param hours the hours elapsed since the selected transaction.
     * @return
     */
    private boolean isEligibleForSupport(int hours) {
        // The threshold is inclusive: 23 hours gives false and the incomplete-offer dialog, 24
        // gives true and opens the support form.
        boolean isEligible = false;

        if (hours >= 24) {
            isEligible = true;
        }

        return isEligible;

    }

    /**
     * A list adapter controller that is responsible supplying the right view type to a list item.
     */
    private class TransactionsAdapter extends ArrayAdapter<Transaction> {
        /**
         * View types must run from 0 to getViewTypeCount() - 1 for ListView recycling, so they are
         * 0 and 1.
         */
        private static final int ITEM_TYPE_COMPLETED_OFFER = 0;
        private static final int ITEM_TYPE_IN_COMPLETED_OFFER = 1;
        /**
         * The same list that was passed to super; getItemViewType reads it directly, while getView
         * reads through getItem.
         */
        List<Transaction> transactions;

        public TransactionsAdapter(Context context, int resource, List<Transaction> objects) {
            super(context, resource, objects);
            transactions = objects;
        }

        @Override
        public int getItemViewType(int position) {
            int typeForPosition = ITEM_TYPE_COMPLETED_OFFER;
            // A non-null, non-empty clickId marks an opened offer; for example clickId "" or null
            // gives type 0 (completed row) and any other text gives type 1.
            if (transactions.get(position).clickId != null && !transactions.get(position).clickId.isEmpty()) {
                typeForPosition = ITEM_TYPE_IN_COMPLETED_OFFER;

            }

            return typeForPosition;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            // With two view types, ListView hands back as convertView only a row from the same
            // type's pool, so the casts below match the layout normally inflated for that type.
            int typeViewForPosition = getItemViewType(position);
            View view = convertView;

            switch (typeViewForPosition) {

                case ITEM_TYPE_COMPLETED_OFFER:
                    TransactionView transactionView;

                    try {
                        transactionView = (TransactionView) convertView;

                        // Rows are tagged "completed_offer" or "open_offer" when bound, and the
                        // tag is compared here to tell the two layouts apart.
                        if (convertView != null && convertView.getTag().equals("open_offer")) {
                            convertView = null;
                        }

                        if (transactionView == null) {

                            // Inflating with parent and false applies the list's layout params
                            // without attaching the row; ListView attaches it itself.
                            transactionView = (TransactionView) LayoutInflater.from(getContext()).inflate(R.layout.adscend_list_item_transaction, parent, false);

                        }

                        Transaction transactionItem = getItem(position);
                        transactionView.setModel(transactionItem);
                        transactionView.setTag("completed_offer");
                        view = transactionView;
                    } catch (ClassCastException e) {
                        Log.d("HistotyFragment","Class cast exception" + e);
                    }

                    break;

                case ITEM_TYPE_IN_COMPLETED_OFFER:
                    OpenOfferView openOfferView;

                    try {
                        openOfferView = (OpenOfferView) convertView;

                        if (convertView != null && convertView.getTag().equals("completed_offer")) {
                            convertView = null;
                        }

                        Transaction transactionItem = getItem(position);

                        if(openOfferView == null){
                            openOfferView = (OpenOfferView) LayoutInflater.from(getContext()).inflate(R.layout.adscend_list_item_open_offer, parent, false);
                        }
                        openOfferView.setModel(transactionItem);
                        // setOnClickListener replaces any earlier listener, so a recycled row
                        // always acts on its current position.
                        openOfferView.missingPoints.setOnClickListener(new View.OnClickListener(){

                            @Override
                            public void onClick(View view) {
                                // The item is looked up again at click time from the captured
                                // position rather than kept from bind time.
                                Transaction transactionItem = getItem(position);
                                // Eligibility depends only on the transaction's hours field; see
                                // isEligibleForSupport.
                                if(isEligibleForSupport(transactionItem.hours)){
                                    supportContainer.setVisibility(View.VISIBLE);
                                    offerHistoryContainer.setVisibility(View.GONE);
                                    bindIncompleteOfferDataToSupport(transactionItem);
                                } else{
                                    showAlert(getString(R.string.incomplete_offer));
                                }
                            }
                        });
                        openOfferView.setTag("open_offer");
                        view = openOfferView;
                    } catch (ClassCastException e) {
                        Log.d("HistotyFragment","Class cast exception" + e);
                    }

                    break;

            }

            return view;
        }

        @Override
        public int getViewTypeCount() {
            // Matches the two type constants above; ListView keeps one recycle pool per type.
            return 2;
        }
    }

    private class MyTextWatcher implements TextWatcher {

        private View view;
        private MyTextWatcher(View view) {
            this.view = view;
        }

        /**
         * beforeTextChanged and onTextChanged only log empty strings; all handling happens in
         * afterTextChanged.
         */
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            Log.d("","");
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
            Log.d("","");
        }

        public void afterTextChanged(Editable editable) {
            // The watched view's id selects the handler: name edits only clear their error, while
            // email and message edits recheck their own field before clearing it.
            if(view.getId()==R.id.support_name_input){
                resetNameError();
            }else if(view.getId()==R.id.support_message_input){
                resetCommentsError();
            }else if(view.getId()==R.id.support_email_input){
                resetEmailError();
            }
        }
    }

}
