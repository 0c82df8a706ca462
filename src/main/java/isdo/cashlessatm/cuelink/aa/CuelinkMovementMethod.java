/*
 * Handles taps on links in a TextView: on release it finds the URLSpan under the finger and sends
 * its URL either to a CuelinkListener or to an ACTION_VIEW intent. Every getInstance overload
 * returns the same shared instance and overwrites the static context, listener and sub-id. The
 * most recent call therefore decides how every TextView using this method opens links. getInstance
 * must run before the first tap, because onTouchEvent reads that static state.
 */
package isdo.cashlessatm.cuelink.aa;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Browser;
import android.text.Layout;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.widget.TextView;

public class CuelinkMovementMethod extends LinkMovementMethod {

    private static CuelinkMovementMethod linkMovementMethod = new CuelinkMovementMethod();
    private static CuelinkListener mCuelinkListener;
    private static String mSubId;
    private static Context context;

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer,
                                MotionEvent event) {
        int action = event.getAction();

        // Only the release is intercepted; down, move and cancel events go to LinkMovementMethod
        // unchanged.
        if (action == MotionEvent.ACTION_UP) {
            int x = (int) event.getX();
            int y = (int) event.getY();

            // Turns the view-relative touch point into layout coordinates by removing padding and
            // adding scroll, e.g. x=120 with 20px left padding and scrollX 0 gives x=100.
            x -= widget.getTotalPaddingLeft();
            y -= widget.getTotalPaddingTop();

            x += widget.getScrollX();
            y += widget.getScrollY();

            Layout layout = widget.getLayout();
            int line = layout.getLineForVertical(y);
            int off = layout.getOffsetForHorizontal(line, x);

            // A zero-width range returns the spans covering that character; when several overlap,
            // only the first is used.
            URLSpan[] link = buffer.getSpans(off, off, URLSpan.class);

            if (link.length != 0) {
                String spanUrl = link[0].getURL();

                // tel and mailto links are not affiliated: they are passed on to a listener when
                // one is set, else to LinkMovementMethod, which opens them with the span's onClick.
                if (!spanUrl.startsWith("tel") && !spanUrl.startsWith("mailto")) {
                    final String affiliatedUrl = com.norvovo.CuelinkUtil.getAffiliatedUrl(spanUrl, mSubId);

                    if (mCuelinkListener == null) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(affiliatedUrl));
                        // With no stored context the intent is never sent, yet the tap still
                        // counts as handled.
                        if (context != null) {
                            intent.putExtra(Browser.EXTRA_APPLICATION_ID, context.getPackageName());
                            context.startActivity(intent);
                        }
                    } else {
                        mCuelinkListener.openUrl(affiliatedUrl, context);
                    }

                } else {
                    if (mCuelinkListener != null) {
                        mCuelinkListener.openUrl(spanUrl, context);
                    } else {
                        return super.onTouchEvent(widget, buffer, event);
                    }
                }

                // Returning true keeps LinkMovementMethod from also firing the span's own onClick.
                return true;
            }
        }
        return super.onTouchEvent(widget, buffer, event);
    }

    public static MovementMethod getInstance(Context context) {
        CuelinkMovementMethod.context = context;
        CuelinkMovementMethod.mCuelinkListener = null;
        CuelinkMovementMethod.mSubId = null;

        return linkMovementMethod;
    }

    public static MovementMethod getInstance(Context context, String subId) {
        CuelinkMovementMethod.context = context;
        CuelinkMovementMethod.mSubId = subId;
        CuelinkMovementMethod.mCuelinkListener = null;

        return linkMovementMethod;
    }

    public static MovementMethod getInstance(Context context, CuelinkListener listener) {
        CuelinkMovementMethod.context = context;
        CuelinkMovementMethod.mCuelinkListener = listener;
        CuelinkMovementMethod.mSubId = null;

        return linkMovementMethod;
    }

    public static MovementMethod getInstance(Context context, CuelinkListener listener, String subId) {
        CuelinkMovementMethod.context = context;
        CuelinkMovementMethod.mCuelinkListener = listener;
        CuelinkMovementMethod.mSubId = subId;

        return linkMovementMethod;
    }
}
