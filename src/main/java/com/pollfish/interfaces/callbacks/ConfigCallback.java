/*
 * Receives the SurveyInfo that ConfigFetchTask delivers on the UI thread.
 */
package com.pollfish.interfaces.callbacks;

import com.pollfish.classes.SurveyInfo;

public interface ConfigCallback {
    void onConfigLoaded(SurveyInfo surveyInfo);
}
