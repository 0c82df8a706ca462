package com.pollfish.constants;

/** Where the survey indicator sits on the screen. */
public enum Position {
    TOP_LEFT, MIDDLE_LEFT, BOTTOM_LEFT, TOP_RIGHT, MIDDLE_RIGHT, BOTTOM_RIGHT
}
