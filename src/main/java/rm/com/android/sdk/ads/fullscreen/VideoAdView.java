/*
 * Builds a full-screen video ad screen entirely in code: a VideoView at the bottom, an end-card
 * image over it, a bottom progress bar, close, replay and sound buttons in the top corners, and a
 * download button at the bottom right, all on a black background. The constructor creates the
 * VideoPresenter, loads the configured bitmaps through it, builds the views and then attaches
 * click listeners, and each step depends on the one before it. User actions reach the presenter
 * through small protected wrappers, and the presenter drives this view back through the public
 * methods that switch control visibility, swap the sound icon, show the end card and move the
 * progress bar. Colors and images come from the VideoAd in adConfig when it is set, with built-in
 * colors and bundled Base64 images used otherwise.
 */
package rm.com.android.sdk.ads.fullscreen;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.util.Base64;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import rm.com.android.sdk.RmListener;
import rm.com.android.sdk.ad.model.VideoAd;
import rm.com.android.sdk.core.DisplayUtil;

public class VideoAdView extends RelativeLayout {

    protected Activity activity;
    protected VideoPresenter presenter;
    private VideoView videoView;
    private ProgressBar progressBar;
    private ImageView closeButton, replayButton, soundButton, endCard;
    private LinearLayout downloadButton;
    private VideoAd adConfig;
    /**
     * Bitmaps filled by loadImages; the portrait, landscape, close and replay ones stay null when
     * not configured, while the two sound images always fall back to bundled data.
     */
    private Bitmap portraitImage, landscapeImage, closeImage, replayImage, soundOnImage, soundOffImage;

    /**
     * Hex strings read with Color.parseColor: the primary color is the default fill for the
     * progress bar and download button, the secondary color is the track color, and the dark color
     * is the download button's pressed state.
     */
    private final String primaryColor = "#53A232", secondaryColor = "#C2E1BA", darkColor = "#44812A";
    /**
     * Sizes in dp, converted to pixels with DisplayUtil.dpToPx at each use, so they scale with
     * screen density.
     */
    private int buttonSize = 40;
    private int progressHeight = 4;
    private int buttonMargin = 15;

    /**
     * Order matters: loadImages needs the presenter for loadBitmap, and initViews reads the
     * bitmaps loadImages sets, so the create methods only see custom images if loading ran first.
     * bindListeners must come last because it skips any view that is still null.
     */
    public VideoAdView(Activity activity, String adId, RmListener.Show listener) {
        super(activity);
        this.activity = activity;
        createPresenter(adId, listener);
        loadImages(presenter);
        initViews();
        bindListeners();
    }

    private VideoView createVideoView() {
        // FILL_PARENT is the older alias of MATCH_PARENT, so the video fills the layout and is
        // centered inside it.
        RelativeLayout.LayoutParams videoLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
        videoLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        VideoView videoView = new VideoView(getContext());
        videoView.setLayoutParams(videoLayoutParams);
        return videoView;
    }

    private ProgressBar createProgressBar() {
        RelativeLayout.LayoutParams seekParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, DisplayUtil.dpToPx(activity, progressHeight));
        seekParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        // The horizontal style gives a LayerDrawable with background, secondaryProgress and
        // progress layers, which are replaced below.
        ProgressBar progress = new ProgressBar(getContext(), null, android.R.attr.progressBarStyleHorizontal);
        LayerDrawable progressDrawable = (LayerDrawable) progress.getProgressDrawable();
        ShapeDrawable shape = new ShapeDrawable();
        // An empty slider color string counts as not configured and falls back to the primary
        // color, as does a null adConfig.
        if (adConfig != null && !adConfig.getSliderColor().isEmpty()) {
            shape.setColorFilter(Color.parseColor(adConfig.getSliderColor()), PorterDuff.Mode.SRC_OVER);
        } else {
            shape.getPaint().setColor(Color.parseColor(primaryColor));
        }
        // ClipDrawable shows only the left part of the shape in proportion to its level, which
        // ProgressBar sets from progress/max; this produces the filling bar.
        ClipDrawable d = new ClipDrawable(shape, Gravity.LEFT, ClipDrawable.HORIZONTAL);
        ShapeDrawable background = new ShapeDrawable();
        background.setColorFilter(Color.parseColor(adConfig != null && !adConfig.getSliderBackground().isEmpty() ? adConfig.getSliderBackground() : secondaryColor), PorterDuff.Mode.SRC_OVER);
        // The same track drawable serves as both the background and secondaryProgress layers, so
        // secondary progress never shows as a separate color.
        progressDrawable.setDrawableByLayerId(android.R.id.secondaryProgress, background);
        progressDrawable.setDrawableByLayerId(android.R.id.progress, d);
        progressDrawable.setDrawableByLayerId(android.R.id.background, background);
        progress.setProgressDrawable(progressDrawable);
        progress.setLayoutParams(seekParams);
        return progress;
    }

    private ImageView createEndCard() {
        RelativeLayout.LayoutParams endCardParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        endCardParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        ImageView endCard = new ImageView(getContext());
        endCard.setLayoutParams(endCardParams);
        endCard.setScaleType(ImageView.ScaleType.FIT_XY);
        // The default end card is decoded from bundled Base64 data and set as the background.
        // showEndImage later places the orientation bitmap on top of it as the image.
        byte[] decodedString = Base64.decode(DisplayUtil.endCardImage, Base64.DEFAULT);
        Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
        Drawable d = new BitmapDrawable(activity.getResources(), decodedByte);
        endCard.setBackgroundDrawable(d);
        // INVISIBLE keeps the view in the layout while it is hidden, so the end card is ready to
        // appear at full size once showEndImage makes it visible.
        endCard.setVisibility(INVISIBLE);
        return endCard;
    }

    private ImageView createCloseButton() {
        RelativeLayout.LayoutParams closeParams = new RelativeLayout.LayoutParams(DisplayUtil.dpToPx(activity, buttonSize), DisplayUtil.dpToPx(activity, buttonSize));
        closeParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        closeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        closeParams.rightMargin = DisplayUtil.dpToPx(activity, buttonMargin);
        closeParams.topMargin = DisplayUtil.dpToPx(activity, buttonMargin);
        ImageView closeButton = new ImageView(getContext());
        closeButton.setLayoutParams(closeParams);
        closeButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        // A null closeImage means no custom close image was configured or loaded, so the bundled
        // one is used instead.
        if (closeImage == null) {
            byte[] decodedString = Base64.decode(DisplayUtil.closeButtonImage, Base64.DEFAULT);
            Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
            Drawable d = new BitmapDrawable(activity.getResources(), decodedByte);
            closeButton.setBackgroundDrawable(d);
        } else {
            Drawable d = new BitmapDrawable(activity.getResources(), closeImage);
            closeButton.setBackgroundDrawable(d);
        }
        // The close button starts hidden; showInitialState, setControlsVisible, showCloseButton or
        // showEndImage reveal it later.
        closeButton.setVisibility(INVISIBLE);
        return closeButton;
    }

    private ImageView createReplayButton() {
        RelativeLayout.LayoutParams replayButtonParams = new RelativeLayout.LayoutParams(DisplayUtil.dpToPx(activity, buttonSize), DisplayUtil.dpToPx(activity, buttonSize));
        replayButtonParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        replayButtonParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        // The replay button uses the same top-left anchor and margins as the sound button, so the
        // two sit in one spot and visibility decides which one the user sees.
        replayButtonParams.leftMargin = DisplayUtil.dpToPx(activity, buttonMargin);
        replayButtonParams.topMargin = DisplayUtil.dpToPx(activity, buttonMargin);
        ImageView replayButton = new ImageView(getContext());
        replayButton.setLayoutParams(replayButtonParams);
        replayButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        if (replayImage == null) {
            byte[] decodedString = Base64.decode(DisplayUtil.replayButtonImage, Base64.DEFAULT);
            Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
            Drawable d = new BitmapDrawable(activity.getResources(), decodedByte);
            replayButton.setBackgroundDrawable(d);
        } else {
            Drawable d = new BitmapDrawable(activity.getResources(), replayImage);
            replayButton.setBackgroundDrawable(d);
        }
        replayButton.setVisibility(INVISIBLE);
        return replayButton;
    }

    private ImageView createSoundButton() {
        RelativeLayout.LayoutParams soundButtonParams = new RelativeLayout.LayoutParams(DisplayUtil.dpToPx(activity, buttonSize), DisplayUtil.dpToPx(activity, buttonSize));
        soundButtonParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        soundButtonParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        soundButtonParams.leftMargin = DisplayUtil.dpToPx(activity, buttonMargin);
        soundButtonParams.topMargin = DisplayUtil.dpToPx(activity, buttonMargin);
        ImageView soundButton = new ImageView(getContext());
        soundButton.setLayoutParams(soundButtonParams);
        soundButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        // Relies on loadImages having set soundOnImage first; the button starts with the sound-on
        // icon, and setSoundOffImage and setSoundOnImage swap it later.
        Drawable d = new BitmapDrawable(activity.getResources(), soundOnImage);
        soundButton.setBackgroundDrawable(d);
        return soundButton;
    }

    private LinearLayout createDownloadButton() {
        // Anchored to the bottom-right corner, just above the progress bar area, by the bottom and
        // right margins.
        RelativeLayout.LayoutParams relativeLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        relativeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        relativeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        relativeLayoutParams.bottomMargin = DisplayUtil.dpToPx(activity, buttonMargin);
        relativeLayoutParams.rightMargin = DisplayUtil.dpToPx(activity, buttonMargin);
        LinearLayout linearLayout = new LinearLayout(getContext());
        LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        linearLayoutParams.gravity = Gravity.CENTER;
        TextView textView = new TextView(getContext());
        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Margins around the label act as the button's padding, since the LinearLayout only wraps
        // its content.
        textParams.bottomMargin = DisplayUtil.dpToPx(activity, buttonMargin);
        textParams.topMargin = DisplayUtil.dpToPx(activity, buttonMargin);
        textParams.leftMargin = DisplayUtil.dpToPx(activity, buttonMargin);
        textParams.rightMargin = DisplayUtil.dpToPx(activity, buttonMargin);
        textView.setLayoutParams(textParams);
        linearLayout.setLayoutParams(relativeLayoutParams);
        float radius = 8;
        // Eight values give an x and y radius for each of the four corners, so all corners are
        // rounded by 8 pixels; the null inset and inner radii make a solid shape.
        float[] radii = {radius, radius, radius, radius, radius, radius, radius, radius};
        ShapeDrawable pressedShapeDrawable = new ShapeDrawable(new RoundRectShape(radii, null, null));
        ShapeDrawable downloadShapeDrawable = new ShapeDrawable(new RoundRectShape(radii, null, null));
        if (adConfig != null && !adConfig.getSliderColor().isEmpty()) {
            int color = Color.parseColor(adConfig.getSliderColor());
            downloadShapeDrawable.getPaint().setColor(color);
            // pressed state uses the same color darkened to 40%
            int red = (int) (Color.red(color) * 0.4);
            int blue = (int) (Color.blue(color) * 0.4);
            int green = (int) (Color.green(color) * 0.4);
            int newColor = Color.rgb(red, green, blue);
            pressedShapeDrawable.getPaint().setColor(newColor);
        } else {
            downloadShapeDrawable.getPaint().setColor(Color.parseColor(primaryColor));
            pressedShapeDrawable.getPaint().setColor(Color.parseColor(darkColor));
        }
        StateListDrawable drawable = new StateListDrawable();
        // StateListDrawable uses the first entry that matches, so the normal color applies only
        // when the button is not focused, pressed or selected; each of those three states falls
        // through to the darker pressed shape.
        drawable.addState(new int[]{-android.R.attr.state_focused, -android.R.attr.state_pressed, -android.R.attr.state_selected}, downloadShapeDrawable);
        drawable.addState(new int[]{android.R.attr.state_pressed}, pressedShapeDrawable);
        drawable.addState(new int[]{android.R.attr.state_focused}, pressedShapeDrawable);
        drawable.addState(new int[]{android.R.attr.state_selected}, pressedShapeDrawable);
        linearLayout.setBackgroundDrawable(drawable);
        linearLayout.addView(textView);
        // The label is fixed text and white whatever fill color is used.
        textView.setText("DOWNLOAD");
        textView.setTextColor(Color.WHITE);
        return linearLayout;
    }

    protected void bindListeners() {
        if (closeButton != null) {
            closeButton.setOnClickListener(new CloseClickListener(this));
        }
        if (downloadButton != null) {
            downloadButton.setOnClickListener(new DownloadClickListener(this));
        }
        if (soundButton != null) {
            soundButton.setOnClickListener(new SoundClickListener(this));
        }
        if (videoView != null) {
            // With the VideoView not clickable, taps on the video reach the layout's own click
            // listener set on the next line.
            videoView.setClickable(false);
            // The listener is set on the whole layout, so a tap anywhere not taken by a child
            // button goes to VideoClickListener.
            setOnClickListener(new VideoClickListener(this));
        }
        if (replayButton != null) {
            replayButton.setOnClickListener(new ReplayClickListener(this));
        }
        if (endCard != null) {
            endCard.setOnClickListener(new EndCardClickListener(this));
        }
    }

    public void showEndImage(int orientation) {
        // The end state hides the progress bar and shows close and replay; the sound and download
        // buttons keep whatever visibility they had.
        if (progressBar != null) progressBar.setVisibility(INVISIBLE);
        if (closeButton != null) closeButton.setVisibility(VISIBLE);
        if (replayButton != null) replayButton.setVisibility(VISIBLE);
        if (endCard != null) {
            // An orientation that is neither portrait nor landscape leaves the previous image in
            // place. A null orientation bitmap clears the image, so the bundled background shows
            // through.
            switch (orientation) {
                case Configuration.ORIENTATION_PORTRAIT:
                    endCard.setImageBitmap(portraitImage);
                    break;
                case Configuration.ORIENTATION_LANDSCAPE:
                    endCard.setImageBitmap(landscapeImage);
                    break;
            }
            endCard.setVisibility(VISIBLE);
        }
    }

    protected void createPresenter(String adId, RmListener.Show listener) {
        // Passes this view to the presenter, so the presenter can call back into it; this runs
        // before any child view exists.
        presenter = new VideoPresenter(activity, this, adId, listener);
    }

    protected void loadImages(VideoPresenter presenter) {
        boolean hasPortraitImage = false, hasLandscapeImage = false, hasCloseImage = false, hasReplayImage = false,
                hasSoundOnImage = false, hasSoundOffImage = false;
        // With no adConfig every flag stays false, so only the two sound images end up with
        // values, taken from the bundled data.
        if (adConfig != null) {
            hasPortraitImage = !adConfig.getImagePortrait().isEmpty();
            hasLandscapeImage = !adConfig.getImageLandscape().isEmpty();
            hasCloseImage = !adConfig.getCloseButton().isEmpty();
            hasReplayImage = !adConfig.getReplayButton().isEmpty();
            hasSoundOnImage = !adConfig.getSoundOn().isEmpty();
            hasSoundOffImage = !adConfig.getSoundOff().isEmpty();
        }
        if (hasPortraitImage) {
            // A flag is true only when the configured string is non-empty, so an empty string is
            // treated the same as no image.
            portraitImage = presenter.loadBitmap(activity, adConfig.getImagePortrait());
        }

        if (hasLandscapeImage) {
            landscapeImage = presenter.loadBitmap(activity, adConfig.getImageLandscape());
        }

        if (hasCloseImage) {
            closeImage = presenter.loadBitmap(activity, adConfig.getCloseButton());
        }

        if (hasReplayImage) {
            replayImage = presenter.loadBitmap(activity, adConfig.getReplayButton());
        }

        // fall back to the bundled images when no custom one is configured
        if (hasSoundOnImage) {
            soundOnImage = presenter.loadBitmap(activity, adConfig.getSoundOn());
        } else {
            byte[] decodedString = Base64.decode(DisplayUtil.soundOnButtonImage, Base64.DEFAULT);
            soundOnImage = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
        }

        if (hasSoundOffImage) {
            soundOffImage = presenter.loadBitmap(activity, adConfig.getSoundOff());
        } else {
            byte[] decodedString = Base64.decode(DisplayUtil.soundOffButtonImage, Base64.DEFAULT);
            soundOffImage = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
        }
    }

    /**
     * This only ever shows controls: passing false leaves the close or download button as it is
     * rather than hiding it. The sound button is shown whenever it exists.
     */
    public void setControlsVisible(boolean closeVisible, boolean downloadVisible) {
        if (closeButton != null && closeVisible) {
            closeButton.setVisibility(View.VISIBLE);
            // bringToFront keeps the revealed control drawn above the video and the end card.
            closeButton.bringToFront();
        }
        if (downloadButton != null && downloadVisible) {
            downloadButton.setVisibility(View.VISIBLE);
            downloadButton.bringToFront();
        }
        if (soundButton != null) {
            soundButton.setVisibility(View.VISIBLE);
            soundButton.bringToFront();
        }
    }

    /**
     * These protected wrappers give listeners and subclasses one way to reach playback control,
     * with every action carried out by the presenter.
     */
    protected void playVideo() {
        presenter.startPlayback();
    }

    protected void pauseVideo() {
        presenter.pausePlayback();
    }

    protected void replayVideo() {
        presenter.onReplayClick();
    }

    /**
     * Skipping goes through the presenter's close-click handling, while closeAd calls
     * dismissAd(false) directly.
     */
    protected void skipVideo() {
        presenter.onCloseClick();
    }

    protected void resumeVideo() {
        presenter.onResume();
    }

    protected void closeAd() {
        presenter.dismissAd(false);
    }

    public VideoPresenter getPresenter() {
        return presenter;
    }

    public VideoView getVideoView() {
        return videoView;
    }

    protected void initViews() {
        // Children are added from the bottom layer up, so the video is drawn under the end card
        // and both are under the controls; each bringToFront keeps the later controls on top.
        setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        videoView = createVideoView();
        addView(videoView);
        endCard = createEndCard();
        addView(endCard);
        progressBar = createProgressBar();
        addView(progressBar);
        progressBar.bringToFront();
        closeButton = createCloseButton();
        addView(closeButton);
        closeButton.bringToFront();
        replayButton = createReplayButton();
        addView(replayButton);
        replayButton.bringToFront();
        soundButton = createSoundButton();
        addView(soundButton);
        soundButton.bringToFront();
        downloadButton = createDownloadButton();
        addView(downloadButton);
        downloadButton.bringToFront();
        // Black shows wherever the video does not fill the screen.
        setBackgroundColor(Color.BLACK);
    }

    /**
     * Resets to the playing layout: progress, close, sound and download are shown and the replay
     * button and end card are hidden, for example when playback starts again after a replay.
     */
    public void showInitialState() {
        progressBar.setVisibility(VISIBLE);
        closeButton.setVisibility(VISIBLE);
        replayButton.setVisibility(INVISIBLE);
        soundButton.setVisibility(VISIBLE);
        endCard.setVisibility(INVISIBLE);
        downloadButton.setVisibility(VISIBLE);
    }

    /**
     * A new BitmapDrawable is built on every swap, so calling this repeatedly is harmless.
     */
    public void setSoundOnImage() {
        if (soundButton != null) {
            Drawable d = new BitmapDrawable(activity.getResources(), soundOnImage);
            soundButton.setBackgroundDrawable(d);
        }
    }

    public void setSoundOffImage() {
        if (soundButton != null) {
            Drawable d = new BitmapDrawable(activity.getResources(), soundOffImage);
            soundButton.setBackgroundDrawable(d);
        }
    }

    public void showCloseButton() {
        if (closeButton != null) closeButton.setVisibility(View.VISIBLE);
    }

    /**
     * Only VISIBLE counts, so INVISIBLE and GONE both return false.
     */
    public boolean isCloseButtonVisible() {
        return closeButton.getVisibility() == View.VISIBLE;
    }

    /**
     * Only close, download and sound are hidden; the progress bar, replay button and end card are
     * left unchanged.
     */
    public void hideControls() {
        if (closeButton != null) closeButton.setVisibility(View.INVISIBLE);
        if (downloadButton != null) downloadButton.setVisibility(View.INVISIBLE);
        if (soundButton != null) soundButton.setVisibility(View.INVISIBLE);
    }

    /**
     * ProgressTimer passes elapsed milliseconds here, so the max must be set in milliseconds too.
     * ProgressBar clamps the value to the range 0 to max.
     */
    public void setProgressDuration(int duration) {
        if (progressBar == null) return;
        progressBar.setProgress(duration);
    }

    public void setProgressMaxDuration(int duration) {
        if (progressBar == null) return;
        progressBar.setMax(duration);
    }

    /**
     * This only stores the ad: views and bitmaps built earlier are not rebuilt, so the config only
     * affects the create methods and loadImages if it is set before they run.
     */
    public void setVideoModel(VideoAd ad) {
        this.adConfig = ad;
    }
}
