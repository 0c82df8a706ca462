/*
 * Adds the ad view's expandedView to that view's activity, reusing the layout params already set
 * on expandedView.
 */
package rm.com.android.sdk.ads.mraid;

class ExpandedViewRunnable implements Runnable {

    final ExpandToUrlListener listener;

    ExpandedViewRunnable(ExpandToUrlListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        MraidView expanded = listener.adView.expandedView;
        listener.adView.activity.addContentView(expanded, expanded.getLayoutParams());
    }
}
