/*
 * Implemented by the activity; called after the page reports the user not eligible.
 */
package com.pollfish.interfaces;

public interface PollfishUserNotEligibleListener {
    void onUserNotEligible();
}
