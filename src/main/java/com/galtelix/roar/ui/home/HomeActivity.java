/*
 * Hosts the home menu and content fragments and carries out the menu actions they report through
 * their callbacks. Menu items open web pages, map directions or the AR scanner. Successful results
 * are routed by request code: the gallery code re-sends the returned URI as an image share, and
 * any other code goes to the navigator view model shared with the fragments. The AR scanner is
 * opened with REQUEST_OPEN_STATE or REQUEST_CLOSED_STATE, and those same codes later reach the
 * view model.
 */
package com.galtelix.roar.ui.home;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import com.galtelix.roar.R;
import com.galtelix.roar.ui.webview.WebViewActivity;

/**
 * Activity that hosts the Home Screen and its menu, and handles the menu item actions.
 * the starting point for navigation.
 *
 */
public class HomeActivity extends AppCompatActivity implements HomeFragment.Callback,
    HomeMenuFragment.Callback, View.OnClickListener {

  /**
   * Request code for the gallery picker, also used by the share-photo web page, so a successful
   * result from either goes down the share branch.
   */
  private static final int CHOICE_AVATAR_FROM_GALLERY = 1001;
  private static final int PERMISSION_REQUEST_MEDIA = 1002;
  /**
   * Geo URI with coordinates, then a query of the same coordinates with a label in parentheses.
   */
  private static final String GEO_INTENT_FORMAT = "geo:%s,%s?q=%s,%s(%s)";
  private HomeNavigatorViewModel mNavigatorViewModel;
  @NonNull
  private HomeNavigator mNavigator;
  private View mToolbarView;

  public static Intent createIntent(@NonNull Context context) {
    return new Intent(context, HomeActivity.class);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.home_activity);

    // Activity-scoped, so fragments asking with this activity get the same instance.
    mNavigatorViewModel = HomeComponent.provideNavigatorViewModel(this);
    mNavigator = HomeComponent.provideNavigator(this);

    FragmentManager fragmentManager = getSupportFragmentManager();
    // Only on first creation; after recreation the fragment manager restores the fragments, and
    // adding them again would duplicate them.
    if (savedInstanceState == null && fragmentManager != null) {
      fragmentManager.beginTransaction().add(R.id.menu, HomeMenuFragment.newInstance()).commit();
      fragmentManager.beginTransaction().replace(R.id.container, HomeFragment.newInstance()).commit();
    }
    mToolbarView = findViewById(R.id.open_menu);
    // Clicks go to onClick, which has an empty body.
    mToolbarView.setOnClickListener(this);
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    if (resultCode == RESULT_OK) {
      if (requestCode == CHOICE_AVATAR_FROM_GALLERY) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        // The receiving app gets read access to the returned URI through the grant flag.
        Uri uri = data.getData();
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        shareIntent.setType("image/png");
        startActivity(shareIntent);
      } else {
        // Other request codes, such as 0 or 1 from the AR scanner, are forwarded to the view
        // model.
        mNavigatorViewModel.requestCode(requestCode);
      }
    }

  }

@Override
public void onStartArScannerClicked(){
  mNavigator.openArScannerScreen(HomeNavigator.REQUEST_OPEN_STATE);
}

@Override
public void onScheduleClicked() {
  // RESULT_OK is -1, and a negative request code means no result is delivered back to
  // onActivityResult.
  startActivityForResult(WebViewActivity.createIntent(this,"https://patients.clinic.example/Appointment/redirectApp"), RESULT_OK );
}


  @Override
  public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    // A grant of the media permission opens the gallery; a denial or an empty result array does
    // nothing.
    if (requestCode == PERMISSION_REQUEST_MEDIA && grantResults.length > 0) {
      if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
        openGalleryForResult();
      }
    }

  }

  private void openGalleryForResult() {
    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
    intent.addCategory(Intent.CATEGORY_OPENABLE);
    intent.setType("image/*");
    startActivityForResult(intent, CHOICE_AVATAR_FROM_GALLERY);
  }

  @Override
  public void onSharePhotoClicked() {
    startActivityForResult(WebViewActivity.createIntent(this,"https://patients.clinic.example/Vblog/redirectApp"), CHOICE_AVATAR_FROM_GALLERY );
  }
  @Override
  public void onDirectionClicked(){

    // Each %s takes Double.toString of its argument, so 10.000000 appears as 10.0 in the URI.
    Uri gmmIntentUri = Uri.parse(String.format(GEO_INTENT_FORMAT,
            10.000000, 20.000000, 10.000000, 20.000000, "Sample Clinic"));
    Intent intent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
    // First tries the Maps app package, after checking with resolveActivity that it is installed.
    intent.setPackage("com.google.android.apps.maps");
    if (intent.resolveActivity(getPackageManager()) != null) {
      startActivity(intent);
    } else {
            // Falls back to any app handling the geo URI; if none exists, a toast asks the user to
            // install one.
            try{
                Intent unrestrictedIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                startActivity(unrestrictedIntent);
            }
            catch(ActivityNotFoundException innerEx){
                Toast.makeText(this, "Please install a maps application", Toast.LENGTH_LONG).show();
            }
    }

  }

@Override
public void onArScanner(){
  mNavigator.openArScannerScreen(HomeNavigator.REQUEST_CLOSED_STATE);
}
@Override
public void onContactClicked() {
  startActivityForResult(WebViewActivity.createIntent(this,"https://clinic.example/contact-us/" ), RESULT_OK);
}
@Override
public void onGitfsClicked() {
  startActivityForResult(WebViewActivity.createIntent(this,"https://clinic.example/offers-and-events/" ), RESULT_OK);
}
  @Override
  public void onClick(View v) {

  }
}
