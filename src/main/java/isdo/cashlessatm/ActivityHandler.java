/*
 * Helpers the screens share: red-coloured text for EditText errors, and a message dialog with no
 * title that can't be cancelled and is closed only by its close icon.
 */
package isdo.cashlessatm;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

/** The field errors and message dialogs that the screens share. */
public class ActivityHandler {
    /**
     * The context is not kept, and the instance holds no state.
     */
    public ActivityHandler(Context context) {
    }

    /**
     * The red span covers the whole string; for example, "Amount Required" gets a span from 0 to
     * 15.
     */
    public SpannableStringBuilder SetEmptymessage(String field) {
        ForegroundColorSpan fgcsRed = new ForegroundColorSpan(Color.RED);
        SpannableStringBuilder ssbuilder = new SpannableStringBuilder(field);
        ssbuilder.setSpan(fgcsRed, 0, field.length(), 0);
        return ssbuilder;
    }

    public void DismissDialog(final Activity activity, String message) {
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Back presses and outside taps can't close the dialog, so the cancel icon is the only way
        // to dismiss it.
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog);
        TextView text = dialog.findViewById(R.id.text_dialog);
        text.setText(message);
        ((ImageView) dialog.findViewById(R.id.cancel)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }
}
