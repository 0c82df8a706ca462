package rm.com.android.sdk.ads.mraid;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import rm.com.android.sdk.core.Logger;

class AdEventRelay implements AdEventListener {
    final MraidView view;

    AdEventRelay(MraidView view) {
        this.view = view;
    }

    @Override
    public void onClose() {
        this.view.mraidListener.onClose();
    }

    @Override
    public void onResize(int w, int h, int x, int y, String position, boolean pushBounds) {
        this.view.resize(w, h, x, y, position, pushBounds);
        // Fired after resize returns, including when resize gave up and left the view where it
        // was.
        this.view.fireJsEvent("resized");
    }

    @Override
    public void onUrlClicked(String url) {
        // Unlike MraidWebViewClient, this always passes true as the last argument, and it closes
        // the view straight after reporting the click.
        this.view.mraidListener.onNavigate(url, this.view.isClickUrl(url), true);
        view.closeWebView(view);
    }

    @Override
    public void onExpand(String data, boolean useCustomClose) {
        Logger.log("onExpand - " + data);
        // Null or empty data expands this view in place; otherwise expandTo downloads from data
        // into a second view.
        if (TextUtils.isEmpty(data)) {
            this.view.expand(useCustomClose);
        } else {
            this.view.expandTo(data, useCustomClose);
        }

        this.view.fireJsEvent("expanded");
    }


    @Override
    public void setCustomClose(boolean useCustomClose) {
        this.view.useCustomClose = useCustomClose;
    }

    @Override
    public void setOrientation(boolean allowOrientationChange, int forcedOrientation) {
        this.view.applyOrientation(forcedOrientation, allowOrientationChange);
    }

    @Override
    public void onShrink() {
        // Does nothing for a view built without a close listener, such as one made by the short
        // constructor.
        if (view.closeListener != null) {
            view.closeListener.onClose();
        }
    }

    @Override
    public void playVideo(String url) {
        Logger.log("onPlayVideo(" + url + ")");
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        // Clearing component and selector lets the system choose among browsable activities for
        // the URL.
        intent.setComponent(null);
        intent.setSelector(null);
        this.view.activity.startActivity(intent);
    }
}
