/*
 * Opens each screen with startActivityForResult on the stored activity, so results return to that
 * activity's onActivityResult.
 */
package com.galtelix.roar.ui.home;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.galtelix.roar.ui.HowToUseActivity;
import com.galtelix.roar.ui.activities.MainActivity;
import com.galtelix.roar.ui.location.LocationActivity;
import com.galtelix.roar.ui.webview.WebViewActivity;

/**
 * Implementation of {@link HomeNavigator}.
 */

public class HomeNavigatorImpl implements HomeNavigator {

  /**
   * Held for the navigator's whole life; HomeComponent creates one navigator per call.
   */
  @NonNull
  private final Activity mContext;

  HomeNavigatorImpl(@NonNull Activity context) {
    this.mContext = context;
  }

  @Override
  public void openHowToWorks(int requestCode) {
    mContext.startActivityForResult(HowToUseActivity.getIntent(mContext), requestCode);
  }

  @Override
  public void openArScannerScreen(int requestCode) {
    mContext.startActivityForResult(MainActivity.createIntent(mContext), requestCode);
  }

  @Override
  public void openTrueSelfiesSeries(int requestCode) {
    mContext.startActivityForResult(WebViewActivity.createIntent(mContext, "https://google.com"), requestCode);
  }

  @Override
  public void openFindLocation(int requestCode) {
    mContext.startActivityForResult(LocationActivity.createIntent(mContext), requestCode);
  }

  @Override
  public void openContactUs(int requestCode) {

  }

  @Override
  public void openProfile(int requestCode) {

  }




}
