package com.calnevel.assxqx4;

import android.app.Activity;

final class LayoutUtils {
    /** The banner's height in px: 50dp on a phone, 90dp on a tablet. */
    static int getBannerHeight(Activity activity) {
        boolean tablet = activity.getResources().getConfiguration().smallestScreenWidthDp >= 600;
        return (int) ((tablet ? AdViewBase.BANNER_HEIGHT_TABLET : AdViewBase.BANNER_HEIGHT_MOBILE)
                * activity.getResources().getDisplayMetrics().density);
    }
}
