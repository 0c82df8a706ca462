/*
 * Implemented by the activity; called once the survey panel is shown.
 */
package com.pollfish.interfaces;

public interface PollfishOpenedListener {
    void onPollfishOpened();
}
