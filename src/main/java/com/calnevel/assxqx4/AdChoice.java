/*
 * Builds a small ad-choice badge that opens into a labelled panel and then into an info dialog.
 * The view is a horizontal row with two children: imageLayout holds only the logo, and textLayout
 * holds a label and a second copy of the icon. Tapping the logo opens the label panel, and
 * hideRunnable closes it again after 8 seconds. Tapping the label closes it at once, cancels the
 * pending runnable, shows AdInfoDialog and notifies the listener. The dialog puts a WebView
 * between a title bar and a close button. Every visible string and log message is rebuilt at run
 * time by decodeString from a byte table.
 */
package com.calnevel.assxqx4;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Handles the clicks of both of its own child panels and tells them apart by reference in onClick.
 */
final class AdChoice extends LinearLayout implements View.OnClickListener
{
    /**
     * Also used by AdInfoDialog and UrlOpenClient. onClick casts it to Activity, so the dialog
     * only appears when the view was built with an Activity.
     */
    private Context context;
    /**
     * May be null; onClick checks it before every call.
     */
    private ChoiceListener listener;

    /**
     * Provides every size, margin and corner radius, plus the icon bitmap and the optional info
     * HTML. It is fetched once in the constructor and read again each time the panel opens.
     */
    private AdChoiceHelper helper;
    private LinearLayout imageLayout;
    private LinearLayout textLayout;
    /**
     * Returns the badge to its logo-only state, mirroring the textLayout branch of onClick.
     */
    Runnable hideRunnable = new Runnable()
    {
        @Override
        public final void run() {
            textLayout.setVisibility(View.GONE);
            // A plain colour replaces the rounded GradientDrawable that onClick set on this view
            // when the panel opened.
            setBackgroundColor(Color.WHITE);
            setAlpha(0.7F);
            imageLayout.setVisibility(View.VISIBLE);
        }
    };
    private static int defaultDimension = 200;
    /**
     * Read by decodeString below. Some bytes in it also serve as key arguments, so editing any
     * byte changes several strings at once.
     */
    private static final byte[] encodedStrings = {95, 20, -123, -80, 41, -4, 13, -75, 77, -2, 16, 3, -74, 71, 13, 1, -2, 12, -2, 3, 51, -9, 0, 23, -7, 9, -3, -67, 77, 9, -4, 13, -75, 77, -2, 16, 3, 55, -17, 6, 15, 8, -7, 10, 3, -74, 83, -8, 4, 22, 1, 4, -9, 3, -64, 77, 9, -74, 72, 1, 4, -61, 71, 13, 1, -2, 12, 25, 11, 12, -10, 9, -3, -67, 84, 6, -5, 17, -17, 6, 26, -85, 84, 3, 1, 1, -2, 26, 39, -29, 41, 11, -2, -2, 6, 18};

    public AdChoice(Context context, AdChoice.ChoiceListener listener) throws NullPointerException
    {
        super(context);

        AdLogger.debug(decodeString(encodedStrings[6], encodedStrings[15], 68));
        this.context = context;
        this.listener = listener;

        helper = AdChoiceHelper.getInstance(context, null);

        setBackgroundColor(Color.WHITE);
        // Child alpha multiplies with parent alpha, so the 0.7 children end up drawn at about 0.49
        // opacity.
        setAlpha(0.7F);

        imageLayout = new LinearLayout(context);
        imageLayout.setBackgroundColor(Color.WHITE);
        imageLayout.setAlpha(0.7F);
        // The logo container is a square whose side is getLogoLayoutSize.
        LinearLayout.LayoutParams logoLayoutParams = new LinearLayout.LayoutParams(helper.getLogoLayoutSize(), helper.getLogoLayoutSize());
        imageLayout.setLayoutParams(logoLayoutParams);

        // AdChoice logo
        ImageView logo = new ImageView(context);
        // getIconSize(false) sizes the logo, while getIconSize(true) sizes the hide icon; the same
        // bitmap is used at both sizes.
        LinearLayout.LayoutParams logoParams = new LinearLayout.LayoutParams(helper.getIconSize(false), helper.getIconSize(false));
        logoParams.setMargins(helper.getIconMargin(), helper.getIconMargin(), helper.getIconMargin(), helper.getIconMargin());
        logo.setLayoutParams(logoParams);
        logo.setBackgroundColor(Color.TRANSPARENT);

        // Without an icon the logo stays an empty, transparent ImageView that can still be tapped.
        if (helper != null && helper.hasIcon())
        {
            logo.setImageBitmap(helper.getIcon());
        }

        imageLayout.addView(logo);

        // AdChoice text
        textLayout = new LinearLayout(context);
        textLayout.setBackgroundColor(Color.WHITE);
        textLayout.setAlpha(0.7F);

        // The panel has a fixed width and height from helper, so a longer label is clipped or
        // wrapped rather than widening the panel.
        LinearLayout.LayoutParams textLayoutParams = new LinearLayout.LayoutParams(helper.getTextLayoutWidth(), helper.getTextLayoutHeight());
        textLayout.setLayoutParams(textLayoutParams);

        TextView textView = new TextView(context);
        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        textParams.leftMargin = helper.getTextLeftMargin();
        textParams.bottomMargin = helper.getTextBottomMargin();
        textParams.rightMargin = helper.getTextRightMargin();
        textView.setLayoutParams(textParams);
        textView.setMaxEms(50);
        textView.setText(decodeString(encodedStrings[49], encodedStrings[22], encodedStrings[22]));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11.0F);
        textView.setTextColor(Color.BLACK);

        // It has no click listener of its own, so a tap on it reaches textLayout and takes the
        // same path as a tap on the label.
        ImageView hideButton = new ImageView(context);
        LinearLayout.LayoutParams hideButtonParams = new LinearLayout.LayoutParams(helper.getIconSize(true), helper.getIconSize(true));
        hideButtonParams.topMargin = helper.getIconVerticalMargin();
        hideButtonParams.bottomMargin = helper.getIconVerticalMargin();
        hideButtonParams.rightMargin = helper.getIconMargin();
        hideButton.setLayoutParams(hideButtonParams);
        hideButton.setBackgroundColor(Color.TRANSPARENT);

        if (helper != null && helper.hasIcon())
        {
            hideButton.setImageBitmap(helper.getIcon());
        }

        textLayout.addView(textView);
        textLayout.addView(hideButton);
        // Starts as GONE so that only the logo shows until the first tap.
        textLayout.setVisibility(View.GONE);

        // Both panels share this listener; onClick compares v with each field to pick a branch.
        imageLayout.setOnClickListener(this);
        textLayout.setOnClickListener(this);
        addView(imageLayout);
        addView(textLayout);
    }

    @Override
    public final void onClick(View v)
    {
        try
        {
            // Logo tap: show the label panel, hide the logo, and schedule an automatic close.
            if (v == imageLayout)
            {
                AdLogger.debug(decodeString(encodedStrings[40] - 1, encodedStrings[48], encodedStrings[74]));

                GradientDrawable buttonDrawable = new GradientDrawable();
                buttonDrawable.setShape(GradientDrawable.RECTANGLE);
                buttonDrawable.setColor(Color.WHITE);
                // The radii come in four x,y pairs ordered top-left, top-right, bottom-right,
                // bottom-left. Only the last pair is set, so only the bottom-left corner is
                // rounded.
                float[] corner = new float[] {0, 0, 0, 0, 0, 0,
                    helper.getCornerRadius(), helper.getCornerRadius()
                };
                buttonDrawable.setCornerRadii(corner);

                // setBackground exists from API 16; earlier releases only have
                // setBackgroundDrawable.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                {
                    textLayout.setBackground(buttonDrawable);
                    // The same drawable object is set as the background of both this view and
                    // textLayout.
                    setBackground(buttonDrawable);
                }
                else
                {
                    textLayout.setBackgroundDrawable(buttonDrawable);
                    setBackgroundDrawable(buttonDrawable);
                }

                textLayout.setVisibility(View.VISIBLE);
                imageLayout.setVisibility(View.GONE);
                // Closes the panel after 8000 ms. A view that is not attached has no handler, and
                // the resulting exception goes to the catch below.
                getHandler().postDelayed(this.hideRunnable, 8000L);
            }
            else if (v == textLayout)
            {
                AdLogger.debug(decodeString(encodedStrings[25], encodedStrings[25], encodedStrings[49] - 1));
                // Cancels the pending close so that it cannot run again after this manual close.
                getHandler().removeCallbacks(hideRunnable);
                textLayout.setVisibility(View.GONE);
                setBackgroundColor(Color.WHITE);
                setAlpha(0.7F);
                imageLayout.setVisibility(View.VISIBLE);
                // The dialog is built here, so any exception thrown in its constructor also lands
                // in this method's catch.
                new AdInfoDialog((Activity) context).show();

                // Called only after show() has returned normally; a failure before that point
                // skips the callback.
                if (listener != null)
                {
                    listener.onChoiceSelected();
                }
            }
        }
        catch (Exception e)
        {
            // Logs every exception and swallows it, so a click never throws out of the view.
            AdLogger.error(decodeString(encodedStrings[22], -encodedStrings[9], encodedStrings[20]), e);
        }
    }

    /**
     * Inner class that reads AdChoice.this.helper and the enclosing context. Its own
     * encodedStrings and decodeString hide the outer ones within its body.
     */
    final class AdInfoDialog extends Dialog
    {
        private final Activity activity;
        private static int dialogPadding = 155;
        /**
         * Private to the dialog and read only by the dialog's decodeString.
         */
        private static final byte[] encodedStrings = { 108, -72, -89, 47, -24, -11, -28, 4, -29, -9, -10, 3, 14, -22, 4, -30, -7, 58, -68, -23, -4, -10, -52, -14, -15, 3, -46, -11, -11, -11, -11, -11, -48, -17, 4, -24, 2, -25, -12, 60, -32, -42, -29, 3, -10, 57, -44, -46, -29, 6, -24, -13, 0, -21, -1, -16, -4, 60, -77, -34, 78, -44, -51, -20, -9, -16, -9, 0, -23, -11, -7, 43, 0, -11, -63, -12, -21, 2, -26, 55, -62, -19, -20, -9, -16, -9, 0, 47, -64, -23, -9, 51, -61, -26, 54, -69, -16, -1, -12, -30, 63, -69, -23, -4, -10 };

        protected AdInfoDialog(Activity activity)
        {
            // Uses the platform Holo dialog theme with a minimum width.
            super(activity, android.R.style.Theme_Holo_Dialog_MinWidth);
            this.activity = activity;
            // A touch outside the dialog does nothing, but the back key still cancels it.
            setCanceledOnTouchOutside(false);
            setCancelable(true);
            // requestFeature must be called before setContentView, which is why it comes first
            // here.
            getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            // Loaded only when helper has no non-empty info HTML.
            String url = decodeString(encodedStrings[52], -encodedStrings[38], -encodedStrings[40]);
            // Multiplying dp by density gives pixels; for example, 50dp at a density of 2.0 gives
            // a 100px title bar.
            float scale = this.activity.getResources().getDisplayMetrics().density;
            RelativeLayout layout = new RelativeLayout(this.activity);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            layout.setLayoutParams(layoutParams);
            LinearLayout topLayout = new LinearLayout(this.activity);
            // The ids 10 and 11 let the WebView's ABOVE and BELOW rules refer to the two bars.
            topLayout.setId(10);
            RelativeLayout.LayoutParams topParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int) (50.0F * scale));
            topParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
            topLayout.setLayoutParams(topParams);
            topLayout.setBackgroundColor(Color.DKGRAY);
            TextView title = new TextView(this.activity);
            LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            titleParams.gravity = Gravity.CENTER;
            title.setLayoutParams(titleParams);
            title.setText(decodeString(-encodedStrings[54], encodedStrings[71], encodedStrings[12]));
            // The single-argument setTextAppearance exists from API 23; older releases need the
            // Context overload.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                title.setTextAppearance(android.R.style.TextAppearance_DialogWindowTitle);
            } else {
                title.setTextAppearance(this.activity, android.R.style.TextAppearance_DialogWindowTitle);
            }
            // Color.parseColor throws IllegalArgumentException on text it cannot parse, and that
            // exception leaves this constructor.
            title.setTextColor(Color.parseColor(decodeString(31, 81, -encodedStrings[5])));
            title.setGravity(Gravity.CENTER);
            topLayout.addView(title);
            LinearLayout buttonLayout = new LinearLayout(this.activity);
            buttonLayout.setId(11);
            buttonLayout.setBackgroundColor(Color.DKGRAY);
            RelativeLayout.LayoutParams buttonLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            buttonLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
            buttonLayout.setLayoutParams(buttonLayoutParams);
            Button btn = new Button(this.activity);
            btn.setAllCaps(false);
            LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            // Margins are 30dp on the sides and 10dp above and below, converted to pixels with the
            // same density.
            buttonParams.setMargins((int) (30.0F * scale), (int) (10.0F * scale), (int) (30.0F * scale), (int) (10.0F * scale));
            btn.setLayoutParams(buttonParams);
            btn.setText(decodeString(33, 49, -encodedStrings[9]));
            btn.setTextColor(Color.WHITE);
            btn.setBackgroundColor(Color.parseColor(decodeString(31, 81, encodedStrings[52])));
            btn.setTextColor(Color.WHITE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                btn.setTextAppearance(android.R.style.TextAppearance_Medium);
            } else {
                btn.setTextAppearance(this.activity, android.R.style.TextAppearance_Medium);
            }
            buttonLayout.addView(btn);
            WebView infoView = new WebView(this.activity);
            // Only API 19 renders this WebView with a software layer.
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT)
            {
                infoView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            }
            RelativeLayout.LayoutParams infoParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            infoParams.addRule(RelativeLayout.ABOVE, buttonLayout.getId());
            infoParams.addRule(RelativeLayout.BELOW, topLayout.getId());
            infoView.setLayoutParams(infoParams);
            infoView.getSettings().setDefaultTextEncodingName(decodeString(33, 31, encodedStrings[11]));
            // File and content access are turned off; the two file-URL settings exist only from
            // API 16.
            infoView.getSettings().setAllowFileAccess(false);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                infoView.getSettings().setAllowContentAccess(false);
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                infoView.getSettings().setAllowFileAccessFromFileURLs(false);
                infoView.getSettings().setAllowUniversalAccessFromFileURLs(false);
            }
            infoView.setWebChromeClient(new WebChromeClient());
            // Sends page navigations outside the WebView, as handled in UrlOpenClient.
            infoView.setWebViewClient(new UrlOpenClient());
            infoView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);

            // Helper HTML wins whenever it is present and non-empty; otherwise the page at url is
            // loaded.
            if (AdChoice.this.helper.getInfoHtml() != null && !AdChoice.this.helper.getInfoHtml().isEmpty())
            {
                String text = AdChoice.this.helper.getInfoHtml();
                // A null base URL and a null history URL are passed, and the encoding matches the
                // default encoding set above.
                infoView.loadDataWithBaseURL(null, text, decodeString(-encodedStrings[8], encodedStrings[52], encodedStrings[52] + 5), decodeString(33, 31, encodedStrings[11]), null);
            }
            else
            {
                infoView.loadUrl(url);
            }

            layout.addView(topLayout);
            layout.addView(buttonLayout);
            layout.addView(infoView);
            // The button only dismisses the dialog; it does not notify the listener.
            btn.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public final void onClick(View v)
                {
                    AdInfoDialog.this.dismiss();
                }
            });

            setContentView(layout);
        }

        /**
         * Builds a string of 38 - lengthKey bytes, so lengthKey 30 gives 8 bytes. The first byte
         * is 116 - valueKey. Reading starts at index 2 * indexKey + 4, and each later byte is the
         * previous one minus the table byte minus 11, truncated to a byte.
         */
        private static String decodeString(int lengthKey, int valueKey, int indexKey)
        {
            int value = 116 - valueKey;
            byte[] bs = encodedStrings;
            int index = 2 * indexKey + 4;
            int length = 38 - lengthKey;
            byte[] bs2 = new byte[length];
            int pos = -1;
            int last = length - 1;

            if (bs == null) {
                index++;
                value = last + -value - 11;
            }

            while (true) {
                pos++;
                bs2[pos] = (byte) value;
                if (pos == last)
                    break;

                byte b = bs[index];
                index++;
                value = value + -b - 11;
            }

            // The hibyte constructor gives each char the value (0 << 8) | (b & 0xff), so every
            // char falls in 0 to 255. intern() returns the shared canonical instance.
            return new String(bs2, 0).intern();
        }

        /**
         * Opens links in whichever external app handles them instead of inside the dialog.
         */
        private final class UrlOpenClient extends WebViewClient
        {
            private UrlOpenClient()
            {
            }

            @Override
            public final boolean shouldOverrideUrlLoading(WebView view, String url)
            {
                try
                {
                    // The initial load does not pass through this method; later navigations such
                    // as link taps do.
                    final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    // NEW_TASK is set so the intent can also be started from a context that is not
                    // an Activity.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
                catch (Exception e) { }

                // Returning true stops the WebView itself from loading the URL.
                return true;
            }
        }
    }

    /**
     * onChoiceSelected is called from onClick once the info dialog has been shown.
     */
    interface ChoiceListener
    {
        void onChoiceSelected();
        void onVisibilityChanged(boolean visible);
    }

    /**
     * Builds a string of 31 - lengthKey bytes. The first byte is 2 * valueKey + 65. Because index
     * is incremented before each read, the first byte read from the table is at 88 - indexKey.
     * Each later byte is the previous one plus the table byte minus 4, truncated to a byte.
     */
    private static String decodeString(int lengthKey, int valueKey, int indexKey) {
        int length = 31 - lengthKey;
        byte[] bs = encodedStrings;
        int value = 2 * valueKey + 65;
        int index = 87 - indexKey;
        byte[] bs2 = new byte[length];
        int pos = -1;
        int last = length - 1;
        if (bs == null) {
            value = value + index - 4;
        }

        while (true) {
            index++;
            pos++;
            bs2[pos] = (byte) value;
            if (pos == last)
                break;

            value = value + bs[index] - 4;
        }

        return new String(bs2, 0).intern();
    }
}
