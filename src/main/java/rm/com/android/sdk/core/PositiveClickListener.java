/*
 * On a positive-button click, dismisses its ActionDialog and then forwards the click to the
 * dialog's positiveListener if one is set.
 */
package rm.com.android.sdk.core;

import android.view.View;

class PositiveClickListener implements View.OnClickListener {

    final ActionDialog dialog;

    PositiveClickListener(ActionDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // Dismisses first, so the dialog closes even when no listener is set.
        dialog.dismiss();
        if (dialog.positiveListener != null) dialog.positiveListener.onClick(v);
    }
}
