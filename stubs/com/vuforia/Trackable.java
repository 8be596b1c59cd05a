// Stand-in for Vuforia's Trackable base (the AR engine is not served by any registry). Own code
// written from the app's callers, not taken from Vuforia's samples or sources: the app only casts
// what it gets to ImageTarget, the one kind there is.
package com.vuforia;

public abstract class Trackable {

    Trackable() {
    }
}
