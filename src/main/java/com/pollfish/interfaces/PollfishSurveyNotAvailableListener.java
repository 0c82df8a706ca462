/*
 * Implemented by the activity and handed by PollFish to the survey controller.
 */
package com.pollfish.interfaces;

public interface PollfishSurveyNotAvailableListener {
    void onPollfishSurveyNotAvailable();
}
