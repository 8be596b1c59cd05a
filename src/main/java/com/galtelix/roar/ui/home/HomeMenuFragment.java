/*
 * Shows the six home menu items fading in one after another while the logo plays its animation.
 * Each click is forwarded to the host activity through Callback.
 */
package com.galtelix.roar.ui.home;

import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;

import com.facebook.FacebookSdk;
import com.galtelix.roar.R;

/**
 * Fragment that represents graphical menu content. All user interactions is
 * forwarded to {@link HomeMenuFragment.Callback} implementation.
 *
 * @see HomeActivity
 */

public class HomeMenuFragment extends Fragment implements View.OnClickListener {

  private HomeMenuViewModel mViewModel;

  private HomeNavigatorViewModel mNavigatorViewModel;

  /**
   * Order sets the fade sequence: item i starts after i×250 ms, so the sixth begins at 1250 ms and
   * is fully visible at 1500 ms.
   */
  private final int[] mMenuViewsId = {
      R.id.home_menu_schedule,
      R.id.home_menu_share_photo,
      R.id.home_menu_scanner_ar,
      R.id.home_menu_offers,
      R.id.home_menu_direction,
        R.id.home_menu_contact_us};

  private Callback mCallback;

  public static HomeMenuFragment newInstance() {
    return new HomeMenuFragment();
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    // The host must be HomeActivity; any other host fails with ClassCastException.
    mCallback = (HomeActivity) context;
  }

  @Override
  public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    return inflater.inflate(R.layout.home_menu_fragment, container, false);
  }

  @Override
  public void onActivityCreated(@Nullable Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    mViewModel = HomeComponent.provideMenuViewModel(this);
  }

  @Override
  public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    int duration = 0;

    for (int id : mMenuViewsId) {
      // Items start fully transparent so the later animation fades them in.
      view.findViewById(id).setAlpha(0);
    }

    final View animationView = view.findViewById(R.id.butterfly);
    // Posting delays the logo animation until the view is attached and laid out.
    animationView.post(new Runnable() {

      public void run() {
        DisplayMetrics displaymetrics = new DisplayMetrics();
        requireActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int halfHeight = displaymetrics.heightPixels / 2;
        int h = animationView.getHeight();
        animationView.startAnimation(AnimationUtils.loadAnimation(FacebookSdk.getApplicationContext(), R.anim.anim_logo));
      }
    });
    // Fade the menu items in one after another
    for (int id : mMenuViewsId) {
      view.findViewById(id).setOnClickListener(this);
      view.findViewById(id).animate().setStartDelay(duration).setDuration(250).alpha(1).start();
      // Each delay grows by the 250 ms fade length, so every item starts as the previous one
      // finishes.
      duration += 250;
    }

    if (getActivity() != null) {
      mNavigatorViewModel = HomeComponent.provideNavigatorViewModel(getActivity());
      mNavigatorViewModel.drawerClosed().observe(this, new Observer<Boolean>() {
        @Override
        public void onChanged(@Nullable Boolean aBoolean) {
        }
      });
    }
  }

  @Override
  public void onDetach() {
    super.onDetach();
    // Drops the activity reference so the fragment does not hold it after detach.
    mCallback = null;
  }

  @Override
  public void onClick(View v) {
    // Ids outside the menu list fall through and do nothing.
    switch (v.getId()) {
      case R.id.home_menu_schedule:
        mCallback.onScheduleClicked();
        break;
      case R.id.home_menu_share_photo:
        mCallback.onSharePhotoClicked();
        break;
      case R.id.home_menu_scanner_ar:
        mCallback.onArScanner();
        break;
      case R.id.home_menu_direction:
        mCallback.onDirectionClicked();
        break;
      case R.id.home_menu_contact_us:
        mCallback.onContactClicked();
        break;
      case R.id.home_menu_offers:
        mCallback.onGitfsClicked();
        break;

    }
  }

  /**
   * Activity callback that receive all events raised from ui.
   */
  interface Callback {
    void onSharePhotoClicked();
    void onDirectionClicked();
    void onContactClicked();
    void onGitfsClicked();
    void onScheduleClicked();
    void onArScanner();


  }

  /**
   * For example, at density 2.0, 16 dp gives 32 px; the cast truncates any fraction.
   */
  public static int dpToPx(Context context, int dp)
  {
    DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
    return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, displayMetrics);
  }

}
