/*
 * Called with the created overlay; PollFish uses it to apply indicator settings.
 */
package com.pollfish.interfaces.callbacks;

import com.pollfish.layouts.SurveyLayout;

public interface LayoutCallback {
    void onLayoutCreated(SurveyLayout layout);
}
