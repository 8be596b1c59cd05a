/*
 * Runs the AR scanner screen around a Vuforia session. onStart obtains and initialises the
 * session, the control callback builds the GL view and ArRenderer and starts the camera, and
 * onStop tears the session, renderer scene and loaded data down again. A recognised target UUID
 * goes from reconitionResult through an ACTION_LOAD_ROAR message to a loader restart, and
 * onLoadFinished either gives the loaded scene to the renderer and sets isDataReady or resets the
 * scanner and reports an error. mRecognitionLock blocks new recognitions and tracker start/stop
 * while a load is in flight, and mPendingAction holds a recognition to replay once the renderer
 * exists. Scanner UI changes go through mHandler's three message codes, so they run on the looper
 * of the thread that built the activity.
 */
package com.galtelix.roar.ui.activities;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.common.ConnectionResult;
import com.galtelix.roar.R;
import com.galtelix.roar.RoarApplication;
import com.galtelix.roar.analytics.FirebaseAnalyticsHelper;
import com.galtelix.roar.camera.CommonCameraCallbackController;
import com.galtelix.roar.geo.GeoController;
import com.galtelix.roar.geo.action.AbsAction;
import com.galtelix.roar.media.video.VideoRecordHelper;
import com.galtelix.roar.model.ErrorDataModel;
import com.galtelix.roar.model.ModelDelegat;
import com.galtelix.roar.network.api.roar.IncreaseImageRecognitionsAction;
import com.galtelix.roar.network.utils.NetworkUtils;
import com.galtelix.roar.notification.NotificationHelper;
import com.galtelix.roar.renderers.ArRenderer;
import com.galtelix.roar.renderers.BitmapSnapshotTask;
import com.galtelix.roar.renderers.RoarContainer;
import com.galtelix.roar.ui.BaseRxActivity;
import com.galtelix.roar.ui.SchedulersFactory;
import com.galtelix.roar.ui.dialogs.ErrorMessageDialog;
import com.galtelix.roar.ui.fragments.NoCameraFragment;
import com.galtelix.roar.ui.fragments.RoarViewerFragment;
import com.galtelix.roar.ui.fragments.ScannerFragment;
import com.galtelix.roar.ui.interfaces.CameraControlCallback;
import com.galtelix.roar.ui.interfaces.ScannerCallback;
import com.galtelix.roar.ui.loaders.RoarDataLoader;
import com.galtelix.roar.ui.utils.PopUpFragmentController;
import com.galtelix.roar.ui.utils.ScanCountdownTimer;
import com.galtelix.roar.ui.views.ToolbarView;
import com.galtelix.roar.ui.views.VuforiaApplicationGLView;
import com.galtelix.roar.vuforia.AbsVuforiaApplicationControlImpl;
import com.galtelix.roar.vuforia.VuforiaApplicationException;
import com.galtelix.roar.vuforia.VuforiaApplicationSession;
import com.galtelix.roar.vuforia.VuforiaUtils;
import com.galtelix.roar.vuforia.data.Metadata;
import com.galtelix.roar.vuforia.model.SceneDrawable;
import com.vuforia.State;
import com.callero.services.NetworkIntentService;
import com.callero.vuforia.VuforiaApplicationControlInjector;

import java.util.concurrent.atomic.AtomicBoolean;

import io.reactivex.Completable;

public class MainActivity extends BaseRxActivity
        implements LoaderManager.LoaderCallbacks<ModelDelegat>,
        CameraControlCallback,
        RoarContainer,
        IPopUpOwner,
        ToolbarView.OnActionClickListener,
        ScannerFragment.Callback,
        NoCameraFragment.Callback {
    private static final String TAG = "MainActivity";
    /**
     * Set when the loaded target is lost while valid content is shown; the next matching
     * recognition sends one increase-recognitions action and clears it, so each loss and
     * re-acquire cycle is counted once.
     */
    AtomicBoolean mIsRecognitionAfterLost = new AtomicBoolean(false);
    /**
     * True only after onLoadFinished accepted a delegate whose validation mode is not NOT_VALID.
     * reconitionResult uses it to choose between starting a load and treating the hit as
     * re-acquiring the loaded target.
     */
    public AtomicBoolean isDataReady = new AtomicBoolean();
    VuforiaApplicationSession mVuforiaAppSession;
    VuforiaApplicationGLView mSurfaceView;
    ArRenderer mRenderer;
    public ModelDelegat mRoarDelegat;
    double mLastErrorTime;
    /**
     * Last error code shown; showErrorMessage drops a repeat of the same code. onResume and
     * network recovery reset it to 0, so the same error can be shown again.
     */
    int mlastErrorCode = 0;
    /**
     * Stored with each shown error; onBackPressed finishes the activity after the default handling
     * when it is set.
     */
    boolean mFinishActivityOnError;
    /**
     * Set when a load is queued and cleared when the loader finishes or resets, or on resume.
     * While set, the recognition callbacks return early and startTracking/stopTracking do nothing.
     */
    AtomicBoolean mRecognitionLock = new AtomicBoolean(false);
    /**
     * Last visibility value initScanner sent. Callers set it to false before initScanner(true) so
     * that a "show" message goes out even if the last value sent was already true.
     */
    boolean oldScannerValue = false;
    VideoRecordHelper mVideoRecorderHelper;
    /**
     * Action deferred until the renderer is ready
     */
    Runnable mPendingAction;
    GeoController mGeoController;
    ScannerCallback mScannerCallback;
    private View mScanline;
    private TranslateAnimation mScanAnimation;
    /**
     * When the countdown started in startTracking expires, the no-AR pop-up is shown and trackers
     * are stopped.
     */
    private ScanCountdownTimer.ScanTimeoutCallback mScanTimeOutCallback = new ScanCountdownTimer.ScanTimeoutCallback() {
        @Override
        public void timeout() {
            mPopUpController.showNoArPopUp();
            stopTracking();
        }
    };
    /**
     * Created anew by each startTracking call and cancelled and nulled by stopScannCountdownTimer.
     */
    private ScanCountdownTimer mScanCountdownTimer;
    private CommonCameraCallbackController mCommonCammeraController;
    private PopUpFragmentController mPopUpController;
    private boolean isOldShownForTabbar = true;
    /**
     * What codes for mHandler: a loader restart, error text for the scanner, and scanner marker
     * visibility.
     */
    private static final int ACTION_LOAD_ROAR = 0;
    private static final int ACTION_SHOW_ERROR = 1;
    private static final int ACTION_INIT_SCANNER = 2;

    /**
     * Remote-config key whose long value becomes the duration handed to each ScanCountdownTimer.
     */
    private static final String TIMEOUT_PARAM = "no_ad_checking_interval_setting";
    private static final String ITEM_DATA_UUID = "ITEM_DATA_UUID";
    /**
     * Camera passed to startAR. swapCamera changes it and onStart sets it back to 1, so a swap
     * does not outlive a stop.
     */
    private int mCameraId = 1;

    /**
     * Set when a load is started by a deep link or a camera swap rather than by tracking;
     * onLoadFinished then passes the delegate's marker size to the renderer and clears it.
     */
    private boolean isNeedForceMarkerId;

    private long mNoArPopUpTimeout;
    /**
     * Recorded when a scanner callback attaches without camera permission, so onResume can restart
     * the screen once the permission has been granted.
     */
    private boolean isCameraPermissionsDenied;

    // Receives results of the increase-image-recognitions action
    private BroadcastReceiver mIncrementRecognitionsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // The filter registered in onStart is built by AbsAction.getActionName, so the action
            // is matched by substring.
            if (intent.getAction().contains("ACTION_INCREASE_IMAGE_RECOGNITIONS")) {

                Parcelable actionResult = intent.getParcelableExtra("EXTRA_ACTION_RESULT");
                // A null result or an Error parcelable is shown as error text through the handler;
                // any other result is taken as success and ignored.
                if (actionResult == null) {
                    sendErrorMessageToUiThread(getString(R.string.no_recognitions_roar_error_message));
                }else if(actionResult instanceof com.galtelix.roar.network.model.Error){
                    sendErrorMessageToUiThread(((com.galtelix.roar.network.model.Error) actionResult).getMessage());
                }
            }
        }
    };
    /**
     * On connect, the last known location is pushed to the scanner if one is attached; connection
     * failures are ignored.
     */
    private GeoController.GeoControllerCallback mGeoControllerCallback = new GeoController.GeoControllerCallback() {
        @Override
        public void connected(Bundle bundle) {
            if (mScannerCallback != null) {
                mScannerCallback.pushLocation(mGeoController.getLastKnownLocation());
            }
        }

        @Override
        public void failed(@NonNull ConnectionResult connectionResult) {
        }
    };
    /**
     * Wraps the text in an ACTION_SHOW_ERROR message so it reaches the scanner from the handler's
     * looper; callers also pass null, which is forwarded to showError unchanged.
     */
    final void sendErrorMessageToUiThread(String message){
        Message messageObject = Message.obtain();
        messageObject.what = ACTION_SHOW_ERROR;
        messageObject.obj = message;
        mHandler.sendMessage(messageObject);
    }
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case ACTION_LOAD_ROAR:
                    disableScanline();
                    // restartLoader with id 0 discards the previous loader so each recognised UUID
                    // is loaded afresh; forceLoad starts it at once. The bundle carries
                    // ITEM_DATA_UUID from reconitionResult.
                    getSupportLoaderManager().restartLoader(0, msg.getData(), MainActivity.this).forceLoad();
                    break;
                case ACTION_SHOW_ERROR:
                    if (mScannerCallback != null) {
                        mScannerCallback.showError((String) msg.obj);
                    }
                    break;
                case ACTION_INIT_SCANNER:
                    // initScanner boxes the boolean into obj, so the cast unboxes it.
                    boolean isShow = (boolean) msg.obj;
                    if (mScannerCallback != null) {
                        mScannerCallback.showMarker(isShow);
                        // Hiding the marker while data is ready means content has loaded, so the
                        // viewer is added over the surface holder with a back-stack entry that
                        // back can pop. Committing after state is saved throws
                        // IllegalStateException, which is why that case is skipped.
                        if (!isShow && isDataReady.get()) {
                            Fragment fragment = RoarViewerFragment.getFragmentInstance(mRoarDelegat.getRoarContent().getRoar().getSharingLink());
                            FragmentManager fm = getSupportFragmentManager();
                            if (fm != null && !fm.isStateSaved()) {
                                fm.beginTransaction().add(R.id.surface_view_holder, fragment, "RoarViewerFragment").addToBackStack(null).commit();
                            }
                        }

                    }
                    if (isOldShownForTabbar != isShow) {
                        isOldShownForTabbar = isShow;
                    }
                    break;
                default:
                    break;
            }
        }
    };

    public static Intent createIntent(@NonNull Context context){
        return new Intent(context, MainActivity.class);
    }

    /**
     * Callbacks from the Vuforia control. initLayout and initApplicationAR share mSurfaceView and
     * mRenderer, so initLayout needs initApplicationAR to have built them.
     */
    private AbsVuforiaApplicationControlImpl.VuforiaApplicationControlCallback mCallback = new AbsVuforiaApplicationControlImpl.
            VuforiaApplicationControlCallback() {
        @Override
        public void initLayout() {
            mRenderer.setActive(true);
            ViewGroup vLayoutHolder = findViewById(android.R.id.content);

            // A GL view left from an earlier init sits at index 0 when the root has more than one
            // child; it is removed before the new one is inserted at index 0, beneath the other
            // views.
            if (vLayoutHolder.getChildCount() > 1) {
                View aRView = vLayoutHolder.getChildAt(0);
                if (aRView instanceof VuforiaApplicationGLView) {
                    vLayoutHolder.removeViewAt(0);
                }
            }
            vLayoutHolder.addView(mSurfaceView, 0, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            initVuforiaCamera();
        }

        @Override
        public void initCamera() {
            // No-permission mode is left only when the camera permission is granted; the scanner
            // is initialised either way.
            if (ActivityCompat.checkSelfPermission(getApplicationContext()
                    , Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                if (mScannerCallback != null) {
                    mScannerCallback.setInNoPermissionsMode(false);
                }
            }
            if (mScannerCallback != null) {
                mScannerCallback.initScanner(getApplicationContext());
            }

        }

        @Override
        public void initApplicationAR() {

            mSurfaceView = new VuforiaApplicationGLView(getApplicationContext());
            mSurfaceView.init(true, 16, 0);
            mRenderer = new ArRenderer(getApplicationContext(), mVuforiaAppSession);
            mRenderer.setVideoRecordHelper(mVideoRecorderHelper);
            // Also reset to 10 in reconitionResult before each load.
            mRenderer.setFramesToSkipBeforeRenderingTransition(10);
            mSurfaceView.setRenderer(mRenderer);

            // A deep-link or camera-swap recognition queued before the renderer existed is
            // replayed now.
            if (mPendingAction != null) {
                mHandler.post(mPendingAction);
                mPendingAction = null;
            }
            // The geo notification list is requested on the io scheduler and bound to destroy, so
            // it is disposed with the activity; the remote-config app_id long is cast to int.
            SchedulersFactory schedulers = SchedulersFactory.newInstance();
            Completable
                    .fromCallable(() -> {
                        mGeoController.requestGeoNotificationsList(getApplicationContext(), (int) ((RoarApplication) getApplicationContext()).getFirebaseRemoteConfig().getLong("app_id"));
                        return true;
                    })
                    .compose(MainActivity.this.bindUntilDestroy())
                    .subscribeOn(schedulers.io())
                    .observeOn(schedulers.io())
                    .subscribe();
        }

        @Override
        public void showErrorMessage(final int errorCode, double time, final boolean finishActivityOnError) {
            // Errors are dropped when they come within 5 time units of mLastErrorTime or repeat
            // the last code. For example, code 3 shown and then code 3 again is ignored until
            // mlastErrorCode is reset to 0.
            if (time < mLastErrorTime + 5.0 || errorCode == mlastErrorCode) {
                return;
            }

            // The dialog is built on the handler's looper; an existing ErrorMessageDialog is
            // dismissed first, so at most one with that tag is shown.
            mlastErrorCode = errorCode;
            mFinishActivityOnError = finishActivityOnError;
            //show alert message with error details
            mHandler.post(() -> {
                DialogFragment dialog = (DialogFragment) getSupportFragmentManager()
                        .findFragmentByTag(ErrorMessageDialog.TAG);
                if (dialog != null) {
                    dialog.dismiss();
                }
                //show new dialog
                ErrorMessageDialog.newInstance(VuforiaUtils.getStatusTitleString(
                        getApplicationContext(), mlastErrorCode), VuforiaUtils.getStatusDescString(
                        getApplicationContext(), mlastErrorCode), true)
                        .show(getSupportFragmentManager(),ErrorMessageDialog.TAG);
            });


        }

        @Override
        public void showInitializationErrorMessage(final String message) {

            // Same single-dialog rule as showErrorMessage, but with no throttling.
            mHandler.post(() -> {
                DialogFragment dialog = (DialogFragment) getSupportFragmentManager()
                        .findFragmentByTag(ErrorMessageDialog.TAG);

                if (dialog != null) {
                    dialog.dismiss();
                }
                //show new dialog
                ErrorMessageDialog.newInstance(getString(R.string.INIT_ERROR), message, true).show(getSupportFragmentManager(),ErrorMessageDialog.TAG);
            });


        }

        @Override
        public int checkErrorCode() {
            return mVuforiaApplicationControl.getInitErrorCode();
        }

        @Override
        public void reconitionResult(State state, String dataSetUuid, Metadata cloudeData) {

            // While a load is in flight, further hits on any target are ignored.
            if (mRecognitionLock.get()) {
                return;
            }

            if (isDataReady.get()) {

                // Only a hit on the loaded marker with a mode of at least VALID_FOR_SHOWN_AR is
                // handled; a different marker while data is ready is ignored.
                if (dataSetUuid.equals(mRoarDelegat.getMarkerId())
                        && mRoarDelegat.getValidationMode() >= ModelDelegat.VALID_FOR_SHOWN_AR) {

                    // An error delegate sends the user back to scanning with the empty-content
                    // message instead of showing anything.
                    if (mRoarDelegat.isError()) {

                        oldScannerValue = false;
                        initScanner(true);
                        sendErrorMessageToUiThread(getString(R.string.empty_roar_error_message));
                        return;
                    }

                    // Counts a recognition only when the target comes back after a loss, and then
                    // clears the flag.
                    if (mIsRecognitionAfterLost.get()) {
                        IncreaseImageRecognitionsAction action = new IncreaseImageRecognitionsAction();
                        action.setMarkerId(dataSetUuid);
                        FirebaseAnalyticsHelper.sendAction("SCANNER", "SUCCESSFUL_RECOGNITION", dataSetUuid);
                        NetworkIntentService.startAction(getApplicationContext(), action, false);
                        mIsRecognitionAfterLost.set(false);
                    }
                    // Re-acquiring switches the renderer out of the animation that
                    // emptyRecognitionResult started with true, and hides the scanner marker.
                    mRenderer.showAnimation3Dto2D(false);
                    initScanner(false);
                }
            } else {
                // No data yet: hide the marker, lock, clear any old scene and queue
                // ACTION_LOAD_ROAR with the UUID.
                if (mScannerCallback != null) {
                    mHandler.post(() -> mScannerCallback.showMarker(false));
                }

                // Locking before the message is queued stops later frames of the same target from
                // queueing more loads.
                mRecognitionLock.set(true);
                Bundle data = new Bundle();
                data.putString(ITEM_DATA_UUID, dataSetUuid);
                Message message = Message.obtain();
                message.setData(data);
                message.what = ACTION_LOAD_ROAR;
                if (mRoarDelegat != null) {
                    SceneDrawable scene = mRoarDelegat.getScene();
                    if (scene != null) {
                        scene.clean();
                    }
                }

                // onCreateLoader and onLoadFinished pick the load up from here through the
                // handler.
                mHandler.sendMessage(message);
                //skip frames while we download items
                if (mRenderer != null) {
                    mRenderer.setFramesToSkipBeforeRenderingTransition(10);
                }
            }
        }

        // Called when tracking loses its target; only matters after data has loaded and no load is
        // running.
        @Override
        public void emptyRecognitionResult() {
            if (mRecognitionLock.get() || !isDataReady.get() || mRoarDelegat == null) {
                return;
            }

            if (mRoarDelegat.getValidationMode() >= ModelDelegat.VALID_FOR_SHOWN_AR) {

                if (mRoarDelegat.isError()) {

                    initScanner(true);
                    sendErrorMessageToUiThread(getString(R.string.empty_roar_error_message));
                } else {
                    // Content flagged to keep showing without the marker stays active; otherwise
                    // the delegate is deactivated.
                    if(!mRoarDelegat.isShowingWhenMarkerUnavailable()){
                        pauseAll();
                    }

                    mIsRecognitionAfterLost.set(true);
                    mRenderer.showAnimation3Dto2D(true);
                    mRenderer.resetTrackingStarted();
                }

            } else {
                // The delegate is below VALID_FOR_SHOWN_AR, so losing the target discards it and
                // the next recognition starts a new load; a null error message is sent to the
                // scanner.
                mIsRecognitionAfterLost.set(true);
                isDataReady.set(false);
                mIsRecognitionAfterLost.set(false);
                mRenderer.cleanScene();
                sendErrorMessageToUiThread(null);
            }

        }

        // Null-safe deactivation of the loaded delegate.
        private void pauseAll(){
            if(mRoarDelegat != null){
                mRoarDelegat.deactivate();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        FirebaseAnalyticsHelper.sendScreen(this, "SCANNER");
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        mCommonCammeraController = new CommonCameraCallbackController();
        // The geo controller and the no-AR timeout both come from the application object; the
        // timeout is read once per creation.
        mGeoController = ((RoarApplication) getApplication()).getGeoController();
        mNoArPopUpTimeout = ((RoarApplication) getApplication()).getFirebaseRemoteConfig().getLong(TIMEOUT_PARAM);
        mPopUpController = new PopUpFragmentController(this);
        // Sets the layout for this activity
        setContentView(R.layout.activity_main);
        // The control gets mCallback here, before onStart calls initAR on the session.
        mVuforiaApplicationControl = VuforiaApplicationControlInjector.getVuforiaApplicationControl();
        mVuforiaApplicationControl.setCallback(mCallback);
        // Sets holder
        mSurfaceViewHolder = findViewById(R.id.surface_view_holder);
        // Needs setContentView first, since it looks up the scan line view.
        initScanline();
        // The launching intent may carry a deep link, which goes through loadRoarByMarkerId.
        processingDeepLink(getIntent());
        mToolbarView = findViewById(R.id.toolbarView);
        mToolbarView.setOnActionClickListener(this);
    }

    @Override
    public void onActionClicked() {
        setResult(RESULT_OK, new Intent());
        finish();
    }

    private void processingDeepLink(Intent intent) {
        if (intent != null) {
            // loadRoarByMarkerId is handed over as the callback for a marker found in the intent.
            NotificationHelper.checkIntent(this, mHandler, intent, this::loadRoarByMarkerId);
        }
    }

    /**
     * Feeds a marker UUID into reconitionResult as if it had been recognised; force-marker mode
     * makes onLoadFinished apply the delegate's own marker size.
     */
    public void loadRoarByMarkerId(final String dataSetUuid, String animation, boolean onlyTextContent) {
        if (ActivityCompat.checkSelfPermission(getApplicationContext()
                , Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        // Without camera permission or a UUID the request is dropped.
        if (TextUtils.isEmpty(dataSetUuid)) {
            return;
        }
        isNeedForceMarkerId = true;
        mPendingAction = new Runnable() {
            @Override
            public void run() {
                mCallback.reconitionResult(null, dataSetUuid, null);
            }
        };

        // With a renderer, current results are cleared and the action runs now; otherwise
        // initApplicationAR posts it later.
        if (mRenderer != null) {
            cleanScanningResults();
            mHandler.post(mPendingAction);
        }

    }

    private void initScanline() {
        mScanline = findViewById(R.id.scan_line);
        mScanline.setVisibility(View.GONE);
        // Moves the line from the parent's top (0) to its bottom (1.0 of parent height) over 4000
        // ms, reversing forever, so it sweeps down and up; startTracking attaches it.
        mScanAnimation = new TranslateAnimation(Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 1.0f);
        mScanAnimation.setDuration(4000);
        mScanAnimation.setRepeatCount(Animation.INFINITE);
        mScanAnimation.setRepeatMode(Animation.REVERSE);
        mScanAnimation.setInterpolator(new LinearInterpolator());
    }


    final void initVuforiaCamera() {
        try {
            // Camera start failures are only logged.
            mVuforiaAppSession.startAR(mCameraId);
        } catch (VuforiaApplicationException e) {
            Log.e(TAG, e.getString());
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // The viewer fragment is popped so that resuming returns to the scanner.
        if (getSupportFragmentManager().findFragmentByTag("RoarViewerFragment") != null) {
            getSupportFragmentManager().popBackStack();
        }
        Log.d(TAG, "onPause");
        disableScanline();
        if (mSurfaceView != null) {
            mSurfaceView.setVisibility(View.INVISIBLE);
            mSurfaceView.onPause();
        }
        if (mVuforiaAppSession != null) {
            try {
                mVuforiaAppSession.pauseAR();
            } catch (VuforiaApplicationException e) {
                Log.e(TAG, e.getString());
            }
        }
        // cleanScanningResults dereferences mRenderer; it runs here only when a delegate is
        // loaded.
        if (mRoarDelegat != null) {
            cleanScanningResults();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent return the newest intent.
        setIntent(intent);
        processingDeepLink(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Permission granted since an earlier denial: the screen is rebuilt rather than resuming
        // AR in no-permission state.
        if(ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
                && isCameraPermissionsDenied){
            isCameraPermissionsDenied = false;
            forceRestartScreen();
            return;
        }

        // Clearing the code lets an error seen before the pause show again; unlocking lets
        // recognitions through.
        mlastErrorCode = 0;
        // Relies on onStart having assigned the session; deinit in onStop nulls it.
        mVuforiaAppSession.setSessionControl(mVuforiaApplicationControl);
        mRecognitionLock.set(false);
        try {
            mVuforiaAppSession.resumeAR();
        } catch (VuforiaApplicationException e) {
            Log.e(TAG, e.getString());
        }
        if (mSurfaceView != null) {
            mSurfaceView.setVisibility(View.VISIBLE);
            mSurfaceView.onResume();
        }
        // Forces a "show" message even if the last one sent was also a show.
        oldScannerValue = false;
        initScanner(true);

    }

    final void initScanner(boolean isShow) {

        // Only changes are sent: with oldScannerValue true, initScanner(true) does nothing and
        // initScanner(false) sends false and stores it.
        if (isShow != oldScannerValue) {
            Message message = Message.obtain();
            message.what = ACTION_INIT_SCANNER;
            message.obj = isShow;

            mHandler.sendMessage(message);
            oldScannerValue = isShow;
        }
    }

    /**
     * Returns to scanning: trackers stop (only when unlocked), flags reset, the delegate is
     * deactivated and dropped, and the scene is cleared. mRenderer must exist.
     */
    private void cleanScanningResults() {
        stopTracking();
        isDataReady.set(false);
        mIsRecognitionAfterLost.set(false);
        if ((null != mRoarDelegat)) {
            mRoarDelegat.deactivate();
        }
        mRenderer.cleanScene();
        initScanner(true);

        mRoarDelegat = null;
    }

    @Override
    public void onBackPressed() {
        FirebaseAnalyticsHelper.sendAction("SCANNER", "CLICK_ON", "BACK");

        // An open pop-up consumes back first.
        if (mPopUpController.catchBackButtonClick()) {
            return;
        }

        RoarViewerFragment vf = (RoarViewerFragment) getSupportFragmentManager().findFragmentByTag("RoarViewerFragment");
        if (vf != null) {
            // The viewer did not handle back itself, so the scanner is reset instead of leaving
            // the activity.
            if (!vf.onBackPressed()) {

                // An outstanding pending recognition is replaced by a reset, so it will no longer
                // load a marker.
                if (mPendingAction != null) {
                    mPendingAction = new Runnable() {
                        @Override
                        public void run() {
                            sendErrorMessageToUiThread(null);
                            oldScannerValue = false;
                            cleanScanningResults();
                        }
                    };
                }

                // With content loaded, the scanner is reset now and user-defined target tracking
                // stops.
                if (mRoarDelegat != null) {
                    sendErrorMessageToUiThread(null);
                    oldScannerValue = false;
                    cleanScanningResults();
                    mVuforiaApplicationControl.stopUdtTracking();
                }
            }
        } else {
            super.onBackPressed();
            // After the default back handling, finishes if the last shown error asked for it.
            if (mFinishActivityOnError) {
                finish();
            }
        }
    }

    @Override
    protected void onResumeFragments() {
        // An error dialog waiting for network is dismissed once the network is back; Vuforia is
        // re-initialised if AR is not running, otherwise only the error code is reset.
        ErrorMessageDialog dl = (ErrorMessageDialog) getSupportFragmentManager().findFragmentByTag(ErrorMessageDialog.TAG);
        if (dl != null && dl.isNeedCheckNetwork()) {
            if (NetworkUtils.isNetwrokAvailable(this)) {
                dl.dismiss();
                if (!mVuforiaAppSession.isARRunning()) {
                    reInitVuforia();
                } else {
                    mlastErrorCode = 0;
                }

            }
        }
        super.onResumeFragments();
        // Geolocation settings are refreshed on each fragment resume.
        if (mScannerCallback != null) {
            mScannerCallback.updateGeolocationSetting(mGeoController);
        }

    }

    @Override
    public Loader<ModelDelegat> onCreateLoader(int id, Bundle args) {
        // The UUID comes from the bundle built in reconitionResult. Progress is shown and the
        // countdown stopped, so the no-AR timeout cannot fire during a load.
        String dataUuid = args.getString(ITEM_DATA_UUID);
        FirebaseAnalyticsHelper.sendAction("SCANNER", "SUCCESSFUL_RECOGNITION", dataUuid);
        if (mScannerCallback != null) {
            mScannerCallback.showProgressBar(true);
            mScannerCallback.closeGallery();
        }
        stopScannCountdownTimer();
        return new RoarDataLoader(getApplicationContext(), dataUuid, ((RoarApplication) getApplication()).getFirebaseRemoteConfig().getLong("app_id"));
    }

    @Override
    public void onLoadFinished(Loader<ModelDelegat> loader, ModelDelegat data) {
        // A non-null result is accepted, rejected with an error, or rejected silently; a null
        // result resets the scanner.
        if (data != null) {
            mRoarDelegat = data;
            if (data.getValidationMode() != ModelDelegat.NOT_VALID) {

                // isDataReady is set before the hide message is handled, so the handler also adds
                // the viewer fragment.
                isDataReady.set(true);
                initScanner(false);
                mRenderer.setScene(mRoarDelegat.getScene(), mRoarDelegat.isShowingWhenMarkerUnavailable());
                // Only deep-link and camera-swap loads apply the delegate's marker size.
                if (isNeedForceMarkerId) {
                    mRenderer.setCurrentTargetPositiveDimension(mRoarDelegat.getMarkerSize());
                    isNeedForceMarkerId = false;
                }
                // Unlocked only after the scene is handed to the renderer.
                mRecognitionLock.set(false);

            } else {
                // Unlocking comes first because stopTracking does nothing while the lock is set.
                mRecognitionLock.set(false);
                isDataReady.set(false);
                mIsRecognitionAfterLost.set(false);
                mRenderer.cleanScene();
                stopTracking();

                // An ErrorDataModel reporting an error resets the scanner without error text,
                // drops the delegate and returns early.
                if(mRoarDelegat instanceof ErrorDataModel){
                    ErrorDataModel  dataModel = (ErrorDataModel)mRoarDelegat;
                    oldScannerValue = false;
                    if(dataModel.isError()){
                        oldScannerValue = false;
                        initScanner(true);
                        if (mScannerCallback != null) {
                            mScannerCallback.showProgressBar(false);
                        }
                        mRoarDelegat = null;

                        return;
                    }
                }

                // Any other rejected delegate shows the empty-content message and shows the
                // scanner again.
                sendErrorMessageToUiThread(getString(R.string.empty_roar_error_message));
                oldScannerValue = false;
                initScanner(true);
            }
        } else {
            // Unlocks before cleanScanningResults so its stopTracking takes effect.
            mRecognitionLock.set(false);
            cleanScanningResults();
        }

        if (mScannerCallback != null) {
            mScannerCallback.showProgressBar(false);
        }


    }

    @Override
    public void onLoaderReset(Loader<ModelDelegat> loader) {
        // Unlocks so that recognitions resume.
        mRecognitionLock.set(false);
    }

    @Override
    public void setFlashEnable(boolean enable) {
        mCommonCammeraController.setFlashEnable(this, enable);
    }

    @Override
    public void setScannerCallback(ScannerCallback scannerCallback) {
        // The denial is recorded so that onResume can restart once permission arrives.
        mScannerCallback = scannerCallback;
        if (mScannerCallback != null) {
            if(ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED){
                isCameraPermissionsDenied = true;
                mScannerCallback.setInNoPermissionsMode(true);
            }

            mScannerCallback.updateGeolocationSetting(mGeoController);
        }
    }

    @Override
    public void takeSnapshot(BitmapSnapshotTask.SnapshotCallback snapshotCallback) {
        // Without a renderer the callback is not passed on.
        if (mRenderer != null) {
            mRenderer.setGetSnapshot(snapshotCallback);
        }

    }

    @Override
    public float[] getCameraWorldProjectionMatrix() {
        // Null until initApplicationAR has built the renderer.
        return mRenderer != null ? mRenderer.getWorldProjectionMatrix() : null;
    }

    @Override
    public void startTracking() {

        // Does nothing while a load is in flight; otherwise starts trackers, a fresh no-AR
        // countdown and the scan line sweep.
        if (!(mRecognitionLock.get())) {
            mVuforiaApplicationControl.doStartTrackers();
            mScanCountdownTimer = new ScanCountdownTimer(mNoArPopUpTimeout, mScanTimeOutCallback);
            mScanCountdownTimer.start();
            mScanline.setVisibility(View.VISIBLE);
            mScanline.setAnimation(mScanAnimation);
        }
    }

    @Override
    public void stopTracking() {
        Log.d(TAG, "stopTracking: input");
        // Also does nothing while locked, so callers that need a real stop clear mRecognitionLock
        // first.
        if (!(mRecognitionLock.get())) {
            Log.d(TAG, "stopTracking: real stop traking");
            mVuforiaApplicationControl.doStopTrackers();
            stopScannCountdownTimer();
            disableScanline();
        }
    }

    @Override
    public boolean swapCamera(int cameraId) {
        // Returns false when nothing is loaded. Otherwise it restarts Vuforia on the new camera,
        // drops the current data and queues a reload of the same marker for when initApplicationAR
        // runs.
        if (mRoarDelegat == null) {
            return false;
        }

        mCameraId = cameraId;
        mRoarDelegat.changeMediaPlayerState(true);
        mVuforiaAppSession.stopCamera();
        reInitVuforia();
        // Captured before mRoarDelegat is nulled below.
        final String marker = mRoarDelegat.getMarkerId();

        isDataReady.set(false);
        mIsRecognitionAfterLost.set(false);
        if (mRenderer != null) {
            mRenderer.cleanScene();
        }

        mRoarDelegat = null;
        mPendingAction = new Runnable() {
            @Override
            public void run() {
                // Force-marker mode makes the reload apply the marker size from the delegate.
                isNeedForceMarkerId = true;
                mCallback.reconitionResult(null, marker, null);
            }
        };
        return true;

    }


    private void disableScanline() {
        // Posted through mHandler, so it runs after messages already queued there.
        mHandler.post(() -> {
            mScanline.setVisibility(View.GONE);
            mScanline.clearAnimation();
        });
    }

    @Override
    public void askCameraPermissions() {
        mCommonCammeraController.askCameraPermissions(this);
    }

    @Override
    public void askAudioPermissions() {
        mPopUpController.showAudioRecordAllowDialog();
    }

    @Override
    public VideoRecordHelper getVideoRecorderHelper() {
        return mVideoRecorderHelper;
    }

    private void stopScannCountdownTimer() {
        // Null-safe; the timer is cancelled and dropped, and startTracking creates a new one.
        if (mScanCountdownTimer != null) {
            mScanCountdownTimer.cancel();
            mScanCountdownTimer = null;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // The camera controller's request code goes to it. Other codes go to the pop-up controller
        // first and reach super only when it does not consume them.
        if (requestCode == CommonCameraCallbackController.REQUEST_CAMERA_PREMISSION_REQUEST_CODE) {
            // A failed check restarts the screen with the denial flag cleared.
            boolean permissionsIsOk = mCommonCammeraController.checkCameraPermission(this, permissions, grantResults);
            if(!permissionsIsOk){
                isCameraPermissionsDenied = false;
                forceRestartScreen();
            }
            if (mScannerCallback != null) {
                mScannerCallback.setInNoPermissionsMode(permissionsIsOk);
            }
        } else {
            // Codes the pop-up controller does not consume go to the default handler.
            if (!mPopUpController.catchPermissionRequestResult(getApplicationContext(), requestCode, permissions, grantResults)) {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }

    private void forceRestartScreen() {
        // onStop is called directly so the receiver, session and geo connection are released
        // before the new instance starts.
        this.onStop();
        startActivity(new Intent(getApplicationContext(), MainActivity.class));
        finish();
    }

    private void reInitVuforia() {
        mVuforiaAppSession.setSessionControl(mVuforiaApplicationControl);

        // startInit returns its failure rather than throwing; the failure is then reported through
        // the control's onInitARDone.
        VuforiaApplicationException initializationException = mVuforiaAppSession.startInit(this, null);

        if (initializationException != null) {
            mVuforiaApplicationControl.onInitARDone(initializationException);
        }

    }

    @Override
    protected void onStop() {
        // Pairs with the registration in onStart.
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(mIncrementRecognitionsReceiver);

        mVideoRecorderHelper = null;
        // Drops queued messages and posted runnables, including a posted mPendingAction, so none
        // run after teardown.
        mHandler.removeCallbacksAndMessages(null);
        deinit();
        if (mGeoController != null) {
            mGeoController.disconnect();
            mGeoController.unsibscribe(mGeoControllerCallback);
        }
        super.onStop();
    }

    /**
     * Clears loaded data and stops AR. The session is nulled only when stopAR succeeds; after an
     * exception it stays set.
     */
    public void deinit() {
        isDataReady.set(false);
        mIsRecognitionAfterLost.set(false);
        if(mRenderer != null){
            mRenderer.cleanScene();
        }
        if (mVuforiaAppSession != null) {
            try {
                mVuforiaAppSession.stopAR();
                mVuforiaAppSession = null;
            } catch (VuforiaApplicationException e) {
                Log.e(TAG, e.getString());
            }
        }
        mRoarDelegat = null;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Camera choice and recorder are rebuilt on each start.
        mCameraId = 1;
        mVideoRecorderHelper = new VideoRecordHelper(this, null);

        // The action name comes from AbsAction, matching what the receiver checks by substring.
        IntentFilter filter = new IntentFilter(AbsAction.getActionName(getApplicationContext(),
                "ACTION_INCREASE_IMAGE_RECOGNITIONS"));
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(mIncrementRecognitionsReceiver,
                filter);
        mVuforiaAppSession = VuforiaApplicationSession.getSessionInstance();
        // Starts session init here; the control callbacks then build the renderer and layout.
        mVuforiaAppSession.initAR(this);
        if (mGeoController != null) {
            mGeoController.connect();
            mGeoController.subscribe(mGeoControllerCallback);
        }

    }


    /**
     * The control is assigned in onCreate and used by most tracking methods.
     */
    private AbsVuforiaApplicationControlImpl mVuforiaApplicationControl;
    private ViewGroup mSurfaceViewHolder;
    private ToolbarView mToolbarView;

    @Override
    public ModelDelegat getRoarDelegate() {
        return mRoarDelegat;
    }

    @Override
    public void pinRoar() {
        if (mRenderer != null) {
            mRenderer.setIsPinning(true);
        }
        // Pinning stops image trackers, prepares the renderer against the control and switches to
        // user-defined target tracking; unpinRoar reverses this.
        mVuforiaApplicationControl.doStopTrackers();
        mRenderer.prepare(mVuforiaApplicationControl);
        mVuforiaApplicationControl.startUdtTracking();
    }

    @Override
    public void unpinRoar() {
        // Reverse of pinRoar: user-defined tracking stops before the image trackers restart.
        mVuforiaApplicationControl.stopUdtTracking();
        mVuforiaApplicationControl.doStartTrackers();
        if (mRenderer != null) {
            mRenderer.setIsPinning(false);
        }
    }


    @Override
    public void addTarget() {
        // Targets are added only while user-defined target tracking runs.
        if (mVuforiaApplicationControl.isUserDefinedTargetsRunning()) {
            mVuforiaApplicationControl.addUserDefinitionTarget(mRenderer);
        }
    }

    public void clickOnRoarLabel(View view) {

        // Opens a fixed link in a Custom Tab with a white secondary toolbar.
        CustomTabsIntent.Builder tabBuilder = new CustomTabsIntent.Builder();
        tabBuilder.setSecondaryToolbarColor(Color.WHITE);

        CustomTabsIntent customTabsIntent = tabBuilder.build();
        customTabsIntent.launchUrl(this, Uri.parse("https://www.scanner-app.example"));
    }

    @Override
    public int getVuforiaScreenWidth() {
        // Needs the session set, that is between onStart and onStop.
        return mVuforiaAppSession.getScreenWidth();
    }

    @Override
    public int getVuforiaScreenHeight() {
        return mVuforiaAppSession.getScreenHeight();
    }

    @Override
    public int getMarkerQuality() {
        return mVuforiaApplicationControl.getUdtQuality();
    }

    @Override
    public PopUpFragmentController getPopUpController() {
        return mPopUpController;
    }

    @Override
    public void onRightClicked() {
    }

    @Override
    public void onCenterClicked() {
    }

    @Override
    public void onScannerLogoClicked() {
        onBackPressed();
    }

    @Override
    public void onScannerBackpressed() {
        // Finishes with RESULT_OK and an empty intent, as onActionClicked does.
        setResult(RESULT_OK, new Intent());
        finish();
    }

    @Override
    public void onCameraPermissionsResult(boolean isGranted) {
        // Only a grant restarts the screen; a denial leaves it as it is.
        if (isGranted) {
            isCameraPermissionsDenied = false;
            forceRestartScreen();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears any messages queued after onStop.
        mHandler.removeCallbacksAndMessages(null);
    }
}
