/*
 * Signalled on the UI thread when a load or a content fetch has finished.
 */
package com.pollfish.interfaces.callbacks;

public interface SurveyReadyCallback {
    void onReady();
}
