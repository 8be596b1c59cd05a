package com.galtelix.roar.vuforia;

/**
 * A failure of the AR session (init, camera or trackers), told in words.
 */
public class VuforiaApplicationException extends Exception {

    private final String mString;

    public VuforiaApplicationException(String string) {
        super(string);
        mString = string;
    }

    public String getString() {
        return mString;
    }
}
