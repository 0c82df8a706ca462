/*
 * Replaces every URLSpan in a Spannable with a CuelinkSpan, whose click opens the URL returned by
 * com.norvovo.CuelinkUtil.getAffiliatedUrl through a listener or an ACTION_VIEW intent. The
 * public affiliateHrefUrls overloads store the static listener and sub-id, then replaceSpan
 * rewrites the spans and prepares the TextView. The FromHtml variants first turn the HTML into
 * spanned text. Listener and sub-id are static, so every span reads whatever the latest call
 * stored, at click time rather than at creation.
 */
package isdo.cashlessatm.cuelink.aa;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.Browser;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.TextView;

public class CuelinkSpan extends URLSpan {
    @SuppressWarnings("unused")
    private static final String TAG = "CuelinkSpan";

    /**
     * Shared by all instances, so a later affiliateHrefUrls call changes how earlier spans behave
     * when clicked.
     */
    private static CuelinkListener mListener;

    private static String mSubId;

    public CuelinkSpan(String url) {
        super(url);
    }

    public CuelinkSpan(Parcel src) {
        super(src);
    }

    @Override
    public void onClick(View widget) {
        // getURL is the target copied from the replaced URLSpan; the sub-id is the static value
        // current at click time.
        final String affiliatedUrl = com.norvovo.CuelinkUtil.getAffiliatedUrl(getURL(), mSubId);
        final Context context = widget.getContext();

        if (mListener == null) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(affiliatedUrl));
            // If the view has no context, the intent is dropped and nothing opens.
            if (context != null) {
                intent.putExtra(Browser.EXTRA_APPLICATION_ID, context.getPackageName());
                context.startActivity(intent);
            }
        } else {
            mListener.openUrl(affiliatedUrl, context);
        }
    }

    /**
     * Changes the spans of text in place and returns the same object, which the caller still has
     * to set on the TextView. Text that is not Spannable, such as a plain String, comes back with
     * no links converted.
     */
    private static CharSequence replaceSpan(CharSequence text, TextView textView) {
        // Clearing the auto-link mask stops link detection from running over the converted text.
        // The plain LinkMovementMethod lets taps reach CuelinkSpan.onClick.
        textView.setAutoLinkMask(0);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        if (text instanceof Spannable) {
            int end = text.length();
            Spannable sp = (Spannable) text;
            URLSpan[] urlSpans = sp.getSpans(0, end, URLSpan.class);
            if (urlSpans != null && urlSpans.length > 0) {
                for (int i = urlSpans.length - 1; i >= 0; i--) {
                    URLSpan urlSpan = urlSpans[i];
                    int spanStart = sp.getSpanStart(urlSpan);
                    int spanEnd = sp.getSpanEnd(urlSpan);
                    int spanFlags = sp.getSpanFlags(urlSpan);
                    sp.removeSpan(urlSpan);
                    // Start, end and flags are copied, so the new span covers exactly the old
                    // link's range with the same boundary behaviour.
                    sp.setSpan(new CuelinkSpan(urlSpan.getURL()), spanStart, spanEnd, spanFlags);
                }
            }
        }

        return text;
    }

    /**
     * Clears both listener and sub-id, so clicks open through an intent with no per-call sub-id.
     */
    public static CharSequence affiliateHrefUrls(CharSequence text, TextView textView) {
        mListener = null;
        mSubId = null;

        return replaceSpan(text, textView);
    }

    public static CharSequence affiliateHrefUrls(CharSequence text, TextView textView, String subId) {
        mListener = null;
        mSubId = subId;

        return replaceSpan(text, textView);
    }

    public static CharSequence affiliateHrefUrls(CharSequence text, TextView textView, CuelinkListener listener) {
        mListener = listener;
        mSubId = null;

        return replaceSpan(text, textView);
    }


    public static CharSequence affiliateHrefUrls(CharSequence text, TextView textView, CuelinkListener listener, String subId) {
        mListener = listener;
        mSubId = subId;

        return replaceSpan(text, textView);
    }


    public static CharSequence affiliateHrefUrlsFromHtml(CharSequence html, TextView textView) {
        return affiliateHrefUrls(com.norvovo.CuelinkUtil.
                        fromHtml(html.toString()),
                textView);
    }

    public static CharSequence affiliateHrefUrlsFromHtml(CharSequence html, TextView textView, String subId) {
        return affiliateHrefUrls(com.norvovo.CuelinkUtil.
                        fromHtml(html.toString()),
                textView,
                subId);
    }

    public static CharSequence affiliateHrefUrlsFromHtml(CharSequence html, TextView textView, CuelinkListener listener) {
        return affiliateHrefUrls(com.norvovo.CuelinkUtil.
                        fromHtml(html.toString()),
                textView,
                listener);
    }

    public static CharSequence affiliateHrefUrlsFromHtml(CharSequence html, TextView textView, CuelinkListener listener, String subId) {
        return affiliateHrefUrls(com.norvovo.CuelinkUtil.
                        fromHtml(html.toString()),
                textView,
                listener,
                subId);
    }


    /**
     * Rebuilds a span through URLSpan's parcel constructor; the listener and sub-id are static and
     * are not part of the parcel.
     */
    public static final Parcelable.Creator<CuelinkSpan> CREATOR = new Parcelable.Creator<CuelinkSpan>() {
        @Override
        public CuelinkSpan createFromParcel(Parcel in) {
            return new CuelinkSpan(in);
        }

        @Override
        public CuelinkSpan[] newArray(int size) {
            return new CuelinkSpan[size];
        }
    };
}
