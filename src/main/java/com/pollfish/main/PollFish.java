/*
 * Starts the SDK for an activity. initWith reads the app's version code, wraps the indicator
 * settings in a layout callback, and builds and starts a PollfishSurveyController with them. Each
 * listener slot gets the activity itself when it implements that listener interface, and null
 * otherwise. Callers set options through ParamsBuilder, which fills one Params object and returns
 * it from build.
 */
package com.pollfish.main;

import android.app.Activity;

import com.pollfish.constants.Position;
import com.pollfish.constants.UserProperties;
import com.pollfish.interfaces.PollfishClosedListener;
import com.pollfish.interfaces.PollfishOpenedListener;
import com.pollfish.interfaces.PollfishSurveyCompletedListener;
import com.pollfish.interfaces.PollfishSurveyNotAvailableListener;
import com.pollfish.interfaces.PollfishSurveyReceivedListener;
import com.pollfish.interfaces.PollfishUserNotEligibleListener;
import com.pollfish.interfaces.PollfishUserRejectedSurveyListener;
import com.pollfish.interfaces.callbacks.LayoutCallback;
import com.pollfish.layouts.SurveyLayout;
import com.pollfish.util.PollfishSurveyController;

/** The SDK's entry: starts a survey session for the activity, which receives the callbacks it implements. */
public class PollFish {
    static final String API_URL = "https://pollfish.example";
    static final int SDK_VERSION = 10;

    public static void initWith(Activity activity, final Params params) {
        int versionCode = 0;
        try {
            // If the package lookup fails, the version code stays 0.
            versionCode = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
        } catch (Exception ignored) {
        }
        LayoutCallback layoutCallback = new LayoutCallback() {
            @Override
            public void onLayoutCreated(SurveyLayout layout) {
                // Applied when the controller reports the layout, since the indicator's margins
                // need the created view.
                layout.setIndicator(params.indicatorPadding, params.customMode);
            }
        };
        // releaseMode is passed on negated, so the default false sends true in that slot.
        new PollfishSurveyController(activity, params.apiKey, false, params.position, 10000, false, layoutCallback,
                as(activity, PollfishSurveyReceivedListener.class), as(activity, PollfishSurveyNotAvailableListener.class),
                as(activity, PollfishSurveyCompletedListener.class), as(activity, PollfishOpenedListener.class),
                as(activity, PollfishClosedListener.class), as(activity, PollfishUserNotEligibleListener.class),
                as(activity, PollfishUserRejectedSurveyListener.class), API_URL, SDK_VERSION, null,
                params.requestUUID, versionCode, !params.releaseMode, false, params.userProperties).start();
    }

    private static <T> T as(Activity activity, Class<T> listener) {
        // Checking first avoids a ClassCastException; an activity without the interface gives
        // null.
        return listener.isInstance(activity) ? listener.cast(activity) : null;
    }

    /**
     * Defaults: padding 0, position BOTTOM_RIGHT, both modes false, and no request UUID or user
     * properties.
     */
    public static class Params {
        String apiKey;
        int indicatorPadding;
        Position position = Position.BOTTOM_RIGHT;
        String requestUUID;
        boolean customMode;
        boolean releaseMode;
        UserProperties userProperties;
    }

    /**
     * Every setter writes into the same Params, and build returns that object, so calls made after
     * build still change it.
     */
    public static class ParamsBuilder {
        private final Params params = new Params();

        /**
         * The API key is the only value the builder requires.
         */
        public ParamsBuilder(String apiKey) {
            params.apiKey = apiKey;
        }

        public ParamsBuilder indicatorPadding(int padding) {
            params.indicatorPadding = padding;
            return this;
        }

        public ParamsBuilder indicatorPosition(Position position) {
            params.position = position;
            return this;
        }

        public ParamsBuilder requestUUID(String requestUUID) {
            params.requestUUID = requestUUID;
            return this;
        }

        public ParamsBuilder customMode(boolean customMode) {
            params.customMode = customMode;
            return this;
        }

        public ParamsBuilder releaseMode(boolean releaseMode) {
            params.releaseMode = releaseMode;
            return this;
        }

        public ParamsBuilder userProperties(UserProperties userProperties) {
            params.userProperties = userProperties;
            return this;
        }

        public Params build() {
            return params;
        }
    }
}
