/*
 * Lets an expanded view's shrink request close the view that created it, through closeWebView.
 */
package rm.com.android.sdk.ads.mraid;

class ViewCloseAdapter implements MraidView.CloseListener {
    final MraidView view;

    ViewCloseAdapter(MraidView owner) {
        this.view = owner;
    }

    @Override
    public void onClose() {
        this.view.closeWebView(this.view);
    }
}
