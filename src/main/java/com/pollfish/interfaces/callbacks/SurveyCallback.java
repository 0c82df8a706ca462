/*
 * Receives the survey that parseSurvey built from a reply, or null if parsing failed.
 */
package com.pollfish.interfaces.callbacks;

import com.pollfish.classes.SurveyModel;

public interface SurveyCallback {
    void onSurveyParsed(SurveyModel model);
}
