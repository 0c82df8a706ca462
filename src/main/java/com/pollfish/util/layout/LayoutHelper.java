/*
 * Creates a SurveyLayout and attaches it at full size to the given container or, when that is
 * null, to the activity's content view. findLayout searches the window's view tree depth first and
 * returns the first SurveyLayout it finds. clearLayouts removes overlays one by one until none
 * remain.
 */
package com.pollfish.util.layout;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.pollfish.classes.DeviceSession;
import com.pollfish.interfaces.PollfishClosedListener;
import com.pollfish.interfaces.PollfishOpenedListener;
import com.pollfish.interfaces.PollfishSurveyCompletedListener;
import com.pollfish.interfaces.PollfishSurveyReceivedListener;
import com.pollfish.interfaces.PollfishUserNotEligibleListener;
import com.pollfish.interfaces.PollfishUserRejectedSurveyListener;
import com.pollfish.interfaces.callbacks.CacheCallback;
import com.pollfish.interfaces.callbacks.ResponseCallback;
import com.pollfish.layouts.SurveyLayout;

/** Puts the survey overlay over the activity (or into the given container), finds and removes it. */
public class LayoutHelper {
    public static SurveyLayout createLayout(Activity activity, DeviceSession session, boolean modColor,
                                            ResponseCallback responseCallback, CacheCallback cacheCallback,
                                            PollfishSurveyReceivedListener receivedListener,
                                            PollfishSurveyCompletedListener completedListener,
                                            PollfishOpenedListener openedListener, PollfishClosedListener closedListener,
                                            PollfishUserNotEligibleListener notEligibleListener,
                                            PollfishUserRejectedSurveyListener rejectedListener, String baseUrl,
                                            int appVersion, String userToken, ViewGroup container, int versionCode,
                                            boolean testMode, boolean showErrorDialog) {
        SurveyLayout layout = new SurveyLayout(activity, session, modColor, cacheCallback, baseUrl, receivedListener,
                completedListener, openedListener, closedListener, notEligibleListener, rejectedListener);
        // android.R.id.content is the frame holding the activity's own views, so the overlay,
        // added as its last child, is drawn on top of them.
        ViewGroup parent = container != null ? container : (ViewGroup) activity.findViewById(android.R.id.content);
        parent.addView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return layout;
    }

    public static SurveyLayout findLayout(Activity activity) {
        return find(activity.getWindow().getDecorView());
    }

    private static SurveyLayout find(View view) {
        // A SurveyLayout is returned without searching its children.
        if (view instanceof SurveyLayout)
            return (SurveyLayout) view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                SurveyLayout found = find(((ViewGroup) view).getChildAt(i));
                // The first match in child order ends the search, so with several overlays only
                // the one found first comes back.
                if (found != null)
                    return found;
            }
        return null;
    }

    public static void clearLayouts(Activity activity) {
        SurveyLayout layout;
        // Each pass searches again from the root, so the loop ends only once no SurveyLayout is
        // left attached.
        while ((layout = findLayout(activity)) != null)
            removeLayout(layout);
    }

    /**
     * The layout must be attached; its parent is cast to ViewGroup and the layout is removed from
     * it.
     */
    public static void removeLayout(SurveyLayout layout) {
        ((ViewGroup) layout.getParent()).removeView(layout);
    }
}
