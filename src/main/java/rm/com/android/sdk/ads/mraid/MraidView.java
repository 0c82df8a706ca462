package rm.com.android.sdk.ads.mraid;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.SensorManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import rm.com.android.sdk.Rm;
import rm.com.android.sdk.core.Logger;
import rm.com.android.sdk.core.DisplayUtil;
import rm.com.android.sdk.imagecache.ImageDownloader;
import rm.com.android.sdk.request.info.DeviceInformation;

public class MraidView extends WebView {
    private final int requestCode = 1234;

    /**
     * Compared with BANNER for the back key, and passed to timing and error reports and to any
     * view made by expandTo.
     */
    final Rm.AdUnit adUnit;
    /**
     * State string given to the page in the ready event once loading finishes: "default" from the
     * short constructor, "expanded" for a view made by expandTo.
     */
    String initialState;

    /**
     * True until resize captures defaultLayoutParams. It is set back to true when a resize is
     * abandoned and by closeExpanded, so the next resize captures afresh.
     */
    private boolean defaultLayoutPending = true;
    /**
     * Size the view returns to on close. It is built from getRight and getBottom, which equal
     * width and height only when the view's left and top in its parent are 0.
     */
    private ViewGroup.LayoutParams defaultLayoutParams;

    /**
     * Configuration orientation at construction; the close methods pass it back to
     * applyOrientation.
     */
    private final int initialOrientation;
    /**
     * The activity's requested orientation before the first requestOrientation; null means nothing
     * is saved, and applyOrientation clears it after restoring it.
     */
    private Integer savedOrientation;
    /**
     * Last configuration orientation recorded by refreshDimensions. It starts at 0, so the first
     * OrientationWatcher tick in portrait (1) or landscape (2) already counts as a change.
     */
    int orientation;

    final MraidListener mraidListener;
    /**
     * Null when the ad unit's camel-case name is neither "banner" nor "fullscreen";
     * MraidWebViewClient then sends no ready event.
     */
    final Placement placement;
    private String placementId;

    /**
     * Set by MraidWebViewClient on the first ordinary link; while it is true, further links are
     * dropped without reaching the listener.
     */
    boolean navigating;

    ImageView closeButton;

    /**
     * Second view created by expandTo; when it is set, closeWebView detaches it instead of this
     * view.
     */
    MraidView expandedView;
    /**
     * Custom-close flag set by the page; expand shows no close button if either this flag or its
     * own argument is true.
     */
    boolean useCustomClose;
    private OrientationEventListener orientationListener;
    private ImageDownloader.PageDownloadTask loadTask;

    ViewState state;
    /**
     * Last visibility reported, so the page hears only real transitions.
     */
    private boolean visible;

    /**
     * Container the view is put back into when it closes from EXPANDED or RESIZED.
     */
    private final ViewGroup parentContainer;
    Activity activity;
    /**
     * Default display size in pixels, refreshed by updateScreenSize; expand reports this size as
     * the expanded size.
     */
    float screenWidth;
    float screenHeight;
    CloseListener closeListener;

    public interface MraidListener {
        /** The page asked to close (its mraid.close()). */
        void onClose();

        void onError(Integer errorCode, String description, String url);

        /** A link was followed; isClickUrl: it ends in #click, a click that the ad server tracks. */
        void onNavigate(String url, boolean isClickUrl, boolean origin);
    }

    /**
     * Configures the WebView: JavaScript and DOM storage on, file and content access off, no form
     * or password saving, no scrollbars. The origin flag only reaches MraidWebViewClient, which
     * forwards it to onNavigate.
     */
    @SuppressLint({"SetJavaScriptEnabled"})
    public MraidView(Activity activity, ViewGroup container, Rm.AdUnit adUnit, String initialState, ViewState state, String placementId, CloseListener closeListener, boolean origin, MraidListener listener) {
        super(activity);
        this.mraidListener = listener;
        // toCamelCase() must yield exactly "banner" or "fullscreen" for a Placement to be found.
        this.placement = Placement.fromValue(adUnit.toCamelCase());
        this.adUnit = adUnit;
        this.activity = activity;
        this.initialState = initialState;
        // Read from the view's own visibility at construction; onVisibilityChanged compares
        // against it.
        this.visible = getVisibility() == VISIBLE;
        this.state = state;
        this.parentContainer = container;
        this.placementId = placementId;
        this.closeListener = closeListener;
        this.initialOrientation = getResources().getConfiguration().orientation;
        setScrollContainer(false);
        setHorizontalScrollBarEnabled(false);
        setVerticalScrollBarEnabled(false);
        getSettings().setJavaScriptEnabled(true);
        getSettings().setDomStorageEnabled(true);
        getSettings().setLoadsImagesAutomatically(true);
        getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        getSettings().setSaveFormData(false);
        getSettings().setSavePassword(false);
        getSettings().setAllowFileAccess(false);
        // Web contents debugging is switched on only for debuggable app builds on API 19 and up,
        // and the setting covers every WebView in the process.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && (activity.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            setWebContentsDebuggingEnabled(true);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            getSettings().setAllowContentAccess(false);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            getSettings().setAllowFileAccessFromFileURLs(false);
            getSettings().setAllowUniversalAccessFromFileURLs(false);
        }
        updateScreenSize();
        setWebChromeClient(new WebChromeClient());
        setWebViewClient(new MraidWebViewClient(this, origin, placementId));
    }

    /**
     * Primary-view form: state "default", view state NORMAL and no close listener.
     */
    public MraidView(Activity activity, ViewGroup adContainer, Rm.AdUnit adUnit, String placementId, boolean useCallback, MraidListener listener) {
        this(activity, adContainer, adUnit, "default", ViewState.NORMAL, placementId, null, useCallback, listener);
    }

    /**
     * Looked up by value, but the page receives the constant name lower-cased, so a "banner" unit
     * is announced as "inline" and "fullscreen" as "interstitial".
     */
    enum Placement {
        INLINE("banner"),
        INTERSTITIAL("fullscreen");

        private final String value;

        private Placement(String value) {
            this.value = value;
        }

        /**
         * Returns null for any other string, including null.
         */
        static Placement fromValue(String value) {
            for (Placement placement : values()) {
                if (placement.value.equals(value)) {
                    return placement;
                }
            }

            return null;
        }
    }

    /**
     * EXPANDED_TO_URL marks a view made by expandTo; the close methods do not put such a view back
     * into parentContainer.
     */
    enum ViewState {
        NORMAL,
        EXPANDED,
        EXPANDED_TO_URL,
        RESIZED
    }

    /**
     * Builds a transparent 50 by 50 pixel close target inside a full-size RelativeLayout. Through
     * Gravity.apply it writes into closeRect where that target lands inside containerRect, so
     * resize can check it. Example: top-right in (100,200,400,500) gives (350,200,400,250).
     */
    private View createCloseLayout(String closeButtonPosition, Rect containerRect, Rect closeRect) {
        this.closeButton = new ImageView(this.activity);
        this.closeButton.setBackgroundColor(Color.TRANSPARENT);
        this.closeButton.setOnClickListener(new CloseClickListener(this));
        RelativeLayout closeLayout = new RelativeLayout(this.activity);
        closeLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        RelativeLayout.LayoutParams buttonLayoutParams = new RelativeLayout.LayoutParams(50, 50);
        this.positionCloseButton(buttonLayoutParams, closeButtonPosition);
        closeLayout.addView(this.closeButton, buttonLayoutParams);
        int containerGravity = this.gravityFor(closeButtonPosition);
        // gravityFor must agree with positionCloseButton, or the checked rectangle will not match
        // where the button is drawn.
        Gravity.apply(containerGravity, 50, 50, containerRect, closeRect);
        return closeLayout;
    }

    final void updateScreenSize() {
        this.screenWidth = this.activity.getWindowManager().getDefaultDisplay().getWidth();
        this.screenHeight = this.activity.getWindowManager().getDefaultDisplay().getHeight();
    }

    /**
     * Reports size w by h and this view's current screen position to the page. Each value goes
     * through DisplayUtil.pxToDp and is truncated, so 359.7 becomes 359.
     */
    void applySize(int w, int h) {
        int[] location = this.getScreenLocation(this);
        float iw = DisplayUtil.pxToDp(w, this.activity);
        float ih = DisplayUtil.pxToDp(h, this.activity);
        float x = DisplayUtil.pxToDp(location[0], this.activity);
        float y = DisplayUtil.pxToDp(location[1], this.activity);
        MraidBridge.notifySizeChanged(this, (int) iw, (int) ih, (int) x, (int) y);
        Logger.log("w: " + w + " h: " + h + " x: " + location[0] + " y: " + location[1]);
    }

    /**
     * Does nothing for a detached view. It is needed before each addView or addContentView because
     * Android rejects a child that already has a parent.
     */
    private void removeFromParent(View view) {
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }

    }

    /**
     * Makes the visible close button from DisplayUtil's embedded image and wires it to
     * ExpandClickListener. Sizing and placement are posted to the main thread through
     * CloseButtonPlacer, with sizes converted from dp to pixels.
     */
    void addCloseButton(WebView view) {
        this.closeButton = new ImageView(this.activity);
        byte[] decodedString = Base64.decode(DisplayUtil.closeButtonImage, Base64.DEFAULT);
        Bitmap bitmap = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);

        this.closeButton.setBackgroundDrawable(new BitmapDrawable(this.activity.getResources(), bitmap));
        this.closeButton.setOnClickListener(new ExpandClickListener(this));
        int size = DisplayUtil.dpToPx(this.activity, DisplayUtil.closeButtonSizeDp);
        int margin = DisplayUtil.dpToPx(this.activity, DisplayUtil.closeButtonMarginDp);
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new CloseButtonPlacer(this, size, margin));
    }

    /**
     * Turns a close-position string into RelativeLayout rules; any string other than the seven
     * named positions, including an empty one, ends up at the top right.
     */
    private void positionCloseButton(RelativeLayout.LayoutParams buttonLayoutParams, String position) {
        if (TextUtils.isEmpty(position)) {
            buttonLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            buttonLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        }

        if (position.equals("top-left")) {
            buttonLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            buttonLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        } else if (position.equals("top-right")) {
            buttonLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            buttonLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        } else if (position.equals("center")) {
            buttonLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        } else if (position.equals("bottom-left")) {
            buttonLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            buttonLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        } else if (position.equals("bottom-right")) {
            buttonLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            buttonLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        } else if (position.equals("top-center")) {
            buttonLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            buttonLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        } else if (position.equals("bottom-center")) {
            buttonLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            buttonLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        } else {
            buttonLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            buttonLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        }

    }

    /**
     * Reports the full display size, then records the current orientation, which
     * OrientationWatcher compares against on its next tick.
     */
    final void refreshDimensions() {
        int w = this.activity.getWindowManager().getDefaultDisplay().getWidth();
        int h = this.activity.getWindowManager().getDefaultDisplay().getHeight();
        this.applySize(w, h);
        this.orientation = this.getResources().getConfiguration().orientation;
    }

    /**
     * Only the first request saves the activity's previous orientation, so a chain of requests
     * still restores the one from before them all. The change itself is posted to the main thread
     * through OrientationRequest.
     */
    private void requestOrientation(final int orientation) {
        if (this.savedOrientation == null) {
            this.savedOrientation = this.activity.getRequestedOrientation();
        }

        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new OrientationRequest(this, orientation));
    }

    /**
     * Hides the given container, detaches this view, restores its default size and notifies the
     * page. It re-adds the view to parentContainer only from EXPANDED or RESIZED; from
     * EXPANDED_TO_URL the view stays detached. It then fires "default" and reports the default
     * size.
     */
    void closeExpanded(View container) {
        this.defaultLayoutPending = true;
        if (container != null) {
            container.setVisibility(INVISIBLE);
        }

        this.removeFromParent(this);
        this.setLayoutParams(this.defaultLayoutParams);
        MraidBridge.notifyAdClosed(this);
        // In NORMAL there is nothing to undo, so the orientation and the watcher are left as they
        // are.
        if (this.state != ViewState.NORMAL) {
            ViewGroup adview = this.parentContainer;
            if (this.state == ViewState.EXPANDED || this.state == ViewState.RESIZED) {
                adview.addView(this, this.defaultLayoutParams);
            }

            this.state = ViewState.NORMAL;
            if (this.orientationListener != null) {
                this.orientationListener.disable();
            }

            this.applyOrientation(this.initialOrientation, true);
        }

        this.fireJsEvent("default");
        this.applySize(this.defaultLayoutParams.width, this.defaultLayoutParams.height);
    }

    /**
     * Like closeExpanded, but it first hides the close button. If expandTo made a second view,
     * that view is detached in place of the given one. It also leaves defaultLayoutPending as it
     * is.
     */
    void closeWebView(WebView view) {
        if (this.closeButton != null) {
            this.closeButton.setVisibility(INVISIBLE);
            this.closeButton.setImageDrawable(null);
        }

        ViewGroup adview;
        if (this.expandedView != null) {
            this.removeFromParent(this.expandedView);
            MraidBridge.notifyAdClosed(this.expandedView);
        } else {
            this.removeFromParent(view);
            view.setLayoutParams(this.defaultLayoutParams);
            MraidBridge.notifyAdClosed(this);
        }

        if (this.state != ViewState.NORMAL) {
            adview = this.parentContainer;
            if (this.state == ViewState.EXPANDED || this.state == ViewState.RESIZED) {
                adview.addView(view, this.defaultLayoutParams);
            }

            this.state = ViewState.NORMAL;
            if (this.orientationListener != null) {
                this.orientationListener.disable();
            }

            this.applyOrientation(this.initialOrientation, true);
        }

        this.fireJsEvent("default");
        this.applySize(this.defaultLayoutParams.width, this.defaultLayoutParams.height);
    }

    /**
     * Exact, case-sensitive suffix test: "x/ad#click" is a click, while "x/ad#click?a=1" and
     * "x/ad#CLICK" are not.
     */
    boolean isClickUrl(String url) {
        return url.endsWith("#click");
    }

    /**
     * Index 0 is x and index 1 is y, in screen pixels.
     */
    int[] getScreenLocation(View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        return location;
    }

    /**
     * Same position strings as positionCloseButton, expressed as Gravity flags; used only to
     * predict closeRect.
     */
    private int gravityFor(String position) {
        return TextUtils.isEmpty(position) ? Gravity.TOP | Gravity.RIGHT : (
                position.equals("top-left") ? Gravity.TOP | Gravity.LEFT : (
                        position.equals("top-right") ? Gravity.TOP | Gravity.RIGHT : (
                                position.equals("center") ? Gravity.CENTER : (
                                        position.equals("bottom-left") ? Gravity.BOTTOM | Gravity.LEFT : (
                                                position.equals("bottom-right") ? Gravity.BOTTOM | Gravity.RIGHT : (
                                                        position.equals("top-center") ? Gravity.TOP | Gravity.CENTER_HORIZONTAL : (
                                                                position.equals("bottom-center") ? Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL : Gravity.TOP | Gravity.RIGHT
                                                        )
                                                )
                                        )
                                )
                        )
                )
        );
    }


    /**
     * Maps DeviceInformation's orientation string: "0" or "180" give landscape, and any other
     * value or any exception gives UNSPECIFIED.
     */
    private int getDeviceOrientation() {
        int result = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;

        try {
            String value = DeviceInformation.getInstance(this.activity.getApplicationContext()).getOrientation();
            if ("0".equals(value) || "180".equals(value)) {
                return ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
            }

            if ("0".equals(value) || "180".equals(value)) {
                return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            }
        } catch (Exception e) {
        }

        return result;
    }

    /**
     * Moves the ad to a w by h rectangle offset by ox, oy from where it now sits; all values are
     * in dp and converted to pixels. On success it adds a close area and reattaches the view to
     * the activity's content at that spot. On failure it logs, re-arms defaultLayoutPending and
     * returns without moving the view.
     */
    void resize(int w, int h, int ox, int oy, String position, boolean pushBounds) {
        Logger.log("resizing to : " + w + " x " + h);
        // Captures the pre-resize size once per cycle, so repeated resizes still close back to the
        // original size.
        if (this.defaultLayoutPending) {
            this.defaultLayoutParams = new RelativeLayout.LayoutParams(this.getRight(), this.getBottom());
            this.defaultLayoutPending = false;
        }

        int[] currentLocation = new int[2];
        this.getLocationOnScreen(currentLocation);
        int iw = DisplayUtil.dpToPx(this.activity, w);
        int ih = DisplayUtil.dpToPx(this.activity, h);
        int ix = DisplayUtil.dpToPx(this.activity, ox);
        int iy = DisplayUtil.dpToPx(this.activity, oy);
        int x = currentLocation[0] + ix;
        int y = currentLocation[1] + iy;
        Rect adRect = new Rect(x, y, x + iw, y + ih);
        // When pushBounds is false, the ad is slid back inside the display. Example on a 1080-wide
        // display: left 900 with width 300 gives min(900, 780) = 780, then max(0, 780) = 780.
        if (!pushBounds) {
            Rect screenRect = new Rect(0, 0, this.activity.getWindowManager().getDefaultDisplay().getWidth(), this.activity.getWindowManager().getDefaultDisplay().getHeight());
            if (adRect.width() <= screenRect.width() && adRect.height() <= screenRect.height()) {
                int left = Math.max(screenRect.left, Math.min(adRect.left, screenRect.right - adRect.width()));
                int top = Math.max(screenRect.top, Math.min(adRect.top, screenRect.bottom - adRect.height()));
                adRect.offsetTo(left, top);
            } else {
                // A rectangle larger than the display cannot be slid inside it, so the resize is
                // given up.
                Logger.log("ad cant appear inside screen");
                this.defaultLayoutPending = true;
                return;
            }
        }

        Rect closeRect = new Rect();
        View closeLayout = this.createCloseLayout(position, adRect, closeRect);
        ViewGroup contentView = this.activity.getWindow().getDecorView().findViewById(android.R.id.content);
        int[] contentCoords = new int[2];
        contentView.getLocationOnScreen(contentCoords);
        Rect contentRect = new Rect();
        contentRect.set(contentCoords[0], contentCoords[1], contentCoords[0] + contentView.getWidth(), contentCoords[1] + contentView.getHeight());
        // The close target must lie within the activity's content area and within the resized ad;
        // failing either check abandons the resize.
        if (!contentRect.contains(closeRect)) {
            Logger.log("close cant appear within screen");
            this.defaultLayoutPending = true;
        } else if (!adRect.contains(closeRect)) {
            Logger.log("close cant appear within the resized ad");
            this.defaultLayoutPending = true;
        } else {
            // The close layout becomes a child of this WebView, so it moves with the ad.
            this.addView(closeLayout, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(adRect.width(), adRect.height());
            // Margins are relative to the content view that addContentView places into; for
            // example, ad top 400 with content top 75 gives topMargin 325.
            layoutParams.leftMargin = adRect.left - contentRect.left;
            layoutParams.topMargin = adRect.top - contentRect.top;
            this.state = ViewState.RESIZED;
            this.removeFromParent(this);
            this.activity.addContentView(this, layoutParams);
        }
    }

    /**
     * Acts only when isOrientationAllowed passes and the state is EXPANDED or NORMAL. UNSPECIFIED
     * means follow the device when not closing, or restore and clear the saved orientation when
     * closing. Any other value is requested as given.
     */
    public void applyOrientation(int requestedOrientation, boolean fromClose) {
        if (this.isOrientationAllowed(requestedOrientation)) {
            if (this.state == ViewState.EXPANDED || this.state == ViewState.NORMAL) {
                if (requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED) {
                    if (!fromClose) {
                        try {
                            int deviceOrientation = this.getDeviceOrientation();
                            this.requestOrientation(deviceOrientation);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (this.savedOrientation != null) {
                        this.requestOrientation(this.savedOrientation);
                        this.savedOrientation = null;
                    }

                } else {
                    this.requestOrientation(requestedOrientation);
                }
            }
        }
    }

    /**
     * A new relay is made for each command; it holds nothing but this view.
     */
    void handleMraidUrl(String url) {
        MraidBridge.handleCommand(this, url, new AdEventRelay(this));
    }

    /**
     * Converts sizes, container size and position with DisplayUtil.pxToDp, truncating each, before
     * MraidBridge sends the ready event.
     */
    void sendPlacement(String state, String placementType, int w, int h, int cw, int ch, int lx, int ly) {
        float iw = DisplayUtil.pxToDp(w, this.activity);
        float ih = DisplayUtil.pxToDp(h, this.activity);
        float cx = DisplayUtil.pxToDp(cw, this.activity);
        float cy = DisplayUtil.pxToDp(ch, this.activity);
        float x = DisplayUtil.pxToDp(lx, this.activity);
        float y = DisplayUtil.pxToDp(ly, this.activity);
        MraidBridge.fireReadyEvent(this, state, placementType, (int) iw, (int) ih, (int) cx, (int) cy, (int) x, (int) y);
    }

    /**
     * Creates the second view in EXPANDED_TO_URL with state "expanded" and a ViewCloseAdapter, so
     * its shrink closes this view. It then downloads from data for ExpandToUrlListener. While a
     * download is still running no new one starts, but expandedView and defaultLayoutParams are
     * replaced anyway.
     */
    void expandTo(String data, boolean useCustomClose) {
        this.expandedView = new MraidView(this.activity, this.parentContainer, this.adUnit, "expanded", ViewState.EXPANDED_TO_URL, this.placementId, new ViewCloseAdapter(this), true, this.mraidListener);
        this.defaultLayoutParams = new RelativeLayout.LayoutParams(this.getRight(), this.getBottom());

        if (this.loadTask == null || this.loadTask.getStatus() == AsyncTask.Status.FINISHED) {
            this.loadTask = (ImageDownloader.PageDownloadTask) (new ImageDownloader.PageDownloadTask(data, new ExpandToUrlListener(this, useCustomClose))).execute(new Void[0]);
        }
    }

    /**
     * Detaches the view and posts ExpandRunnable to the main thread. It adds the close button
     * unless either custom-close flag is set, reports the full display size, and starts an
     * OrientationWatcher that the close methods disable.
     */
    void expand(boolean useCustomClose) {
        Logger.log("expanding to : " + (int) this.screenWidth + " x " + (int) this.screenHeight);
        this.state = ViewState.EXPANDED;
        this.removeFromParent(this);
        this.setBackgroundColor(Color.TRANSPARENT);
        this.defaultLayoutParams = new RelativeLayout.LayoutParams(this.getRight(), this.getBottom());
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new ExpandRunnable(this, this));
        this.updateScreenSize();
        if (!useCustomClose && !this.useCustomClose) {
            this.addCloseButton(this);
        }

        this.applySize((int) this.screenWidth, (int) this.screenHeight);
        this.orientationListener = new OrientationWatcher(this, this.activity, SensorManager.SENSOR_DELAY_UI);
        this.orientationListener.enable();
    }

    /**
     * UNSPECIFIED is always allowed; without an activity, nothing else is. A fixed manifest
     * orientation allows only itself, so a portrait (1) activity refuses landscape (0). An
     * unspecified one allows a change only if the activity declares it handles orientation
     * changes, and also screen-size changes on API 13 and up.
     */
    boolean isOrientationAllowed(int orientation) {
        if (orientation == ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED) {
            return true;
        } else if (this.activity == null) {
            return false;
        } else {
            try {
                ActivityInfo currentActivityInfo = this.activity.getPackageManager().getActivityInfo(new ComponentName(this.activity, this.activity.getClass()), 0);

                int activityOrientation = currentActivityInfo.screenOrientation;
                if (activityOrientation != ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED) {
                    return activityOrientation == orientation;
                }

                // the activity handles orientation changes itself; it also handles screen size changes
                boolean hasSizeChanges = DisplayUtil.hasFlag(currentActivityInfo.configChanges, ActivityInfo.CONFIG_ORIENTATION);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
                    hasSizeChanges = hasSizeChanges && DisplayUtil.hasFlag(currentActivityInfo.configChanges, ActivityInfo.CONFIG_SCREEN_SIZE);
                }
                return hasSizeChanges;
            } catch (PackageManager.NameNotFoundException e) {
                return false;
            }
        }

    }

    /**
     * Sends the event name as the new state, such as "default", "expanded" or "resized".
     */
    void fireJsEvent(String eventName) {
        MraidBridge.notifyStateChanged(this, eventName);
    }

    @Override
    public boolean dispatchKeyEventPreIme(KeyEvent event) {
        Logger.log("rm WebView dispatchKeyEventPreIme(" + event + ")");
        // Back closes the ad and consumes the key only for a BANNER unit outside NORMAL.
        if (this.state != ViewState.NORMAL && event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK && this.adUnit == Rm.AdUnit.BANNER) {
            this.closeWebView(this);
            return true;
        } else {
            return super.onKeyDown(event.getKeyCode(), event);
        }
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        boolean newVisibility = visibility == VISIBLE;
        // Notifies the page only when the reported visibility differs from the last one sent.
        if (newVisibility != this.visible) {
            this.visible = newVisibility;
            MraidBridge.notifyVisibilityChanged(this, this.visible);
        }

    }

    /**
     * Implemented by ViewCloseAdapter and called from AdEventRelay.onShrink.
     */
    interface CloseListener {
        void onClose();
    }
}
