/*
 * Implemented by the activity; called when the page reports completion, with the survey's playful
 * flag and price.
 */
package com.pollfish.interfaces;

public interface PollfishSurveyCompletedListener {
    void onPollfishSurveyCompleted(boolean playfulSurvey, int surveyPrice);
}
