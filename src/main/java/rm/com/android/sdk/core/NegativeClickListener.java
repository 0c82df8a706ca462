/*
 * On a negative-button click, dismisses its ActionDialog and then forwards the click to the
 * dialog's negativeListener if one is set.
 */
package rm.com.android.sdk.core;

import android.view.View;

class NegativeClickListener implements View.OnClickListener {

    final ActionDialog dialog;

    NegativeClickListener(ActionDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // Dismisses first, so the dialog closes even when no listener is set.
        dialog.dismiss();
        if (dialog.negativeListener != null) dialog.negativeListener.onClick(v);
    }
}
