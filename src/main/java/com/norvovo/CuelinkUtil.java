/*
 * Turns a link into a redirect address that carries the configured publisher id and a subId, and
 * converts HTML into spanned text across platform versions.
 */
package com.norvovo;

import android.net.Uri;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Patterns;

/**
 * CuelinkUtil is utility class.
 */
public class CuelinkUtil {

    /**
     * Get affiliate url for specified url
     *
     * @param url   url which needs to be converted
     * @param subId specific subId
     * @return affiliated url with specified subId
     */
    public static String getAffiliatedUrl(String url, String subId) {

        // Empty input, and text that Patterns.WEB_URL does not match in full, such as tel: or
        // mailto: links, is returned as is.
        if (TextUtils.isEmpty(url) || !Patterns.WEB_URL.matcher(url).matches()) {
            return url;
        }

        final String internalUrl = Norvovo.getInternalUrl();
        final String cuelinkSubId = Norvovo.getSubId();
        final StringBuilder builder = new StringBuilder();

        if (internalUrl != null && !TextUtils.isEmpty(internalUrl)) {
            if (url.contains(internalUrl)) {
                return url;
            }
        }
        // The subid is always prefixed with cua_. It uses the argument subId, else the manifest
        // subId, else the publisher id: with publisher id 123 and no subIds, the result is
        // subid=cua_123.
        builder.append("https://linksredirect.com/?pub_id=").append(Norvovo.getPublisherId()).append("&subid=").append("cua_");
        if (TextUtils.isEmpty(cuelinkSubId) && TextUtils.isEmpty(subId)) {
            builder.append(Norvovo.getPublisherId());
        } else {
            if (TextUtils.isEmpty(subId)) {
                builder.append(cuelinkSubId);
            } else {
                builder.append(subId);
            }
        }

        // The original address is appended encoded, so its own query stays inside the url parameter.
        builder.append("&source=android&url=").append(Uri.encode(url));
        return builder.toString();
    }

    /**
     * Convert html string to spanned
     *
     * @param source Html string to convert to spanned
     * @return spanned
     */
    public static Spanned fromHtml(String source) {
        // Android 7.0 (API 24) and later need an explicit mode; FROM_HTML_MODE_LEGACY keeps the
        // older single-argument parsing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(source, Html.FROM_HTML_MODE_LEGACY);
        } else {
            return Html.fromHtml(source);
        }
    }
}
