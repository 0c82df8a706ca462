/*
 * Builds a rounded, card-style dialog entirely in code, with an optional title and message above a
 * vertical pair of buttons, positive on top and negative below. The long constructor only stores
 * texts and listeners. Nothing is built until onCreate, which calls createContentView; that uses
 * createTextView for each text and createButtonLayout for the buttons, which in turn uses
 * createButtonBackground for the pressed-state drawables. Any text passed as null hides its view
 * with GONE, so the same layout serves one-button or text-free dialogs. Texts must be set before
 * the dialog is first shown, because the views are built from them once.
 */
package rm.com.android.sdk.core;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ActionDialog extends Dialog {

    /**
     * Passed through DisplayUtil.dpToPx as the card's minimum width.
     */
    private final int minWidth = 300;
    /**
     * Base spacing unit: through DisplayUtil.dpToPx it becomes padding and also the inner top and
     * bottom margins of each button label.
     */
    private final int spacing = 15;
    private final int cornerRadius = 8;
    /**
     * Eight equal values because RoundRectShape and GradientDrawable.setCornerRadii take an x and
     * a y radius for each of the four corners. These are pixel values, not run through dpToPx.
     */
    private final float[] cornerRadii =
            new float[]{cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius};
    private final String backgroundColor = "#EEEEEE";
    private final String titleColor = "#4C4C4C";
    private final String positiveColor = "#53A232";
    private final String positivePressedColor = "#44812A";
    private final String positiveTextColor = "#EEEEEE";
    private final String negativePressedColor = "#A4A4A4";
    private final String negativeStrokeColor = "#767776";
    private final int buttonTextSize = 24;
    private final int textSize = 18;
    private Context context;
    private String title;
    private String message;
    private String positiveText;
    private String negativeText;
    /**
     * Stored by the long constructor and left package-visible; button clicks themselves go to
     * PositiveClickListener and NegativeClickListener, which receive this dialog.
     */
    android.view.View.OnClickListener positiveListener;
    android.view.View.OnClickListener negativeListener;
    private android.content.DialogInterface.OnCancelListener cancelListener;
    /**
     * Pixel padding computed once in the constructor from spacing; createContentView,
     * createTextView and createButtonLayout all read it, so it must be set before onCreate runs.
     */
    private int padding;
    private TextView titleView;
    private TextView messageView;
    private LinearLayout positiveButton;
    private LinearLayout negativeButton;

    public ActionDialog(Context context) {
        super(context);
        this.context = context;
        padding = DisplayUtil.dpToPx(context, spacing);
    }

    public ActionDialog(Context context,
                        String title,
                        String message,
                        String positiveText,
                        String negativeText,
                        android.view.View.OnClickListener positiveListener,
                        android.view.View.OnClickListener negativeListener,
                        android.content.DialogInterface.OnCancelListener cancelListener) {
        // Delegating first puts the super(context) call and the padding computation in one place
        // before the fields are stored.
        this(context);
        this.title = title;
        this.message = message;
        this.positiveListener = positiveListener;
        this.negativeListener = negativeListener;
        this.positiveText = positiveText;
        this.negativeText = negativeText;
        this.cancelListener = cancelListener;

    }

    /**
     * Returns a StateListDrawable, which picks the first entry whose state list matches the view.
     * The first entry applies only when the view is not focused, not pressed and not selected; any
     * one of those states falls through to a later entry showing pressedDrawable. For example, a
     * pressed view fails the first entry because of the negated pressed state and matches the
     * second.
     */
    private Drawable createButtonBackground(Drawable pressedDrawable, Drawable defaultDrawable) {
        StateListDrawable states = new StateListDrawable();
        states.addState(new int[]{-android.R.attr.state_focused, -android.R.attr.state_pressed, -android.R.attr.state_selected}, defaultDrawable);
        states.addState(new int[]{android.R.attr.state_pressed}, pressedDrawable);
        states.addState(new int[]{android.R.attr.state_focused}, pressedDrawable);
        states.addState(new int[]{android.R.attr.state_selected}, pressedDrawable);
        return states;
    }

    /**
     * titleView and messageView are kept in fields; the returned view is what onCreate passes to
     * setContentView.
     */
    private View createContentView() {

        LinearLayout.LayoutParams params =
                new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                );
        LinearLayout contentView = new LinearLayout(context);
        params.gravity = Gravity.CENTER;
        contentView.setLayoutParams(params);
        contentView.setMinimumWidth(DisplayUtil.dpToPx(context, minWidth));
        contentView.setOrientation(LinearLayout.VERTICAL);
        contentView.setPadding(padding, padding, padding, padding);

        titleView = createTextView(title);
        contentView.addView(titleView);

        messageView = createTextView(message);
        contentView.addView(messageView);

        contentView.addView(createButtonLayout());

        // The rounded background is painted on the content view itself; onCreate makes the window
        // background transparent so these corners are not covered by the window's default
        // rectangle.
        ShapeDrawable shapeDrawable = new ShapeDrawable(new RoundRectShape(cornerRadii, null, null));
        shapeDrawable.getPaint().setColor(Color.parseColor(backgroundColor));

        contentView.setBackgroundDrawable(shapeDrawable);

        return contentView;

    }

    /**
     * Shared by title and message, so both get the same size, centering and color. A null text
     * makes the view GONE, which removes it and its bottom margin from the layout; an empty string
     * keeps the view visible.
     */
    private TextView createTextView(String text) {

        LinearLayout.LayoutParams layoutParams =
                new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                );
        TextView textView = new TextView(context);
        // The bottom margin separates this text from the next element in the card.
        layoutParams.setMargins(0, 0, 0, padding);
        layoutParams.gravity = Gravity.CENTER;
        textView.setGravity(Gravity.CENTER);
        textView.setLayoutParams(layoutParams);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        if (text == null) {
            textView.setVisibility(View.GONE);
        } else {
            textView.setTextColor(Color.parseColor(titleColor));
            textView.setText(text);
        }

        return textView;

    }

    /**
     * Builds the button column. Each button is a LinearLayout wrapper that carries the state
     * background and click listener, with a TextView label inside whose top and bottom margins set
     * the button height.
     */
    private LinearLayout createButtonLayout() {

        LinearLayout.LayoutParams param =
                new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
        LinearLayout layout = new LinearLayout(context);
        param.gravity = Gravity.CENTER;
        layout.setLayoutParams(param);
        layout.setOrientation(LinearLayout.VERTICAL);

        positiveButton = new LinearLayout(getContext());
        param = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        param.gravity = Gravity.CENTER;
        final TextView positiveBtn = new TextView(getContext());
        LinearLayout.LayoutParams innerParam = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // The label's vertical margins match padding, so each button is the label height plus
        // twice the padding.
        innerParam.bottomMargin = (DisplayUtil.dpToPx(context, spacing));
        innerParam.topMargin = (DisplayUtil.dpToPx(context, spacing));
        positiveBtn.setLayoutParams(innerParam);
        positiveButton.setLayoutParams(param);
        // A null positiveText hides the wrapper; the label is only added and styled in the else
        // branch, so a hidden button stays empty.
        if (positiveText == null) {
            positiveButton.setVisibility(View.GONE);
        } else {
            ShapeDrawable shape = new ShapeDrawable(new RoundRectShape(cornerRadii, null, null));
            shape.getPaint().setColor(Color.parseColor(positiveColor));
            ShapeDrawable pressed = new ShapeDrawable(new RoundRectShape(cornerRadii, null, null));
            pressed.getPaint().setColor(Color.parseColor(positivePressedColor));
            // Do the gradient state
            positiveButton.setBackgroundDrawable(createButtonBackground(pressed, shape));
            positiveButton.addView(positiveBtn);
            positiveBtn.setTextColor(Color.parseColor(positiveTextColor));
            positiveBtn.setAllCaps(true);
            positiveBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, buttonTextSize);
            positiveBtn.setText(positiveText);
            positiveBtn.setGravity(Gravity.CENTER);
        }

        // Attached whether or not the button is visible; a GONE view receives no touches, so a
        // hidden button never fires it.
        positiveButton.setOnClickListener(new PositiveClickListener(this));

        negativeButton = new LinearLayout(getContext());
        param = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        param.gravity = Gravity.CENTER;
        // The top margin spaces the negative button below the positive one.
        param.setMargins(0, padding, 0, 0);
        final TextView negativeBtn = new TextView(getContext());
        innerParam = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        innerParam.bottomMargin = (DisplayUtil.dpToPx(context, spacing));
        innerParam.topMargin = (DisplayUtil.dpToPx(context, spacing));
        negativeBtn.setLayoutParams(innerParam);
        negativeButton.setLayoutParams(param);
        if (negativeText == null) {
            negativeButton.setVisibility(View.GONE);
        } else {
            // Unlike the positive button, the negative one uses GradientDrawable so it can draw a
            // 3-pixel outline in negativeStrokeColor around a card-colored fill; the pressed
            // variant differs only in fill color.
            final GradientDrawable gradientDrawable = new GradientDrawable();
            gradientDrawable.setShape(GradientDrawable.RECTANGLE);
            gradientDrawable.setCornerRadii(cornerRadii);
            gradientDrawable.setColor(Color.parseColor(backgroundColor));

            gradientDrawable.setStroke(3, Color.parseColor(negativeStrokeColor));

            final GradientDrawable pressedGradient = new GradientDrawable();
            pressedGradient.setShape(GradientDrawable.RECTANGLE);
            pressedGradient.setCornerRadii(cornerRadii);
            pressedGradient.setColor(Color.parseColor(negativePressedColor));
            pressedGradient.setStroke(3, Color.parseColor(negativeStrokeColor));

            negativeButton.setBackgroundDrawable(createButtonBackground(pressedGradient, gradientDrawable));
            negativeButton.addView(negativeBtn);
            // The label text reuses the outline color.
            negativeBtn.setTextColor(Color.parseColor(negativeStrokeColor));
            negativeBtn.setAllCaps(true);
            negativeBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, buttonTextSize);
            negativeBtn.setText(negativeText);
            negativeBtn.setGravity(Gravity.CENTER);
        }

        negativeButton.setOnClickListener(new NegativeClickListener(this));

        // Adding positive first places it above negative in the vertical column.
        layout.addView(positiveButton);
        layout.addView(negativeButton);

        return layout;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, since Android rejects window feature requests once
        // content has been added.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A transparent window background lets the rounded card corners show through.
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        setContentView(createContentView());
        // Back presses and touches outside cancel the dialog, which routes to cancelListener; a
        // null cancelListener leaves no callback.
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        setOnCancelListener(cancelListener);
    }
}
