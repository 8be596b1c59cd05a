// Stand-in for Vuforia's Type, the run-time type tag of its engine objects (the AR engine is not
// served by any registry). Own code written from the app's callers, not taken from Vuforia's
// samples or sources: getClassType, isOfType and ImageTarget.getType hand these out, compared by
// identity; the name is what a log line shows.
package com.vuforia;

public class Type {

    private final String mName;

    Type(String name) {
        mName = name;
    }

    @Override
    public String toString() {
        return mName;
    }
}
