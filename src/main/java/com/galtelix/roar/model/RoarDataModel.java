/*
 * Builds and drives the AR scene for one marker from its RoarContentNew. The factory stores the
 * marker id and crop size, and initModel then creates the Scene, overlays for the first video and
 * a spinner for the first 3D model, starts loading the first audio, and registers clickable
 * entities in a map keyed by index. When a video exists, the scene calls onBeforeDrawObjects
 * before drawing, which refreshes video frames and switches the play button and loader overlays.
 * Touches go through the scene's hit test to the matching registered entity. rotate, scale,
 * getZOrder and the touch checks use mScene without a null check, so initModel must come first.
 */
package com.galtelix.roar.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.ArrayMap;

import androidx.annotation.NonNull;

import com.galtelix.roar.R;
import com.galtelix.roar.media.MediaState;
import com.galtelix.roar.media.audio.AudioPlayerHelper;
import com.galtelix.roar.media.video.VideoPlayerHelper;
import com.galtelix.roar.model.data.IClickableRoarObject;
import com.galtelix.roar.model.roar.Audio;
import com.galtelix.roar.model.roar.BaseEntity;
import com.galtelix.roar.model.roar.Config;
import com.galtelix.roar.model.roar.Content;
import com.galtelix.roar.model.roar.Crop;
import com.galtelix.roar.model.roar.Data;
import com.galtelix.roar.model.roar.Marker;
import com.galtelix.roar.model.roar.Model;
import com.galtelix.roar.model.roar.Roar;
import com.galtelix.roar.model.roar.RoarContentNew;
import com.galtelix.roar.model.roar.Src;
import com.galtelix.roar.model.roar.Transform;
import com.galtelix.roar.model.roar.Video;
import com.galtelix.roar.utils.TextUtils;
import com.galtelix.roar.utils.WindowUtils;
import com.galtelix.roar.vuforia.model.Scene;
import com.galtelix.roar.vuforia.model.objects.ClickableObject;
import com.galtelix.roar.vuforia.model.objects.ImagePlainObject;
import com.galtelix.roar.vuforia.model.objects.Object3DData;
import com.galtelix.roar.vuforia.model.objects.PlainObject;
import com.galtelix.roar.vuforia.model.objects.RotatedImagePlainObject;
import com.galtelix.roar.vuforia.model.objects.VideoPlainObject;
import com.galtelix.roar.vuforia.model.textures.Texture;
import com.galtelix.roar.vuforia.model.utils.IModel3dDownloader;

import java.util.List;

public class RoarDataModel implements ModelDelegat, Scene.OnDrawSceneListener {
    private static final String TAG = "RoarDataModel";
    private final String mMarkerId;
    /**
     * Width and height from the marker crop, fixed at construction; getMarkerSize hands out this
     * same array.
     */
    private final float[] mMarkerSize;
    /**
     * Video position to resume from, updated when the video becomes ready and whenever it is
     * paused or started.
     */
    private int mSeekingPos;
    private VideoPlayerHelper mVideoPlayerHelper;
    private AudioPlayerHelper mAudioPlayerHelper;
    private Scene mScene;
    /**
     * Video loader overlay, enabled only in the NOT_READY state.
     */
    private PlainObject mLoadingObject;
    /**
     * Spinner shown until the 3D model loader reports a result or a failure; it stays null when
     * there is no model.
     */
    private PlainObject mLoading3dModelObject;
    private PlainObject mPlayPauseBtn;
    private final RoarContentNew mRoar;
    /**
     * Keyed by entity index, while lookups use the hit scene object's hashCode, so a click
     * resolves only when the two match, as they do for the video object fetched by
     * getSceneObjectByHashCode.
     */
    private ArrayMap<Integer, IClickableRoarObject> mClickableRoarObjArrayMap;
    /**
     * initModel overwrites this from the marker, so a forceShowingWhenMarkerUnavailable call made
     * earlier is lost.
     */
    private boolean isShowArWhenMarkerUnavailable;
    /**
     * Success and failure both just hide the spinner; the loaded model data is not used here.
     */
    private IModel3dDownloader.Callback m3dModelLoaderCallback = new IModel3dDownloader.Callback() {
        @Override
        public void deliveryResult(final Object3DData data) {
            disable3dModelSpinner();
        }

        @Override
        public void deliveryFail(final Exception e) {
            disable3dModelSpinner();
        }
    };

    private RoarDataModel(@NonNull String markerId, @NonNull RoarContentNew roar) {
        mRoar = roar;
        mMarkerId = markerId;
        // The marker crop is read eagerly, so content without a marker or crop fails here rather
        // than in initModel.
        Crop crop = roar.getRoar().getMarker().getCrop();
        mMarkerSize = new float[]{crop.getWidth(), crop.getHeight()};
    }

    public static ModelDelegat getDelegateProxy(@NonNull String markerId, @NonNull RoarContentNew roarContent) {
        return new RoarDataModel(markerId, roarContent);
    }

    /**
     * Null or empty lists are skipped. Each entity is cast to IClickableRoarObject, and a later
     * entity with the same index replaces an earlier one.
     */
    private void addClickableObjectsToSparseArray(List<? extends BaseEntity> list) {
        if (list != null && !list.isEmpty()) {
            int buttonListSize = list.size();
            for (int index = 0; index < buttonListSize; ++index) {
                BaseEntity button = list.get(index);
                mClickableRoarObjArrayMap.put(button.getIndex(), (IClickableRoarObject) button);
            }
        }
    }

    /**
     * Video setup runs only when the content lists at least one video.
     */
    private void initVideoHelper(Context context, Marker marker, Content arContent) {
        List<Video> videos = arContent.getVideos();
        if (videos != null && !videos.isEmpty()) {
            initVideoHelper(videos, context, marker);
        }
    }

    // Only the first video of the AR content is handled.
    private void initVideoHelper(List<Video> videos, Context context, Marker marker) {
        mVideoPlayerHelper = new VideoPlayerHelper();
        final Video video = videos.get(0);
        // The video is registered so clicks on its scene object reach it.
        mClickableRoarObjArrayMap.put(video.getIndex(), video);
        // The cast assumes the scene created a VideoPlainObject under the video's index.
        final VideoPlainObject videoObject = (VideoPlainObject) mScene.getSceneObjectByHashCode(video.getIndex());
        mVideoPlayerHelper.setListener(new MediaState.MediaStateistener() {
            @Override
            public void readyForPlay() {
                // The object was disabled just below and is shown only once the player is ready to
                // play.
                mSeekingPos = mVideoPlayerHelper.getCurrentPosition();
                videoObject.setEnabled(true);
            }
            @Override
            public void error() { }
        });
        videoObject.setEnabled(false);
        // The listener loads the video once the object's texture exists.
        videoObject.setOnVideoObjectListener(new RoarOnVideoObjectListener(context, video, mVideoPlayerHelper));
        // Only scenes with a video get this per-frame callback.
        mScene.setOnDrawSceneListener(this);
        float width = marker.getCrop().getWidth();
        float height = marker.getCrop().getHeight();
        Bitmap bitmap;
        // On Lollipop and later the app drawable is converted with WindowUtils.getBitmap. Older
        // versions copy the platform icon's bitmap, which the resources' drawable cache shares, so
        // recycling the copy below leaves the cached icon intact.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Drawable drawable = context.getResources().getDrawable(R.drawable.ic_play_circle_outline_black_24dp);
            bitmap = WindowUtils.getBitmap(drawable);
        } else {
            bitmap = ((BitmapDrawable) context.getResources().getDrawable(android.R.drawable.ic_media_play)).getBitmap().copy(Bitmap.Config.ARGB_8888, false);
        }
        Transform transform = new Transform(video.getTransform());
        // Half of the smaller side gives a square button, e.g. width 4 and height 2 give min(1, 2)
        // = 1.
        float s = Math.min(transform.getHeight() / 2.f, transform.getWidth() / 2.f);
        // Rotations are zeroed, so the button is not tilted with the video.
        transform.setRotX(0f);
        transform.setRotY(0f);
        transform.setRotZ(0f);
        transform.setHeight(s);
        transform.setWidth(s);
        transform.setZ(mScene.getZOrder() + 1);
        mPlayPauseBtn = new ImagePlainObject(transform, width, height);
        Texture texture = new Texture();
        texture.loadTextureFromBitmap(bitmap);
        mPlayPauseBtn.addTextureToList(texture);
        mScene.addSceneObject(mPlayPauseBtn);
        // The bitmap is recycled once the texture has been loaded from it; it is not used after
        // this.
        bitmap.recycle();

        Drawable loadDrawable = context.getResources().getDrawable(R.drawable.video_loader_shape);
        loadDrawable.setBounds(0, 0, loadDrawable.getIntrinsicWidth(), loadDrawable.getIntrinsicHeight());
        // The loader gets the same square size, position and depth as the play button.
        Transform loadTransform = new Transform(video.getTransform());
        loadTransform.setRotX(0f);
        loadTransform.setRotY(0f);
        loadTransform.setRotZ(0f);
        loadTransform.setWidth(s);
        loadTransform.setHeight(s);
        loadTransform.setZ(mScene.getZOrder() + 1);
        mLoadingObject = new RotatedImagePlainObject(loadTransform, width, height);
        Texture loadingTexture = new Texture();
        loadingTexture.loadTextureFromDrawable(loadDrawable);
        mLoadingObject.addTextureToList(loadingTexture);
        mScene.addSceneObject(mLoadingObject);
    }

    @Override
    public void initModel(Context context) {
        // Null content throws, while content without a Roar returns early and leaves mScene and
        // the map null; of the scene users, only pushBaseZOrder tolerates that.
        if (mRoar == null) {
            throw new UnsupportedOperationException();
        }
        Roar roar = mRoar.getRoar();
        if (roar == null) {
            return;
        }
        Content arContent = roar.getArContent();
        Marker marker = roar.getMarker();
        // The AR stays visible without a marker unless the marker asks to hide it.
        isShowArWhenMarkerUnavailable = !marker.isARHiddenWithoutMarker();
        // The model loader callback is handed to the scene so that model loading can hide the
        // spinner.
        mScene = new Scene(context, roar.getCloudFrontPath(), arContent, marker.getCrop().getWidth(), marker.getCrop().getHeight(), m3dModelLoaderCallback);
        // The map must exist before initVideoHelper, which writes into it.
        mClickableRoarObjArrayMap = new ArrayMap<>();

        initVideoHelper(context, marker, arContent);
        // This runs after the scene exists because it calls getZOrder, which reads mScene.
        init3DModel(context, marker, arContent);
        initAudioHelper(context, arContent, mRoar.getRoar().getCloudFrontPath());
        addClickableObjectsToSparseArray(arContent.getButtons());
        addClickableObjectsToSparseArray(arContent.getTexts());
    }

    private void disable3dModelSpinner() {
        // The check covers content without models, where no spinner was created.
        if (mLoading3dModelObject != null) {
            mLoading3dModelObject.setEnabled(false);
        }
    }

    private void init3DModel(final Context context, final Marker marker, final Content arContent) {
        List<Model> models = arContent.getModels();
        if (models == null || models.isEmpty()) {
            return;
        }
        // As with video, only the first model is handled.
        Model model = models.get(0);
        float width = marker.getCrop().getWidth();
        float height = marker.getCrop().getHeight();
        Transform transform = new Transform(model.getTransform());
        // Unlike the video overlays, the full smaller side is used, e.g. width 4 and height 2 give
        // 2.
        float s = Math.min(transform.getHeight(), transform.getWidth());
        Drawable loadDrawable = context.getResources().getDrawable(R.drawable.video_loader_shape);
        loadDrawable.setBounds(0, 0, loadDrawable.getIntrinsicWidth(), loadDrawable.getIntrinsicHeight());
        Transform loaderTransform = new Transform(model.getTransform());
        loaderTransform.setRotX(0f);
        loaderTransform.setRotY(0f);
        loaderTransform.setRotZ(0f);
        loaderTransform.setWidth(s);
        loaderTransform.setHeight(s);
        loaderTransform.propScale(loaderTransform.getScale());
        loaderTransform.setDepth(1);
        // An offset of 1.5 puts the spinner's Z half a unit above the video overlays' +1.
        loaderTransform.setZ(getZOrder() + 1.5f);
        mLoading3dModelObject = new RotatedImagePlainObject(loaderTransform, width, height);
        Texture loadingTexture = new Texture();
        loadingTexture.loadTextureFromDrawable(loadDrawable);
        mLoading3dModelObject.addTextureToList(loadingTexture);
        mScene.addSceneObject(mLoading3dModelObject);
    }

    private void initAudioHelper(final Context context, final Content arContent, final String cloudFrontPath) {
        List<Audio> audios = arContent.getAudios();
        if (audios == null || audios.isEmpty()) {
            return;
        }
        mAudioPlayerHelper = new AudioPlayerHelper();
        final Data data = audios.get(0).getData();
        // The load is posted to the main looper and runs there rather than inside this call.
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // The audio URL is joined to the cloud front path, while the video load below uses
                // its data URL as given.
                String fullResUrl = TextUtils.getFullResourcesUrl(cloudFrontPath, data.getSrc().getDataUrl());
                mAudioPlayerHelper.load(context, fullResUrl, true, data.isAutorepeat(), 0);
                // Volume is stored as a percentage, e.g. a max volume of 80 gives 0.8.
                mAudioPlayerHelper.setVolume((float) data.getMaxVolume() / 100);
            }
        });
    }

    @Override
    public String getMarkerId() {
        return mMarkerId;
    }

    @Override
    public float[] getMarkerSize() {
        return mMarkerSize;
    }

    @Override
    public void checkOnClick(final int touchX, final int touchY, float winCenterX, float winCenterY, @NonNull IClickableRoarObject.ActionCallback callback) {
        // The callback also goes to the scene's hit test, and the hit object's hashCode is used as
        // the entity index.
        ClickableObject object = mScene.getCrossingObjectIndex(touchX, touchY, winCenterX, winCenterY, callback);
        if (object != null) {
            IClickableRoarObject roarObject = mClickableRoarObjArrayMap.get(object.hashCode());
            if (roarObject != null) {
                // Hit objects that have no registered entity are ignored.
                roarObject.onClick(callback);
            }
        }
    }

    @Override
    public void checkOnDoubleTap(final int touchX, final int touchY, float winCenterX, float winCenterY, @NonNull IClickableRoarObject.ActionCallback callback) {
        ClickableObject object = mScene.getCrossingObjectIndex(touchX, touchY, winCenterX, winCenterY, callback);
        if (object != null) {
            IClickableRoarObject roarObject = mClickableRoarObjArrayMap.get(object.hashCode());
            if (roarObject != null) {
                roarObject.onDoubleClick(callback);
            }
        }
    }

    @Override
    public boolean rotate(final float rx, final float ry, final float rz) {
        return mScene.rotate(rx, ry, rz);
    }

    @Override
    public boolean scale(final float multiplyFactor) {
        return mScene.scale(multiplyFactor);
    }

    @Override
    public int getValidationMode() {
        // Only VALID_FOR_SHOWN_AR or NOT_VALID is returned, depending on the content's own
        // isValid.
        if (mRoar == null) {
            return ModelDelegat.NOT_VALID;
        } else {
            return mRoar.isValid() ? ModelDelegat.VALID_FOR_SHOWN_AR : ModelDelegat.NOT_VALID;
        }
    }

    @Override
    public RoarContentNew getRoarContent() {
        return mRoar;
    }

    @Override
    public Scene getScene() {
        return mScene;
    }

    /**
     * REACHED_END, PAUSED, STOPPED and READY show the play button, and NOT_READY shows the loader.
     * PLAYING and every other state hide both.
     */
    private void setVideoPlayerState(int state) {
        switch (state) {
            case MediaState.REACHED_END:
            case MediaState.PAUSED:
            case MediaState.STOPPED:
            case MediaState.READY: {
                // Both overlays exist here, because this runs only from the draw callback that
                // initVideoHelper registers after creating them.
                mPlayPauseBtn.setEnabled(true);
                mLoadingObject.setEnabled(false);
                break;
            }
            case MediaState.NOT_READY: {
                mPlayPauseBtn.setEnabled(false);
                mLoadingObject.setEnabled(true);
                break;
            }
            default: {
                mPlayPauseBtn.setEnabled(false);
                mLoadingObject.setEnabled(false);
                break;
            }
        }
    }

    @Override
    public void onBeforeDrawObjects() {
        if (mVideoPlayerHelper != null) {
            int state = mVideoPlayerHelper.getState();
            // Video frame data is refreshed only while PLAYING.
            if (state == MediaState.PLAYING) {
                mVideoPlayerHelper.updateVideoData();
            }
            // The overlays follow the player state on every frame.
            setVideoPlayerState(state);
        }
    }

    @Override
    public void changeMediaPlayerState(boolean bPause) {
        if (mVideoPlayerHelper != null) {
            if (bPause) {
                // The position is saved before pausing so that a later resume continues from it.
                mSeekingPos = mVideoPlayerHelper.getCurrentPosition();
                mVideoPlayerHelper.pause();
            } else {
                // In REACHED_END, PAUSED, STOPPED and READY this resumes. It restarts from 0 if the
                // state is REACHED_END after pausing, otherwise from the saved position. While
                // PLAYING it pauses instead, so repeated calls toggle. Other states are ignored.
                if (mVideoPlayerHelper.getState() == MediaState.PAUSED || mVideoPlayerHelper.getState() == MediaState.READY ||
                        mVideoPlayerHelper.getState() == MediaState.STOPPED || mVideoPlayerHelper.getState() == MediaState.REACHED_END) {
                    mVideoPlayerHelper.pause();
                    if (mVideoPlayerHelper.getState() == MediaState.REACHED_END) {
                        mSeekingPos = 0;
                    }
                    mVideoPlayerHelper.play(mSeekingPos);
                    // The position is refreshed right after playback starts.
                    mSeekingPos = mVideoPlayerHelper.getCurrentPosition();
                } else if (mVideoPlayerHelper.getState() == MediaState.PLAYING) {
                    mSeekingPos = mVideoPlayerHelper.getCurrentPosition();
                    mVideoPlayerHelper.pause();
                }
            }
        }
    }

    @Override
    public void deactivate() {
        // Video and audio are only paused, not released; without a video helper, only the audio is
        // affected.
        changeMediaPlayerState(true);
        if (mAudioPlayerHelper != null) {
            mAudioPlayerHelper.pause();
        }
    }

    @Override
    public boolean isError() {
        // Only the video's ERROR state counts, and audio failures are not considered.
        return mVideoPlayerHelper != null && mVideoPlayerHelper.getState() == MediaState.ERROR;
    }

    @Override
    public float getZOrder() {
        // This needs the scene, so it fails before initModel has run.
        return mScene.getZOrder();
    }

    @Override
    public void pushBaseZOrder(float weight) {
        if (mScene != null) {
            // The null check allows this call before initModel.
            mScene.pushBaseZOrder(weight);
        }
    }

    @Override
    public void forceShowingWhenMarkerUnavailable() {
        isShowArWhenMarkerUnavailable = true;
    }

    @Override
    public boolean isShowingWhenMarkerUnavailable() {
        return isShowArWhenMarkerUnavailable;
    }

    /**
     * Static, so it holds no reference to the outer model. It binds the player to the video
     * object's texture and queues the load on the main thread.
     */
    private static class RoarOnVideoObjectListener implements VideoPlainObject.OnVideoObjectListener {
        private static final int ACTION_LOAD_VIDEO = 1;
        private final Context mContext;
        private final Video mVideo;
        private final Handler mHandler;
        private final VideoPlayerHelper mVideoHelper;

        public RoarOnVideoObjectListener(Context context, Video video, VideoPlayerHelper videoHelper) {
            mContext = context;
            mVideo = video;
            mVideoHelper = videoHelper;
            mHandler = new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    switch (msg.what) {
                        case ACTION_LOAD_VIDEO: {
                            Data data = (Data) msg.obj;
                            Src src = data.getSrc();
                            Config config = data.getConfig();
                            boolean isAutoplay = data.isAutoplay();
                            boolean repeat = data.isAutorepeat();
                            // When a config is present, its autoplay and repeat flags replace the
                            // data's own, e.g. data autoplay true with config autoplay false gives
                            // false.
                            if (config != null) {
                                isAutoplay = config.isAutoplay();
                                repeat = config.isAutorepeat();
                            }
                            // Playback always starts at position 0.
                            mVideoHelper.load(mContext, src.getDataUrl(), isAutoplay, repeat, 0);
                            break;
                        }
                    }
                }
            };
        }

        @Override
        public void textureInitiated(int textureId) {
            // The surface is set up before the load message is queued, so the load sees the
            // texture.
            mVideoHelper.setupSurfaceTexture(textureId);
            Message.obtain(mHandler, ACTION_LOAD_VIDEO, mVideo.getData()).sendToTarget();
        }

        @Override
        public void deinit() {
            // Tearing down the video object also deinitialises the shared player helper.
            mVideoHelper.deinit();
        }
    }
}
