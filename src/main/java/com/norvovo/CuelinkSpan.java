/*
 * A URLSpan whose click opens the affiliated form of its address, plus static helpers that swap
 * every URLSpan in a text for one of these. Each affiliateHrefUrls overload stores its listener
 * and subId in static fields, then calls replaceSpan. Those fields are read at click time by every
 * CuelinkSpan, so the settings from the most recent helper call apply to all spans already placed,
 * including those in other TextViews. The FromHtml variants first parse the string into spans with
 * CuelinkUtil.fromHtml and then take the same path. On a click, the address is rewritten by
 * CuelinkUtil.getAffiliatedUrl and then either handed to the listener or opened with a view
 * intent.
 */
package com.norvovo;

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

/**
 * URLSpan that opens the affiliated url of its link when clicked.
 * The static helpers replace the URLSpans of a text with CuelinkSpans.
 */

public class CuelinkSpan extends URLSpan {

    /**
     * The subId passed to the latest affiliateHrefUrls call, or null; shared by every instance.
     */
    private static String mSubId;

    /**
     * The listener set by the latest affiliateHrefUrls call; when it is null, clicks launch a view
     * intent instead.
     */
    private static CuelinkListener mListener;

    private static final String TAG = "CuelinkSpan";

    /**
     * Lets the span be rebuilt from a Parcel as a CuelinkSpan rather than a plain URLSpan, so the
     * affiliating click survives parceling.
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

    public CuelinkSpan(Parcel in) {
        super(in);
    }

    public CuelinkSpan(String url) {
        super(url);
    }

    @Override
    public void onClick(View widget) {
        // Affiliation happens at click time, so the static subId and listener in effect at the
        // moment of the click are the ones used, not those in effect when the span was created.
        String affiliatedUrl = CuelinkUtil.getAffiliatedUrl(getURL(), mSubId);
        Context context = widget.getContext();

        // Without a listener, the widget's own context starts a view intent for the affiliated
        // address. The application id extra is set to this app's package name.
        if (mListener == null) {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(affiliatedUrl));
            if (context != null) {
                browserIntent.putExtra(Browser.EXTRA_APPLICATION_ID, context.getPackageName());
                context.startActivity(browserIntent);
            }
        } else {
            mListener.openUrl(affiliatedUrl, context);
        }
    }

    /**
     * Rewrites the spans in place and returns the same object. Text that is not Spannable, such as
     * a plain String, comes back unchanged with no links replaced.
     */
    private static CharSequence replaceSpan(CharSequence text, TextView textView) {
        // Turning off auto-linking keeps the TextView from adding its own URLSpans, which would
        // not affiliate their addresses.
        textView.setAutoLinkMask(0);
        // A link movement method is needed for the TextView to route clicks to a span's onClick.
        textView.setMovementMethod(LinkMovementMethod.getInstance());

        if (text instanceof Spannable) {
            Spannable spannable = (Spannable) text;
            int length = spannable.length();
            // Collects every URLSpan over the whole text, including any CuelinkSpans already
            // placed by an earlier call, since they are URLSpans too.
            URLSpan[] spans = spannable.getSpans(0, length, URLSpan.class);
            if (spans != null && spans.length > 0) {
                for (int i = spans.length - 1; i >= 0; i--) {
                    URLSpan originalSpan = spans[i];
                    int start = spannable.getSpanStart(originalSpan);
                    int end = spannable.getSpanEnd(originalSpan);
                    int flags = spannable.getSpanFlags(originalSpan);
                    // The old span is removed and a CuelinkSpan for the same address is set over
                    // the same start, end and flags, so the link covers exactly the text it
                    // covered before.
                    spannable.removeSpan(originalSpan);
                    spannable.setSpan(new CuelinkSpan(originalSpan.getURL()), start, end, flags);
                }
            }
        }
        return text;
    }

    /**
     * <p>replace urls in provided CharSequence with affiliate urls and instantiate textView to open links inside Norvovo SDK
     * For this method, no listener is registered, so the generated url is sent to the native browser</p>
     *
     * @param text     CharSequence that contains urls. For ex: Text with html spans or spannable with URLSpan
     * @param textView TextView in which Text is set
     * @return CharSequence that contains affiliate urls
     */
    public static CharSequence affiliateHrefUrls(CharSequence text, TextView textView) {
        // Clears both static settings, so spans placed by earlier calls also lose any listener or
        // subId they were relying on.
        mListener = null;
        mSubId = null;
        return replaceSpan(text, textView);
    }

    /**
     * <p>replace urls in provided CharSequence with affiliate urls and instantiate textView to open links inside Norvovo SDK. For this method, no listener is registered,
     * so the generated url is sent to the native browser</p>
     *
     * @param text     CharSequence that contains urls. For ex: Text with html spans or spannable with URLSpan
     * @param textView TextView in which Text is set
     * @param subId    to use for generated affiliate urls
     * @return CharSequence that contains affiliate urls
     */
    public static CharSequence affiliateHrefUrls(CharSequence text, TextView textView, String subId) {
        mListener = null;
        mSubId = subId;
        return replaceSpan(text, textView);
    }

    /**
     * replace urls in provided CharSequence with affiliate urls and instantiate textView to open links inside Norvovo SDK
     *
     * @param text     CharSequence that contains urls. For ex: Text with html spans or spannable with URLSpan
     * @param textView TextView in which Text is set
     * @param listener Listener that is called when Norvovo sdk is ready to open a particular link.
     *                 Application can decide to open a url
     * @return CharSequence that contains affiliate urls
     */
    public static CharSequence affiliateHrefUrls(CharSequence text, TextView textView, CuelinkListener listener) {
        mListener = listener;
        mSubId = null;
        return replaceSpan(text, textView);
    }

    /**
     * replace urls in provided CharSequence with affiliate urls and instantiate textView to open links inside Norvovo SDK
     *
     * @param text     CharSequence that contains urls. For ex: Text with html spans or spannable with URLSpan
     * @param textView TextView in which Text is set
     * @param listener Listener that is called when Norvovo sdk is ready to open a particular link.
     *                 Application can decide to open a url
     * @param subId    to use for generated affiliate urls
     * @return CharSequence that contains affiliate urls
     */
    public static CharSequence affiliateHrefUrls(CharSequence text, TextView textView, CuelinkListener listener, String subId) {
        mListener = listener;
        mSubId = subId;
        return replaceSpan(text, textView);
    }

    /**
     * replace urls in provided CharSequence with affiliate urls and instantiate textView to open links inside Norvovo SDK
     * <p>For this method, default subId is used by Norvovo sdk</p>
     *
     * @param text     CharSequence that contains urls. For ex: Text with html spans or spannable with URLSpan
     * @param textView textView in which Text is set
     * @return CharSequence that contains affiliate urls
     */
    public static CharSequence affiliateHrefUrlsFromHtml(CharSequence text, TextView textView) {
        // Only the string content is used, so any spans already on the input are dropped before
        // the HTML is parsed into new URLSpans.
        return affiliateHrefUrls(CuelinkUtil.fromHtml(text.toString()), textView);
    }

    /**
     * replace urls in provided CharSequence with affiliate urls and instantiate textView to open links inside Norvovo SDK
     *
     * @param text     CharSequence that contains urls. For ex: Text with html spans or spannable with URLSpan
     * @param textView textView in which Text is set
     * @param subId    to use for generated affiliate urls
     * @return CharSequence that contains affiliate urls
     */
    public static CharSequence affiliateHrefUrlsFromHtml(CharSequence text, TextView textView, String subId) {
        return affiliateHrefUrls(CuelinkUtil.fromHtml(text.toString()), textView, subId);
    }

    /**
     * replace urls in provided CharSequence with affiliate urls and instantiate textView to open links inside Norvovo SDK
     * <p>For this method, default subId is used by Norvovo sdk</p>
     *
     * @param text     CharSequence that contains urls. For ex: Text with html spans or spannable with URLSpan
     * @param textView textView in which Text is set
     * @param listener Listener that is called when Norvovo sdk is ready to open a particular link.
     *                 Application can decide to open a url
     * @return CharSequence that contains affiliate urls
     */
    public static CharSequence affiliateHrefUrlsFromHtml(CharSequence text, TextView textView, CuelinkListener listener) {
        return affiliateHrefUrls(CuelinkUtil.fromHtml(text.toString()), textView, listener);
    }

    /**
     * replace urls in provided CharSequence with affiliate urls and instantiate textView to open links inside Norvovo SDK
     *
     * @param text     CharSequence that contains urls. For ex: Text with html spans or spannable with URLSpan
     * @param textView textView in which Text is set
     * @param listener Listener that is called when Norvovo sdk is ready to open a particular link.
     *                 Application can decide to open a url
     * @param subId    to use for generated affiliate urls
     * @return CharSequence that contains affiliate urls
     */
    public static CharSequence affiliateHrefUrlsFromHtml(CharSequence text, TextView textView, CuelinkListener listener, String subId) {
        return affiliateHrefUrls(CuelinkUtil.fromHtml(text.toString()), textView, listener, subId);
    }
}
