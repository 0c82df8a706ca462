/*
 * Implemented by the activity; called when the survey page has loaded, with its playful flag and
 * price.
 */
package com.pollfish.interfaces;

public interface PollfishSurveyReceivedListener {
    void onPollfishSurveyReceived(boolean playfulSurvey, int surveyPrice);
}
