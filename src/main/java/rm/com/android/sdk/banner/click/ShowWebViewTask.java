/*
 * Builds a ClickWebView from the key, URL, close listener and ad unit, and adds it to the owner's
 * activity sized MATCH_PARENT in both directions. addContentView stacks it on top of the existing
 * content instead of replacing it. Because run adds a view, it has to run on the activity's UI
 * thread.
 */
package rm.com.android.sdk.banner.click;

import android.view.ViewGroup;

import rm.com.android.sdk.Rm;

/** Opens a click's address in the SDK's own web view, over the activity. */
class ShowWebViewTask implements Runnable {

    final ClickHandler owner;
    final String key, url;
    final ClickWebView.CloseListener listener;
    final Rm.AdUnit adUnit;

    ShowWebViewTask(ClickHandler owner, String key, String url, ClickWebView.CloseListener listener, Rm.AdUnit adUnit) {
        this.owner = owner;
        this.key = key;
        this.url = url;
        this.listener = listener;
        this.adUnit = adUnit;
    }

    @Override
    public void run() {
        owner.activity.addContentView(new ClickWebView(owner.activity, key, url, listener, adUnit),
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }
}
