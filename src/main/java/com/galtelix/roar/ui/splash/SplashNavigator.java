/*
 * Navigation actions the splash screen can trigger, plus onDestroy to release the host.
 */
package com.galtelix.roar.ui.splash;

public interface SplashNavigator {

    void openHomeScreen();
    void openTutorial();
    void openScannerScreen();

    void onDestroy();
}
