/*
 * Builds Norvovo redirect URLs from the publisher id and sub-ids, and parses HTML with the Html
 * API that suits the device's SDK level. getAffiliatedUrl reads the static configuration in
 * Norvovo, so Norvovo.initialize must have run first; otherwise its getters throw.
 */
package isdo.cashlessatm.cuelink.aa;

import android.net.Uri;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Patterns;

public class CuelinkUtil {

    /**
     * Converts the url to a cuelink affiliated url.
     *
     * @param url      A url to be converted into an affiliated url
     * @param subId If not empty: This is assigned to the subId query parameter
     *                  in the cuelink affiliated url.
     * @return the affiliated url, or the given url when it is not converted
     */
    public static String getAffiliatedUrl(String url, String subId) {
        // Empty urls are returned unchanged.
        if (!TextUtils.isEmpty(url) && Patterns.WEB_URL.matcher(url).matches()) {
            final String internalUrl = Norvovo.getInternalUrl();
            final String cuelinkSubId = Norvovo.getSubId();
            StringBuilder sb = new StringBuilder();

            // Don't convert internal domain urls
            if (!TextUtils.isEmpty(internalUrl) && url.contains(internalUrl)) {
                return url;
            }

            sb.append("https://linksredirect.com/?pub_id=");
            sb.append(Norvovo.getPublisherId());
            sb.append("&subid=");
            sb.append("cua_");
            // Sub-id precedence is the per-call value, then the manifest value, then the publisher
            // id, always after cua_. For example, publisher 42 with neither value set gives
            // subid=cua_42, and a call value of home gives subid=cua_home.
            if (TextUtils.isEmpty(cuelinkSubId) && TextUtils.isEmpty(subId)) {
                sb.append(Norvovo.getPublisherId());
            } else {
                sb.append(TextUtils.isEmpty(subId) ? cuelinkSubId : subId);
            }

            sb.append("&");
            sb.append("source=android&url=");
            sb.append(Uri.encode(url));
            return sb.toString();
        }

        return url;
    }

    public static Spanned fromHtml(String source) {
        // API 24 added the flags overload; the legacy mode matches the single-argument
        // form used on older devices.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(source, Html.FROM_HTML_MODE_LEGACY);
        } else {
            return Html.fromHtml(source);
        }
    }
}
