/*
 * Takes the cached link model for a placement with AdCache.pop in the constructor. open passes the
 * model's click handler to ClickHandler and then notifies the optional listener. open does nothing
 * when no model was cached.
 */
package rm.com.android.sdk.ads.link;

import android.app.Activity;

import rm.com.android.sdk.Rm;
import rm.com.android.sdk.RmListener;
import rm.com.android.sdk.network.AdCache;
import rm.com.android.sdk.ad.model.ClickAd;
import rm.com.android.sdk.banner.click.ClickHandler;

public class LinkOpener {

    private Activity activity;
    private String placementId;
    private ClickAd model;
    private RmListener.Open listener;

    public LinkOpener(Activity activity, String placementId, RmListener.Open listener) {
        this.activity = activity;
        this.placementId = placementId;
        this.listener = listener;

        // The cast requires the cached entry to be a ClickAd; any other type throws here.
        model = (ClickAd) AdCache.getInstance().pop(Rm.AdUnit.LINK, placementId);
    }

    public void open() {
        if (model == null) return;

        new ClickHandler(activity, model.getClickHandler()).click(Rm.AdUnit.LINK, placementId, model.getName());
        if (listener != null) listener.onRmAdClicked();
    }
}
