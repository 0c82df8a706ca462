/*
 * Opens the affiliated address of the link a user taps in a TextView, in place of
 * LinkMovementMethod's normal click handling, which only tel and mailto links without a listener
 * keep. Every getInstance overload hands out the same shared
 * instance and first overwrites the static context, listener and subId. Because those values are
 * shared by every TextView using this method, the most recent getInstance call decides how all
 * taps are handled. Web links pass through CuelinkUtil.getAffiliatedUrl before they are opened.
 */
package com.norvovo;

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

/**
 * CuelinkMovementMethod is a link movement method that opens the affiliated url of a touched link
 */

public class CuelinkMovementMethod extends LinkMovementMethod {

    /**
     * The single instance returned by every getInstance overload; its per-call settings live in
     * the static fields below.
     */
    private static CuelinkMovementMethod linkMovementMethod = new CuelinkMovementMethod();

    @Override
    public boolean onTouchEvent(TextView widget,
                                Spannable buffer, MotionEvent event) {
        int action = event.getAction();

        // Only the finger-up event is handled here; other actions, and an up event that misses
        // every link, fall through to LinkMovementMethod.
        if (action == MotionEvent.ACTION_UP) {
            int x = (int) event.getX();
            int y = (int) event.getY();

            // Converts the touch point into text-layout coordinates: a tap at x=120 with 20 px of
            // left padding and no scroll lands at layout x=100.
            x -= widget.getTotalPaddingLeft();
            y -= widget.getTotalPaddingTop();

            x += widget.getScrollX();
            y += widget.getScrollY();

            Layout layout = widget.getLayout();
            int line = layout.getLineForVertical(y);
            int off = layout.getOffsetForHorizontal(line, x);

            // A zero-length range at the touched offset returns the URL spans that cover that
            // character; only the first one is used.
            URLSpan[] link = buffer.getSpans(off, off, URLSpan.class);

            if (link.length != 0) {
                String url = link[0].getURL();
                // Links starting with tel or mailto are not affiliated; with no listener they go to
                // LinkMovementMethod, which opens them as the span's own click does.
                if (!url.startsWith("tel") && !url.startsWith("mailto")) {
                    url = CuelinkUtil.getAffiliatedUrl(url, mSubId);
                    if (mCuelinkListener == null) {
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        // If getInstance was given a null context, nothing opens, but the touch is
                        // still reported as handled.
                        if (context != null) {
                            browserIntent.putExtra(Browser.EXTRA_APPLICATION_ID, context.getPackageName());
                            context.startActivity(browserIntent);
                        }
                    } else {
                        mCuelinkListener.openUrl(url, context);
                    }
                } else {
                    if (mCuelinkListener != null) {
                        mCuelinkListener.openUrl(url, context);
                    } else {
                        return super.onTouchEvent(widget, buffer, event);
                    }
                }
                return true;
            }
        }
        return super.onTouchEvent(widget, buffer, event);
    }

    /**
     * Clears the listener and subId so that values left by an earlier overload do not carry over.
     */
    public static MovementMethod getInstance(Context context) {
        CuelinkMovementMethod.context = context;
        mCuelinkListener = null;
        mSubId = null;
        return linkMovementMethod;
    }

    public static MovementMethod getInstance(Context context, String subId) {
        CuelinkMovementMethod.context = context;
        mSubId = subId;
        mCuelinkListener = null;
        return linkMovementMethod;
    }

    public static MovementMethod getInstance(Context context, CuelinkListener cuelinkListener) {
        CuelinkMovementMethod.context = context;
        mCuelinkListener = cuelinkListener;
        mSubId = null;
        return linkMovementMethod;
    }

    public static MovementMethod getInstance(Context context, CuelinkListener cuelinkListener, String subId) {
        CuelinkMovementMethod.context = context;
        mCuelinkListener = cuelinkListener;
        mSubId = subId;
        return linkMovementMethod;
    }

    private static CuelinkListener mCuelinkListener;

    private static String mSubId;

    private static Context context;
}
