/*
 * Holds the settings and animations shared by every banner view, and leaves the load, parse,
 * resize and timer steps to subclasses. Callers set the placement type, banner type and animation
 * through validating setters, which keep a value only if it equals one of a fixed set of decoded
 * strings and otherwise log a warning and store a default. createAnimation turns the stored
 * animation name into an entry or exit Animation, or null. Width and height are stored without any
 * check. All accepted values and log texts come from decodeString, using encodedStrings and
 * versionCode as keys.
 */
package com.calnevel.assxqx4;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;

import org.json.JSONObject;

/**
 * Subclasses must implement the ad lifecycle; this class only keeps configuration and builds
 * animations.
 */
abstract class AdViewBase extends FrameLayout {
    protected static final int EVENT_BANNER_CLICK             = 13;
    protected static final int EVENT_BANNER_IMPRESSION        = 14;
    protected static final int EVENT_BANNER_ERROR             = 89;
    protected static final String BANNER_TYPE_TEXT            = "text";
    protected static final String BANNER_TYPE_IMAGE           = "image";
    static final int REFRESH_AD = 30;
    public static final String PLACEMENT_TYPE_INTERSTITIAL    = "interstitial";
    public static final String PLACEMENT_TYPE_INLINE          = "inline";
    public static final String BANNER_TYPE_ABSTRACT_LARGE     = "ABL";
    public static final String BANNER_TYPE_ABSTRACT_SMALL     = "ABS";
    public static final String BANNER_TYPE_VIDEO              = "video";
    public static final String BANNER_TYPE_IN_APP_AD          = "inappad";
    public static final String BANNER_TYPE_RICH_MEDIA         = "rich_media";
    public static final String BANNER_TYPE_MEDIUM_RECTANGLE   = "medium_rectangle";
    public static final String ANIMATION_TYPE_LEFT_TO_RIGHT   = "left_to_right";
    public static final String ANIMATION_TYPE_TOP_DOWN        = "top_down";
    public static final String ANIMATION_TYPE_FADE            = "fade";
    static final String AD_TYPE_BAU                           = "BAU";
    static final String AD_TYPE_BACC                          = "BACC";
    static final String AD_TYPE_BACM                          = "BACM";
    // default values    
    static final int BANNER_MEDIUM_RECTANGLE_WIDTH = 300;
    static final int BANNER_MEDIUM_RECTANGLE_HEIGHT = 250;
    static final int BANNER_WIDTH_MOBILE = 320;
    static final int BANNER_HEIGHT_MOBILE = 50;
    static final int BANNER_WIDTH_TABLET = 728;
    static final int BANNER_HEIGHT_TABLET = 90;
    /**
     * An ARGB value of 0 is fully transparent.
     */
    static final int BACKGROUND_COLOR_DEFAULT = Color.TRANSPARENT;
    static final int TEXT_COLOR_DEFAULT = Color.WHITE;
    /**
     * Starts with the same value that setPlacementType stores on invalid input. Static fields are
     * initialised before any instance exists, so the table is ready here.
     */
    protected String placementType = decodeString(encodedStrings[48], encodedStrings[88], encodedStrings[6]);
    /**
     * Starts with the same value that setBannerType falls back to.
     */
    protected String bannerType = decodeString(encodedStrings[20], encodedStrings[59], encodedStrings[6]);
    /**
     * Stays null until setBannerAnimation is called; while it is null, createAnimation returns
     * null.
     */
    protected String bannerAnimation;
    /**
     * Read once per instance, when the view is constructed.
     */
    protected boolean isTestMode = AdConfig.isTestMode();
    /**
     * The setters store cWidth and cHeight as given; this class never reads them.
     */
    protected int cWidth;
    protected int cHeight;

    /**
     * Some bytes here are also read as key arguments, for example indices 6, 79 and 129, so
     * changing one byte changes several strings.
     */
    private static final byte[] encodedStrings = {20, -97, -110, 27, -8, 0, 13, -22, 20, -6, -17, 18, -10, -3, 0, 11, 17, 14, -1, -12, 4, -8, -72, 86, -15, -6, 15, -13, -47, -27, -9, -2, 4, 11, -9, -15, 18, -14, -3, 16, -20, 12, -8, 4, -8, -16, 18, -5, 3, -13, 5, -3, 17, 14, -1, -12, 4, -8, -72, 65, -2, 12, -1, -10, 12, -83, 83, 4, -10, -12, -44, -27, 4, 5, -16, 12, 0, 0, -12, 10, -12, -9, 10, -6, 0, -18, 4, 10, 7, -10, 17, 14, -1, -12, 4, -8, -72, 71, -4, 3, -3, 0, 11, -59, -27, 36, 7, -22, 10, -4, -6, -69, 64, 12, -6, 3, -13, 18, -12, 5, -2, -79, 83, 4, -10, -12, -44, -27, -2, 1, -1, 36, 7, -22, 10, -4, -6, -69, 65, -2, 12, -1, -10, 12, -83, 83, 4, -10, -12, -44, -27, 0, 9, -14, -6, 0, 9, 4, -14, 14, -1, -16, 2, 0, 16, -6, 2, 0, 36, 7, -22, 10, -4, -6, -69, 79, -5, -12, 1, 1, 7, -9, 8, 5, -85, 83, 4, -10, -12, -70, 69, 8, 2, -83, 81, -10, -7, 4, -73, 76, -9, -2, 4, -9, -40, -27, -10, -7, 4, -10, 13, -9, -2, 4, -9, 4, -3, -4, 4, -10, -2, 19, -2, 1, 9};

    public AdViewBase(final Activity activity) {
        super(activity);
    }

    protected AdViewBase(final Context context) {
        super(context);
    }

    public AdViewBase(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    protected abstract void init() throws Exception;
    protected abstract int getAdHeight();
    protected abstract int getAdWidth();
    public abstract void loadAd();
    protected abstract void loadRichMediaAd();
    protected abstract void loadBannerAd();
    protected abstract void getAd();
    protected abstract void parseAd(final JSONObject response, final String adType);
    public abstract void stopAd();
    protected abstract void resizeBanner(final int width, final int height);
    protected abstract void updateTimer(final int time);
    
    /**
     * Set banner animation
     */
    public void setBannerAnimation(final String animation)
    {
        // Three names are accepted. The middle test matches by suffix with endsWith, so a longer
        // string ending in that name is stored unchanged.
        if (animation != null && (animation.equals(decodeString(encodedStrings[129], encodedStrings[129] | 0x38, encodedStrings[39])) || animation.endsWith(decodeString(encodedStrings[79], encodedStrings[79] | 0xd0, encodedStrings[79])) || animation.equals(decodeString(encodedStrings[50], versionCode - 4, encodedStrings[162]))))
        {
            bannerAnimation = animation;
        }
        else
        {
            // String concatenation turns a null animation into the text "null" in the warning.
            AdLogger.warn((decodeString(encodedStrings[0] + 1, (encodedStrings[0] + 1) | 0x60, 45) + animation));
            // Falls back to the name that the first test at the top accepts.
            bannerAnimation = decodeString(encodedStrings[129], encodedStrings[129] | 0x38, encodedStrings[39]);
        }
    }

    /**
     * Set placement type
     */
    public void setPlacementType(final String type) {
        // Only two placement types are accepted; anything else, including null, becomes the
        // default.
        if (type != null && (type.equals(decodeString(encodedStrings[48], encodedStrings[88], encodedStrings[6])) || type.equals(decodeString(encodedStrings[152], 150, encodedStrings[6])))) {
            placementType = type;
        }
        else {
            AdLogger.warn((decodeString(encodedStrings[105], encodedStrings[105] | 0x12, 45) + type));
            placementType = decodeString(encodedStrings[48], encodedStrings[88], encodedStrings[6]);
        }
    }
    
    /**
     * Set banner type
     */
    public void setBannerType(final String type)
    {
        // Six banner types are accepted; an accepted type is logged at debug level, and anything
        // else is logged as a warning and replaced by the default.
        if (type != null && (type.equals(decodeString(encodedStrings[20], encodedStrings[59], encodedStrings[6])) || type.equals(decodeString(encodedStrings[6], 192, encodedStrings[152])) || type.equals(decodeString(encodedStrings[88], encodedStrings[39], encodedStrings[20])) || type.equals(decodeString(encodedStrings[5], encodedStrings[97], 53)) || type.equals(decodeString(encodedStrings[5], -encodedStrings[103], 53)) || type.equals(decodeString(encodedStrings[162], encodedStrings[190], encodedStrings[5]))))
        {
            AdLogger.debug((decodeString(encodedStrings[11], 170, versionCode >>> 2) + type));
            bannerType = type;
        }
        else
        {
            AdLogger.warn((decodeString(encodedStrings[11], encodedStrings[11] | 0x49, (encodedStrings[11] | 0x49) >>> 1) + type));
            bannerType = decodeString(encodedStrings[20], encodedStrings[59], encodedStrings[6]);
        }
    }
    
    /**
     * Create animation instance with set type
     */
    protected Animation createAnimation(final boolean fadeOut)
    {
        // true returns exit animations and false returns entry animations, one for each accepted
        // name.
        if (fadeOut)
        {
            if (this.bannerAnimation != null && 
                this.bannerAnimation.equals(decodeString(encodedStrings[129], encodedStrings[129] | 0x38, encodedStrings[39])))
            {
                // Fades from opaque to transparent over 700 ms; the matching entry fade below
                // takes 1200 ms.
                AlphaAnimation alpha = new AlphaAnimation(1.0f, 0.0f);
                alpha.setDuration(700);
        
                return alpha;
            }
            else if (this.bannerAnimation != null && 
                this.bannerAnimation.equals(decodeString(encodedStrings[79], encodedStrings[79] | 0xd0, encodedStrings[79])))
            {
                // Slides right by one full parent width over 900 ms, speeding up as it goes.
                TranslateAnimation anim = new TranslateAnimation(
                    Animation.RELATIVE_TO_PARENT, 0.0f,
                    Animation.RELATIVE_TO_PARENT, 1.0f,
                    Animation.RELATIVE_TO_PARENT, 0.0f,
                    Animation.RELATIVE_TO_PARENT, 0.0f
                );
                anim.setDuration(900);
                anim.setInterpolator(new AccelerateInterpolator());

                return anim;
            }
            else if (this.bannerAnimation != null && 
                this.bannerAnimation.equals(decodeString(encodedStrings[50], versionCode - 4, encodedStrings[162])))
            {
                // Slides down by one full parent height over 900 ms.
                TranslateAnimation anim = new TranslateAnimation(
                    Animation.RELATIVE_TO_PARENT, 0.0f,
                    Animation.RELATIVE_TO_PARENT, 0.0f,
                    Animation.RELATIVE_TO_PARENT, 0.0f,
                    Animation.RELATIVE_TO_PARENT, 1.0f
                );
                anim.setDuration(900);
                anim.setInterpolator(new AccelerateInterpolator());

                return anim;
            }
        }
        else
        {
            if (this.bannerAnimation != null &&
                this.bannerAnimation.equals(decodeString(encodedStrings[129], encodedStrings[129] | 0x38, encodedStrings[39])))
            {
                AlphaAnimation alpha = new AlphaAnimation(0.0f, 1.0f);
                alpha.setDuration(1200);
        
                return alpha;
            }
            else if(this.bannerAnimation != null &&
                this.bannerAnimation.equals(decodeString(encodedStrings[79], encodedStrings[79] | 0xd0, encodedStrings[79])))
            {
                // Enters from one parent width to the left and ends at its resting place.
                TranslateAnimation anim = new TranslateAnimation(
                    Animation.RELATIVE_TO_PARENT, -1.0f,
                    Animation.RELATIVE_TO_PARENT, 0.0f,
                    Animation.RELATIVE_TO_PARENT, 0.0f,
                    Animation.RELATIVE_TO_PARENT, 0.0f
                );
                anim.setDuration(900);
                anim.setInterpolator(new AccelerateInterpolator());

                return anim;
            }
            else if(this.bannerAnimation != null &&
                this.bannerAnimation.equals(decodeString(encodedStrings[50], versionCode - 4, encodedStrings[162])))
            {
                // Enters from one parent height above and ends at its resting place.
                TranslateAnimation anim = new TranslateAnimation(
                    Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
                    Animation.RELATIVE_TO_PARENT, -1.0f, Animation.RELATIVE_TO_PARENT, 0.0f
                );
                anim.setDuration(900);
                anim.setInterpolator(new AccelerateInterpolator());

                return anim;
            }
        }
        
        // Reached when bannerAnimation is null or matches none of the names, so callers must
        // handle a null result.
        return null;
    }

    /**
     * Set width
     * 
     * @param width width
     */
    public void setWidth(final int width)
    {
        // Any value is stored, including zero and negative values.
        AdLogger.debug(decodeString(encodedStrings[41], encodedStrings[41] | 0xc2, versionCode >>> 2) + width);
        this.cWidth = width;
    }

    /**
     * Set height
     * 
     * @param height
     *            height
     */
    public void setHeight(final int height)
    {
        AdLogger.debug(decodeString(encodedStrings[6], versionCode & 0x3f4, versionCode >>> 2) + height);
        this.cHeight = height;
    }

    interface ViewListener {
        void onAdEvent();
    }

    /**
     * Feeds several key expressions in this class: 143 >>> 2 is 35, 143 - 4 is 139, and 143 &
     * 0x3f4 is 132. Changing it changes the strings those calls produce.
     */
    private static int versionCode = 143;

    /**
     * Takes its keys in a different order from AdChoice's version. It builds a string of lengthKey
     * + 3 bytes; the first byte is 118 - valueKey and reading starts at 222 - indexKey. Each later
     * byte is the previous one plus the table byte plus 1, truncated to a byte.
     */
    private static String decodeString(final int lengthKey, final int indexKey, final int valueKey) {
        final byte[] bs = encodedStrings;
        final int length = lengthKey + 3;
        int index = 222 - indexKey;
        int value = 118 - valueKey;
        final byte[] bs2 = new byte[length];
        final int last = length - 1;
        int pos;
        if (bs == null) {
            value = index++ + value + 1;
            pos = 0;
        } else {
            pos = 0;
        }
        while (true) {
            bs2[pos] = (byte) value;
            if (pos == last) {
                // Returns as soon as the last slot is filled, so a length of 1 reads nothing from
                // the table.
                return new String(bs2, 0).intern();
            }
            pos++;
            byte b = bs[index];
            index++;
            value = value + b + 1;
        }
    }
}
