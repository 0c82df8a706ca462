/*
 * Implemented by the activity; SurveyLayout calls it after the panel hides on close.
 */
package com.pollfish.interfaces;

public interface PollfishClosedListener {
    void onPollfishClosed();
}
