/*
 * Runs the controls layered over an AR camera view: pinning the content to a target, recording a
 * video of up to about 30 seconds, and taking a snapshot that is saved as a PNG and shared. The
 * host activity is expected to be both a RoarContainer and a CameraControlCallback, and it is
 * bound in onActivityCreated after onCreateView has wired the views. The pin icon's
 * LevelListDrawable level acts as the pin state. While pinning is armed, a Choreographer frame
 * callback posts message 1 to mUiHandler every frame, and the handler copies the container's
 * marker quality into that level. Touches go to gesture detectors backed by ArGestureListener,
 * whose action callbacks open calls, web pages, video or a Facebook like. onDetach stops the
 * polling, drops queued work and releases the shutter sound.
 */
package com.galtelix.roar.ui.fragments;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.LevelListDrawable;
import android.media.AudioManager;
import android.media.MediaActionSound;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Choreographer;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.facebook.FacebookSdk;
import com.facebook.share.internal.LikeButton;
import com.facebook.share.widget.LikeView;
import com.galtelix.roar.R;
import com.galtelix.roar.analytics.FirebaseAnalyticsHelper;
import com.galtelix.roar.model.data.IClickableRoarObject;
import com.galtelix.roar.renderers.BitmapSnapshotTask;
import com.galtelix.roar.renderers.RoarContainer;
import com.galtelix.roar.ui.activities.PlayerActivity;
import com.galtelix.roar.ui.activities.PreviewRecordedVideoActivity;
import com.galtelix.roar.ui.interfaces.CameraControlCallback;
import com.galtelix.roar.ui.utils.ArGestureListener;
import com.galtelix.roar.ui.utils.CustomTabActivityHelper;
import com.galtelix.roar.ui.utils.WebviewFallback;
import com.galtelix.roar.utils.ShareUtils;
import com.galtelix.roar.utils.WindowUtils;
import com.vuforia.CameraDevice;
import com.vuforia.Renderer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class RoarViewerFragment extends Fragment {
    public static final String TAG = "RoarViewerFragment";

    /**
     * Joins the snapshot prefix and the formatted time with a hyphen, giving names of the form
     * prefix-yyyy-MM-dd-HH_mm_ss.png.
     */
    private static final String FILE_NAME_PATERN = "%s-%s.png";
    private static final String PARAM_SHARING_LINK = "PARAM_SHARING_LINK";

    private ImageView mPinBtn;
    private View mPinHint;
    private Button mRecordBtn;
    private ImageView mSnapshotBtn;
    private Toolbar mToolbar;
    private ProgressBar mRecordProgressView;
    private RoarContainer mRoarContainer;
    private ArGestureListener mArTapListener;
    /**
     * Bound to the looper of the thread that builds the fragment. Overriding dispatchMessage and
     * calling super first lets posted Runnables run as usual; only messages whose what is 1 then
     * update the pin icon.
     */
    private Handler mUiHandler = new Handler() {
        @Override
        public void dispatchMessage(final Message msg) {
            super.dispatchMessage(msg);

            // Once the fragment is detached from its UI, late quality messages are ignored.
            if (isDetached()) {
                return;
            }

            if (msg.what == 1) {
                // Level 3 is the pinned state set by the click handler and must not be
                // overwritten. Any other level is replaced by the container's marker quality,
                // which the click handler treats as pinnable only when it is 1 or 2.
                if (mPinBtnIcon.getLevel() != 3) {
                    final int newState = mRoarContainer.getMarkerQuality();
                    mPinBtnIcon.setLevel(newState);
                    mPinBtnIcon.invalidateSelf();
                }
            }
        }
    };

    private GestureDetector mGestureDetector = null;
    private ScaleGestureDetector mScaleGestureDetector;
    /**
     * Its level is the pin state that drives the pin button: 1 or 2 can pin, 3 is pinned, and 4 is
     * idle. Any other level makes a click do nothing.
     */
    private LevelListDrawable mPinBtnIcon;
    private String mSharingLink;
    /**
     * Reposts itself every frame, so polling runs until removeFrameCallback is called on pin,
     * unpin or detach.
     */
    private Choreographer.FrameCallback mCallback = new Choreographer.FrameCallback() {
        @Override
        public void doFrame(final long frameTimeNanos) {
            // Message.obtain reuses a pooled message with what set to 1, so posting once per frame
            // avoids a new allocation each time.
            final Message statusMessage = Message.obtain(mUiHandler, 1);
            statusMessage.sendToTarget();

            //reschedule
            Choreographer.getInstance().postFrameCallback(mCallback);
        }
    };

    private ViewGroup mBaseLayout;

    /**
     * The link travels in the arguments Bundle and is read back in onActivityCreated. A fragment
     * made without this factory has no arguments there.
     */
    public static Fragment getFragmentInstance(String sharingLink) {
        RoarViewerFragment fragment = new RoarViewerFragment();
        Bundle args = new Bundle();
        args.putString(PARAM_SHARING_LINK, sharingLink);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Runs when the host delivers the captured frame. If saving fails, the file is null and
     * sharing is silently skipped.
     */
    private BitmapSnapshotTask.SnapshotCallback mSnapshotCallback = new BitmapSnapshotTask.SnapshotCallback() {
        @Override
        public void snapshotReady(final Bitmap snapshot) {
            final File snapshotFile = saveImageExternal(snapshot);

            if (snapshotFile != null) {
                ShareUtils.shareRoarWithMedia(getActivity(), "image/png", snapshotFile, mSharingLink);
            }
        }
    };

    private SimpleDateFormat mDateFormatter;
    private String mPrefix;
    private PopupWindow mPinBtnHintWindow;
    private PopupWindow mHintsBtnHintWindow;
    private CountDownTimer mRecordTimer;
    private MediaActionSound mShutterSound;
    private CameraControlCallback mCameraCallback;

    private View.OnClickListener mButtonOnCLickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            switch (v.getId()) {
                case R.id.pin_btn:
                    // A click at level 1 or 2 pins, a click at 3 unpins, and a click at 4 arms
                    // polling.
                    switch (mPinBtnIcon.getLevel()) {
                        case 1:
                        case 2:
                            /* PIN button */
                            mRoarContainer.addTarget();
                            // Dropping the queued quality messages and the frame callback ends
                            // polling before the level is fixed at 3. The handler's level-3 check
                            // also ignores any update that still arrives.
                            mUiHandler.removeMessages(1);
                            Choreographer.getInstance().removeFrameCallback(mCallback);
                            mRecordBtn.setVisibility(View.VISIBLE);
                            mSnapshotBtn.setVisibility(View.VISIBLE);
                            mPinBtnIcon.setLevel(3);
                            mPinHint.setVisibility(View.GONE);
                            mPinBtnIcon.invalidateSelf();
                            break;
                        case 3:
                            /* stop udt */
                            mPinBtnIcon.setLevel(4);
                            // The level goes to 4 first, so the next click takes the start branch.
                            prepareUiForPinUdt(false);
                            mPinBtnIcon.invalidateSelf();
                            break;
                        case 4:
                            /* start udt */
                            prepareUiForPinUdt(true);
                    }
                    break;
                case R.id.record_btn:
                    // The selected state means recording is active. onFinish of the record timer
                    // clicks this button to flip it back.
                    v.setSelected(!v.isSelected());
                    mRecordBtn.setText(v.isSelected() ? R.string.stop_btn : R.string.rec_btn);
                    prepareUiForRecordVideo(v.isSelected());
                    break;
                case R.id.snapshot_btn:
                    /* taking snapshot */
                    v.setEnabled(false);
                    final AudioManager audioManager = (AudioManager) requireContext().getSystemService(Context.AUDIO_SERVICE);
                    final int ringerMode = audioManager.getRingerMode();
                    // Together the two checks leave only normal ringer mode, so the shutter plays
                    // neither in silent nor in vibrate mode. The sound object is created once and
                    // released in onDetach.
                    if (ringerMode != AudioManager.RINGER_MODE_SILENT && ringerMode == AudioManager.RINGER_MODE_NORMAL) {
                        if (mShutterSound == null) {
                            mShutterSound = new MediaActionSound();
                        }
                        mShutterSound.play(MediaActionSound.SHUTTER_CLICK);
                    }

                    // A full-size white view gives the flash effect over the camera image.
                    final View childLayoutView = new View(getContext());
                    childLayoutView.setBackgroundColor(Color.WHITE);

                    childLayoutView.setLayoutParams(new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT));

                    // The white overlay fades in and back out, about 1000 ms each way, and is then
                    // removed.
                    final ObjectAnimator animator = ObjectAnimator.ofFloat(childLayoutView, View.ALPHA, 0.0f, 1.0f, 0.0f);
                    // The snapshot button stays disabled until the flash ends, so no second
                    // snapshot can start within the 2000 ms animation.
                    animator.setDuration(2000);
                    animator.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(final Animator animation) {
                            super.onAnimationEnd(animation);
                            mBaseLayout.removeView(childLayoutView);
                            v.setEnabled(true);
                        }
                    });
                    animator.start();

                    // The view is added after start(), but the animation begins at alpha 0, so
                    // nothing shows abruptly.
                    mBaseLayout.addView(childLayoutView);

                    // The result comes back through mSnapshotCallback. This needs mCameraCallback,
                    // which is set only when the host implements CameraControlCallback.
                    mCameraCallback.takeSnapshot(mSnapshotCallback);
                    break;
            }
        }
    };

    /**
     * When recording is true, starts a 31000 ms timer that ticks every 1000 ms. That adds about
     * one progress step per second, roughly 30 in all, and onFinish then clicks the record button
     * to stop. When it is false, stops capture and opens the preview for any recorded video.
     */
    private void prepareUiForRecordVideo(boolean recording) {
        if (recording) {
            mSnapshotBtn.setVisibility(View.GONE);
            mRecordProgressView.setVisibility(View.VISIBLE);
            mRecordProgressView.setProgress(0);

            mRecordTimer = new CountDownTimer(31000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    mRecordProgressView.incrementProgressBy(1);
                }

                @Override
                public void onFinish() {
                    mRecordBtn.performClick();
                }
            }.start();
            // A capture failure is only logged, so the UI still shows recording.
            try {
                mCameraCallback.getVideoRecorderHelper().startCapturing();
            } catch (Exception ex) {
                Log.e(TAG, null, ex);
            }
        } else {
            mSnapshotBtn.setVisibility(View.VISIBLE);
            mRecordProgressView.setVisibility(View.GONE);
            // 30 matches the count the one-second ticks build up over a full run.
            mRecordProgressView.setProgress(30);
            // Cancelling the timer here keeps a manual stop from being followed by a second click
            // from onFinish.
            forceStop();

            // The preview opens only when the helper reports a URI and the preview intent can be
            // built.
            final Uri videoUri = mCameraCallback.getVideoRecorderHelper().getRecordedVideoUri();
            if (videoUri != null) {
                final Intent recordedVideoIntent = PreviewRecordedVideoActivity.getIntent(getContext(), videoUri, "");
                if (recordedVideoIntent != null) {
                    startActivity(recordedVideoIntent);
                }
            }
        }
        // While recording, the back icon is shown; otherwise the close icon.
        mToolbar.setNavigationIcon(recording ? R.drawable.back_light_btn_selector : R.drawable.close_btn_selector);
    }

    /**
     * Nulling each field after dismissing it makes repeated calls harmless, and lets
     * show_hint_action build fresh windows.
     */
    private void dismissHintPopUps() {
        if (mPinBtnHintWindow != null) {
            mPinBtnHintWindow.dismiss();
            mPinBtnHintWindow = null;
        }

        if (mHintsBtnHintWindow != null) {
            mHintsBtnHintWindow.dismiss();
            mHintsBtnHintWindow = null;
        }
    }

    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu and onOptionsItemSelected would not be called for this
        // fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu,
                                    final MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.roar_viwer_menu, menu);
        // Checked each time the menu is built. With RECORD_AUDIO granted, the enable item is
        // removed and audio is recorded; without it, the item stays so the user can ask.
        // mCameraCallback must already be bound here.
        if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
            menu.removeItem(R.id.audio_enable_action);
            mCameraCallback.getVideoRecorderHelper().setAudioRecordEnabled(true);
        } else {
            mCameraCallback.getVideoRecorderHelper().setAudioRecordEnabled(false);
        }

    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case R.id.audio_enable_action:
                mCameraCallback.askAudioPermissions();
                break;
            case R.id.show_hint_action:
                // Old hint windows are dismissed first, so repeated taps do not stack popups.
                dismissHintPopUps();
                final LayoutInflater inflater = LayoutInflater.from(getContext());
                final View pinHintView = inflater.inflate(R.layout.pin_btn_help_view, mToolbar, false);
                // Measuring with an unspecified spec gives the view's natural size, which then
                // sizes the window.
                pinHintView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
                mPinBtnHintWindow = new PopupWindow(pinHintView, pinHintView.getMeasuredWidth(), pinHintView.getMeasuredHeight());

                final View hintBtnView = inflater.inflate(R.layout.hint_btn_help_view, mToolbar, false);
                hintBtnView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
                mHintsBtnHintWindow = new PopupWindow(hintBtnView, hintBtnView.getMeasuredWidth(), hintBtnView.getMeasuredHeight());

                mHintsBtnHintWindow.setOutsideTouchable(true);

                // x is the toolbar's left edge minus half the hint width plus half the toolbar
                // width. A toolbar at 0 that is 1080 wide with a 400-wide hint gives 0 - 200 + 540
                // = 340. y puts the hint just below the toolbar.
                int[] location = new int[2];
                mToolbar.getLocationOnScreen(location);
                mHintsBtnHintWindow.showAtLocation(mToolbar, Gravity.TOP | Gravity.LEFT,
                        (int) (location[0] - hintBtnView.getMeasuredWidth() / 2f + mToolbar.getMeasuredWidth() / 2f)
                        , location[1] + mToolbar.getMeasuredHeight());
                // The pin hint is centred the same way over the pin button.
                mPinBtn.getLocationOnScreen(location);
                // Here y subtracts the hint height, so the hint's bottom edge rests on the pin
                // button's top.
                mPinBtnHintWindow.showAtLocation(mPinBtn, Gravity.TOP | Gravity.LEFT,
                        (int) (location[0] - pinHintView.getMeasuredWidth() / 2f + mPinBtn.getMeasuredWidth() / 2f)
                        , location[1] - pinHintView.getMeasuredHeight());
                break;
            case R.id.share_action:
                // After the share sheet is launched, the viewer closes through the activity's back
                // handling.
                FirebaseAnalyticsHelper.sendAction("SCANNER", "CLICK_ON", "SHARE");
                ShareUtils.shareRoar(getActivity(), mSharingLink);
                requireActivity().onBackPressed();
                break;
            case R.id.swap_camera_action:
                // The checked state records whether the front camera is active. Passing it to
                // swapCamera picks the other camera, and the state is then flipped.
                final boolean front = item.isChecked();

                swapCamera(front);

                item.setChecked(!front);
                break;
            case android.R.id.home:
                requireActivity().onBackPressed();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /**
     * front is true when the front camera is in use, so true selects direction 1 (back) and false
     * selects 2 (front). Reflection is set on the video background only when switching to the
     * front camera.
     */
    private void swapCamera(boolean front) {
        // Vuforia camera direction: 1 - back, 2 - front
        int newCameraDirection = 1;
        if (!front) {
            // mirror the video background for the front camera
            Renderer.getInstance().getVideoBackgroundConfig().setReflection(1);
            newCameraDirection = 2;
        }

        mCameraCallback.swapCamera(newCameraDirection);
    }

    /**
     * Called both from the stop branch of recording and from onPause. Stop errors are logged, not
     * thrown.
     */
    public void forceStop() {
        if (mRecordTimer != null) {
            mRecordTimer.cancel();
        }
        try {
            mCameraCallback.getVideoRecorderHelper().stopCapturing();
        } catch (Exception ex) {
            Log.e(TAG, null, ex);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        mBaseLayout = (ViewGroup) inflater.inflate(R.layout.roar_viewer_fragment, container, false);
        // The scale detector sees only events the tap detector did not consume. Returning true
        // keeps the layout receiving the whole gesture stream. Until onActivityCreated creates the
        // detectors, touches are swallowed.
        mBaseLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (!(mGestureDetector != null && mGestureDetector.onTouchEvent(event))) {
                    if (mScaleGestureDetector != null) {
                        mScaleGestureDetector.onTouchEvent(event);
                    }
                }
                return true;
            }
        });
        mPinHint = mBaseLayout.findViewById(R.id.pin_hint_tv);
        mToolbar = mBaseLayout.findViewById(R.id.toolbar);
        // The toolbar is pushed down by the status bar height so it sits below the status bar.
        mToolbar.setY(WindowUtils.getStatusBarHeight(getContext()));
        mRecordProgressView = mBaseLayout.findViewById(R.id.record_counter);
        mPinBtn = mBaseLayout.findViewById(R.id.pin_btn);
        mPinBtn.setOnClickListener(mButtonOnCLickListener);
        // The icon starts at level 4 (idle), so the first pin click arms polling rather than
        // pinning.
        mPinBtnIcon = (LevelListDrawable) getContext().getDrawable(R.drawable.pin_btn_level_list);
        mPinBtn.setImageDrawable(mPinBtnIcon);
        mPinBtnIcon.setLevel(4);
        mPinBtnIcon.invalidateSelf();
        mRecordBtn = mBaseLayout.findViewById(R.id.record_btn);
        mRecordBtn.setOnClickListener(mButtonOnCLickListener);
        mSnapshotBtn = mBaseLayout.findViewById(R.id.snapshot_btn);
        mSnapshotBtn.setOnClickListener(mButtonOnCLickListener);

        return mBaseLayout;
    }

    @Override
    public void onPause() {
        // An active recording is stopped when the screen pauses, and hint windows are closed.
        if (mCameraCallback.getVideoRecorderHelper().isRecord()) {
            forceStop();
        }
        dismissHintPopUps();

        super.onPause();
    }


    @Override
    public void onActivityCreated(@Nullable final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        final AppCompatActivity hostActivity = (AppCompatActivity) requireActivity();
        hostActivity.setSupportActionBar(mToolbar);
        // This depends on getFragmentInstance having set the arguments.
        mSharingLink = getArguments().getString(PARAM_SHARING_LINK);
        mToolbar.setTitle(null);

        //facebook
        mFacebookLikeView = new LikeView(getContext());
        mFacebookLikeView.setObjectIdAndType("test", LikeView.ObjectType.PAGE);
        final ViewGroup childLayoutView = (ViewGroup) mFacebookLikeView.getChildAt(0);
        mLikeButton = (LikeButton) childLayoutView.getChildAt(0);

        // If the host is not a RoarContainer, the fragment backs out and the gesture detectors
        // stay null, so touches do nothing.
        if (getActivity() instanceof RoarContainer) {
            mRoarContainer = (RoarContainer) getActivity();
            mArTapListener = new ArGestureListener();

            mArTapListener.setRoarContainer(mRoarContainer);
            mArTapListener.setActionCallback(mActionCallback);
            // Both detectors share one ArGestureListener, which handles taps and pinch scaling.
            // They use the application context obtained from FacebookSdk.
            mGestureDetector = new GestureDetector(FacebookSdk.getApplicationContext(), mArTapListener);
            mScaleGestureDetector = new ScaleGestureDetector(FacebookSdk.getApplicationContext(), mArTapListener);
        } else {
            requireActivity().onBackPressed();
        }
        if (getActivity() instanceof CameraControlCallback) {
            mCameraCallback = (CameraControlCallback) getActivity();
        }
        mPrefix = getResources().getString(R.string.snapshot_file_name_prefix);
        // Locale.US keeps the digits ASCII, and underscores stand in for colons in the time part
        // of file names.
        mDateFormatter = new SimpleDateFormat("yyyy-MM-dd'-'HH_mm_ss", Locale.US);
    }

    @Override
    public void onDetach() {
        // Pin polling and posted taps end with the screen, and the shutter sound is released.
        Choreographer.getInstance().removeFrameCallback(mCallback);
        // Passing null also drops pending web-page and like Runnables, so none runs after detach.
        mUiHandler.removeCallbacksAndMessages(null);
        if (mShutterSound != null) {
            mShutterSound.release();
            mShutterSound = null;
        }
        final AppCompatActivity hostActivity = (AppCompatActivity) requireActivity();
        // Clearing the action bar stops the activity from holding onto the toolbar of this
        // fragment's view.
        hostActivity.setSupportActionBar(null);
        super.onDetach();
    }

    /**
     * Writes into the app-specific external Pictures directory. Two snapshots taken within the
     * same second get the same name, and the later one overwrites the first. PNG is lossless, so
     * the quality value of 90 has no effect. Returns null on an IOException.
     */
    private File saveImageExternal(Bitmap image) {
        try {
            final File newFile = new File(getContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES),
                    String.format(Locale.US, FILE_NAME_PATERN, mPrefix, mDateFormatter.format(new Date())));
            final FileOutputStream fos = new FileOutputStream(newFile);
            image.compress(Bitmap.CompressFormat.PNG, 90, fos);

            fos.close();

            return newFile;
        } catch (IOException e) {
            Log.d(TAG, "IOException while trying to write file for sharing: " + e.getMessage());
        }
        return null;
    }

    /**
     * Returns true when the back press is handled here. If the content is pinned, clicking the pin
     * button unpins it and the screen stays. Otherwise the back camera is restored if the front
     * one is active (direction 2), this fragment is popped, and false is returned.
     */
    public boolean onBackPressed() {
        if (mPinBtnIcon.getLevel() == 3) {
            mPinBtn.performClick();
        } else {
            // 2 - front camera
            if (CameraDevice.getInstance().getCameraDirection() == 2) {
                swapCamera(true);
            }

            final FragmentManager fragmentManager = getFragmentManager();
            if (fragmentManager != null) {
                fragmentManager.popBackStack();
            }
            return false;
        }
        return true;
    }

    /**
     * Starting hides record and snapshot, pins the content, shows the hint and starts per-frame
     * polling. Stopping reverses the buttons and the polling. The caller sets the icon level.
     */
    private void prepareUiForPinUdt(boolean start) {
        if (start) {
            /* start pin UDT */
            mRecordBtn.setVisibility(View.GONE);
            mSnapshotBtn.setVisibility(View.GONE);
            mRoarContainer.pinRoar();
            mPinHint.setVisibility(View.VISIBLE);
            Choreographer.getInstance().postFrameCallback(mCallback);
        } else {
            /* stop pin UDT */
            mRecordBtn.setVisibility(View.VISIBLE);
            mSnapshotBtn.setVisibility(View.VISIBLE);
            mRoarContainer.unpinRoar();
            Choreographer.getInstance().removeFrameCallback(mCallback);
        }
    }

    private LikeButton mLikeButton;
    private LikeView mFacebookLikeView;
    /**
     * Each action that leaves the screen also calls onBackPressed on the activity, so the viewer
     * closes after handing off.
     */
    private IClickableRoarObject.ActionCallback mActionCallback = new IClickableRoarObject.ActionCallback() {
        @Override
        public void clickOnOpenSection(int sectionType) {

        }

        @Override
        public void clickOnPhoneCall(Intent phoneCallIntent) {
            FirebaseAnalyticsHelper.sendAction("SCANNER", "CLICK_ON", "ROAR_BUTTON");
            // If no activity can handle the call intent, nothing happens and the viewer stays
            // open.
            if (phoneCallIntent.resolveActivity(getContext().getPackageManager()) == null) {
                return;
            }
            startActivity(phoneCallIntent);
            getActivity().onBackPressed();
        }

        @Override
        public void clickOnOpenWeb(final String webPageUrl) {
            // Runs after 2000 ms on the UI handler, so onDetach cancels it if the screen goes away
            // first.
            mUiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    FirebaseAnalyticsHelper.sendAction("SCANNER", "CLICK_ON", webPageUrl);

                    final CustomTabsIntent.Builder intentBuilder = new CustomTabsIntent.Builder();
                    intentBuilder.setToolbarColor(getResources().getColor(R.color.main_color));
                    intentBuilder.setSecondaryToolbarColor(Color.WHITE);
                    final CustomTabsIntent customTabsIntent = intentBuilder.build();

                    // WebviewFallback is handed to the helper along with the custom tab intent.
                    CustomTabActivityHelper.openCustomTab(getActivity(), customTabsIntent, Uri.parse(webPageUrl), new WebviewFallback());
                    requireActivity().onBackPressed();
                }
            }, 2000);
        }

        @Override
        public void doubleClickOnVideo(final String title,
                                       final String url) {
            // The video URL becomes the intent's data for PlayerActivity.
            final Intent playerIntent = new Intent(FacebookSdk.getApplicationContext(), PlayerActivity.class);
            playerIntent.setData(Uri.parse(url));
            startActivity(playerIntent);
            requireActivity().onBackPressed();
        }

        @Override
        public void clickOnVideo() {
            mRoarContainer.getRoarDelegate().changeMediaPlayerState(false);
        }

        @Override
        public void clickOnLikeButton(int cloudType, String facebookPageId) {
            // Only cloud type 0 is handled; other types do nothing.
            switch (cloudType) {
                // 0 - Facebook
                case 0: {
                    mFacebookLikeView.setObjectIdAndType(facebookPageId, LikeView.ObjectType.PAGE);
                    // The click is posted, so it runs on a later pass of the handler's looper,
                    // after setObjectIdAndType has returned.
                    mUiHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            mLikeButton.performClick();
                        }
                    });
                }
                break;
            }
        }
    };
}
