/*
 * Declares the screens reachable from home, each opened for a result with the caller's request
 * code.
 */
package com.galtelix.roar.ui.home;

/**
 * Opens other screens from the Home Screen.
 */

public interface HomeNavigator {

  /**
   * Request codes that come back through HomeActivity.onActivityResult to the navigator view
   * model.
   */
  int REQUEST_OPEN_STATE = 0;
  int REQUEST_CLOSED_STATE = 1;

  void openContactUs(int requestcode);

  void openTrueSelfiesSeries(int requestcode);

  void openArScannerScreen(int requestcode);

  void openFindLocation(int requestcode);

  void openProfile(int requestcode);

  void openHowToWorks(int requestcode);
}
