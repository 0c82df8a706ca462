/*
 * Implemented by the activity; called after the user turns the survey down.
 */
package com.pollfish.interfaces;

public interface PollfishUserRejectedSurveyListener {
    void onUserRejectedSurvey();
}
