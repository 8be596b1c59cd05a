/*
 * Builds and draws the objects shown over one tracked marker: 3D models, a video, buttons, images
 * and texts described by a Content entity. The content constructor creates each object, starts its
 * asynchronous texture or model download, sorts the objects by Z and copies them into the list
 * that drawSceneObjects walks each frame. The renderer feeds in the tracked model-view and
 * projection matrices; drawing applies the fullscreen rotation and scale from SceneTransformation
 * and, for a swapped camera, a mirror flip. Touches are resolved against a separate clickable
 * list, and clean stops downloads and frees textures.
 */
package com.galtelix.roar.vuforia.model;

import android.content.Context;
import android.opengl.Matrix;
import android.os.Build;

import androidx.annotation.NonNull;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.galtelix.roar.model.data.IClickableRoarObject;
import com.galtelix.roar.model.roar.Button;
import com.galtelix.roar.model.roar.Config;
import com.galtelix.roar.model.roar.Content;
import com.galtelix.roar.model.roar.Fx;
import com.galtelix.roar.model.roar.Image;
import com.galtelix.roar.model.roar.Model;
import com.galtelix.roar.model.roar.Src;
import com.galtelix.roar.model.roar.Text;
import com.galtelix.roar.model.roar.Video;
import com.galtelix.roar.renderers.ShadersHelper;
import com.galtelix.roar.utils.TextUtils;
import com.galtelix.roar.vuforia.SampleMath;
import com.galtelix.roar.vuforia.model.objects.AbsObject;
import com.galtelix.roar.vuforia.model.objects.ButtonPlainObject;
import com.galtelix.roar.vuforia.model.objects.ClickableObject;
import com.galtelix.roar.vuforia.model.objects.ImagePlainObject;
import com.galtelix.roar.vuforia.model.objects.Model3dObject;
import com.galtelix.roar.vuforia.model.objects.Object3DData;
import com.galtelix.roar.vuforia.model.objects.TextPlainObject;
import com.galtelix.roar.vuforia.model.objects.VideoPlainObject;
import com.galtelix.roar.vuforia.model.textures.Texture;
import com.galtelix.roar.vuforia.model.utils.IModel3dDownloader;
import com.galtelix.roar.vuforia.model.utils.NetworkDownloader;
import com.galtelix.roar.vuforia.model.utils.TextureBitmapLoaderListener;
import com.vuforia.Matrix44F;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

public class Scene implements SceneDrawable {
    private static final String TAG = Scene.class.getSimpleName();

    public static final int DEF_OBJECT_INDEX = -1;
    /**
     * Overlay color given to every object before it is drawn; it is static, so activateAlpha on
     * any Scene changes the alpha seen by all instances.
     */
    private static final float[] ALPHA = {1.0f, 1.0f, 1.0f, 1.0f};

    private float mAddRotationX;
    private float mAddRotationY;
    private float mAddRotationZ;
    private float mAddScaleFactor = 1.0f;

    private float[] mCameraPositionVector = new float[]{0.0f, 0.0f, 0.0f};

    /**
     * The drawn list; copy-on-write lets it be read while another thread removes objects, and
     * drawing and removal are also synchronized on the Scene.
     */
    private final List<AbsObject> mObjectsList = new CopyOnWriteArrayList<>();
    /**
     * Staging list filled by the add methods; the content constructor sorts it and copies it into
     * mObjectsList, and clean empties it.
     */
    private final List<AbsObject> mBufferList = new ArrayList<>();
    /**
     * Kept so clean can stop every model download still running.
     */
    private final List<IModel3dDownloader> mModel3dDownloaders = new ArrayList<>();

    /**
     * Hit-test candidates in insertion order; objects from addImageToScene are not put here, so
     * they never receive clicks.
     */
    private final List<ClickableObject> mClickableObjectsList = new ArrayList<>();
    /**
     * Latest tracked pose from setModelViewMatrix, used both for drawing and for hit testing.
     */
    private final Matrix44F mModelViewMatrix = new Matrix44F();
    private final Matrix44F mProjectionMatrix = new Matrix44F();

    private final ImageLoader mImageLoader;
    private final float mMarkerWidth;
    private final float mMarkerHeight;

    /**
     * Scratch copy refreshed for each object so one object's mirror flip does not carry over to
     * the next.
     */
    private float[] mTmpModelViewMatrix = new float[16];
    /**
     * Read each frame in drawSceneObjects and written by setFullScreen and swapCamera.
     */
    private AtomicBoolean mIsFullscreen;
    private AtomicBoolean mIsSwap;

    private SceneTransformation mTransformation = SceneTransformation.newInstance();
    private ShadersHelper mShaderHelper;

    /**
     * Holds only the callback of the most recently added model; each downloader is handed its own
     * instance.
     */
    private SceneModelDownloadCallback mInternalModelDownloaderCallback;

    private OnDrawSceneListener mOnDrawSceneListener;

    public Scene(float markerWidth, float markerHeight) {
        mImageLoader = ImageLoader.getInstance();
        mMarkerWidth = markerWidth;
        mMarkerHeight = markerHeight;
        mIsFullscreen = new AtomicBoolean(false);
        mIsSwap = new AtomicBoolean(false);
    }

    @Override
    public void setShadersHelper(ShadersHelper shaderHelper) {
        mShaderHelper = shaderHelper;
    }

    @Override
    public void setFullScreen(boolean isFullScreen) {
        // Reset scale and rotation before clearing the flag: both calls return early once
        // fullscreen is off, so resetting afterwards would leave the old transform in place.
        if (mIsFullscreen.get() && !isFullScreen) {
            scale(1.0f);
            rotate(0, 0, 0);
        }
        mIsFullscreen.set(isFullScreen);
    }

    @Override
    public void swapCamera(boolean isBackCameraSwap) {
        mIsSwap.set(isBackCameraSwap);
    }

    @Override
    public float getZOrder() {
        // Returns the Z of the last object, which after the constructor's ascending sort is the
        // highest; an empty scene reports 0.
        return mObjectsList.isEmpty() ? 0 : mObjectsList.get(mObjectsList.size() - 1).getPosZ();
    }

    @Override
    public void pushBaseZOrder(float zOrder) {
        // Assigns the same Z to every object rather than offsetting them, so afterwards all
        // objects share one Z.
        for (int i = 0, size = mObjectsList.size(); i < size; i++) {
            mObjectsList.get(i).setPosZ(zOrder);
        }
    }

    public Scene(Context context, String baseUrl, Content content,
                 float mMarkerWidth, float mMarkerHeight, IModel3dDownloader.Callback modelDownloaderCallback) {
        this(mMarkerWidth, mMarkerHeight);
        // Objects are created in the order models, video, buttons, images, texts; that order
        // decides ties in the sort below.
        initModels(context, modelDownloaderCallback, baseUrl,
                content.getModels());
        initVideos(content.getVideos());
        initButtons(baseUrl, content.getButtons());
        initImages(baseUrl, content.getImages());
        initTexts(baseUrl, content.getTexts());
        // Collections.sort is stable, so equal Z values keep creation order. Example: a model at
        // 0.3, a button at 0.1 and an image at 0.1 end up as button, image, model, and are drawn
        // in that order.
        Collections.sort(mBufferList, new Comparator<AbsObject>() {
            @Override
            public int compare(AbsObject lhs, AbsObject rhs) {
                float zLhs = lhs.getPosZ();
                float zRhs = rhs.getPosZ();
                if (zLhs == zRhs) {
                    return 0;
                } else {
                    return zLhs > zRhs ? 1 : -1;
                }
            }
        });
        // The drawn list is filled only after sorting, then every object is enabled.
        mObjectsList.clear();
        mObjectsList.addAll(mBufferList);
        for (int i = 0, size = mObjectsList.size(); i < size; i++) {
            mObjectsList.get(i).setEnabled(true);
        }
    }

    public void setOnDrawSceneListener(OnDrawSceneListener onDrawSceneListener) {
        this.mOnDrawSceneListener = onDrawSceneListener;
    }

    private void initModels(Context context, IModel3dDownloader.Callback modelDownloaderCallback,
                            String baseUrl, List<Model> modelList) {
        if (modelList == null || modelList.isEmpty()) {
            return;
        }
        for (int i = 0, j = modelList.size(); i < j; i++) {
            addModelToScene(context, modelDownloaderCallback, baseUrl, modelList.get(i));
        }
    }

    private void initTexts(String baseUrl, List<Text> textList) {
        if (textList == null || textList.isEmpty()) {
            return;
        }
        for (int i = 0, j = textList.size(); i < j; i++) {
            addTextToScene(textList.get(i), baseUrl);
        }
    }

    private void initImages(String baseUrl, List<Image> imageList) {
        if (imageList == null || imageList.isEmpty()) {
            return;
        }
        for (int i = 0, j = imageList.size(); i < j; i++) {
            addImageToScene(baseUrl, imageList.get(i));
        }
    }

    @Override
    public void prepareForDrawingObjects() {
        if (mOnDrawSceneListener != null) {
            mOnDrawSceneListener.onBeforeDrawObjects();
        }
    }

    private void initVideos(List<Video> videoList) {
        if (videoList == null || videoList.isEmpty()) {
            return;
        }
        // Only the first video is added to the scene
        addVideoToScene(videoList.get(0));
    }

    public void addModelToScene(Context context, IModel3dDownloader.Callback modelDownloaderCallback,
                                String baseUrl, Model modelEntity) {
        // The model object starts empty; the download callback later fills its data or disables it
        // on failure.
        final Model3dObject modelObj =
                new Model3dObject(modelEntity.getTransform(), mMarkerWidth, mMarkerHeight);
        mInternalModelDownloaderCallback =
                new SceneModelDownloadCallback(modelObj, modelDownloaderCallback);
        final IModel3dDownloader modelDownloader = new NetworkDownloader(context,
                mInternalModelDownloaderCallback,
                TextUtils
                        .getFullResourcesUrl(baseUrl,
                                modelEntity.getData().getSrc().getDataUrl()));
        // The download starts as soon as the model is added, and the downloader is kept so clean
        // can stop it.
        modelDownloader.startDownload();
        mModel3dDownloaders.add(modelDownloader);
        // Added to the staging list only; the content constructor is what moves staged objects
        // into the drawn list.
        mBufferList.add(modelObj);
    }

    public void addTextToScene(Text textEntity, String baseUrl) {
        final Src src = textEntity.getData().getSrc();
        final TextPlainObject plainObj =
                new TextPlainObject(textEntity.getTransform(), mMarkerWidth, mMarkerHeight);
        final Texture text = new Texture();
        // The texture starts empty and is filled by the listener when ImageLoader finishes; the
        // requested size is the transform's width and height truncated to int, so 120.7 by 40.2
        // asks for 120 by 40.
        mImageLoader
                .loadImage(TextUtils.getFullResourcesUrl(baseUrl, src.getDataUrl()),
                        new ImageSize((int) textEntity.getTransform().getWidth(),
                                (int) textEntity.getTransform().getHeight()),
                        new TextureBitmapLoaderListener(text));
        plainObj.addTextureToList(text);

        mClickableObjectsList.add(plainObj);
        // The entity records the object's hash code so the caller can find it again through
        // getSceneObjectByHashCode.
        textEntity.setIndex(plainObj.hashCode());
        mBufferList.add(plainObj);
    }

    public void addImageToScene(String baseUrl, Image imageEntity) {
        final Src src = imageEntity.getData().getSrc();
        final ImagePlainObject plainObj =
                new ImagePlainObject(imageEntity.getTransform(), mMarkerWidth, mMarkerHeight);
        final Texture text = new Texture();
        mImageLoader
                .loadImage(TextUtils.getFullResourcesUrl(baseUrl, src.getDataUrl()),
                        new ImageSize((int) imageEntity.getTransform().getWidth(),
                                (int) imageEntity.getTransform().getHeight()),
                        new TextureBitmapLoaderListener(text));
        plainObj.addTextureToList(text);

        imageEntity.setIndex(plainObj.hashCode());
        mBufferList.add(plainObj);
    }

    public void addButtonToScene(String baseUrl, Button buttonEntity) {
        final Src src = buttonEntity.getData().getSrc();
        // Built like a text object plus the autorotate flag from the button data, and likewise
        // added to the clickable list.
        final ButtonPlainObject plainObj =
                new ButtonPlainObject(buttonEntity.getTransform(), mMarkerWidth, mMarkerHeight, buttonEntity.getData().isAutorotate3d());
        final Texture text = new Texture();
        mImageLoader
                .loadImage(TextUtils.getFullResourcesUrl(baseUrl, src.getDataUrl()),
                        new ImageSize((int) buttonEntity.getTransform().getWidth(),
                                (int) buttonEntity.getTransform().getHeight()),
                        new TextureBitmapLoaderListener(text));
        plainObj.addTextureToList(text);

        mClickableObjectsList.add(plainObj);
        buttonEntity.setIndex(plainObj.hashCode());
        mBufferList.add(plainObj);
    }

    public void addVideoToScene(Video videoEntity) {
        Fx fx = null;
        final Config config = videoEntity.getData().getConfig();
        // A config, when present, supplies the effect even if its fx is null; only without a
        // config does a chromakey other than -1 become a CHROMA_KEY effect, e.g. chromakey 65280
        // gives the parameter chromakey mapped to the string 65280.
        if (config != null) {
            fx = config.getFx();
        } else if (videoEntity.getData().getChromakey() != -1) {
            fx = new Fx();
            fx.setType("CHROMA_KEY");
            fx.setParams(Collections.singletonMap("chromakey", Integer.toString(videoEntity.getData().getChromakey())));
        }
        final VideoPlainObject videoObj =
                new VideoPlainObject(videoEntity.getTransform(), mMarkerWidth, mMarkerHeight, fx);
        final Texture videoTexture = new Texture();
        // No image is fetched for a video, so its texture is marked downloaded at once.
        videoTexture.setState(Texture.STATE_DOWNLOADED);
        videoObj.addTextureToList(videoTexture);

        mClickableObjectsList.add(videoObj);
        videoEntity.setIndex(videoObj.hashCode());
        mBufferList.add(videoObj);
    }

    private void initButtons(String baseUrl, List<Button> buttonList) {
        if (buttonList == null || buttonList.isEmpty()) {
            return;
        }
        for (int i = 0, j = buttonList.size(); i < j; i++) {
            addButtonToScene(baseUrl, buttonList.get(i));
        }
    }

    @Override
    public void clean() {
        // Objects stay in mObjectsList but are disabled, so later draws skip them; their textures
        // are released and model downloads are stopped.
        mBufferList.clear();
        for (int i = 0, size = mObjectsList.size(); i < size; i++) {
            final AbsObject object = mObjectsList.get(i);
            object.setEnabled(false);
            object.cleanAllTextures();
        }
        for (int i = 0, size = mModel3dDownloaders.size(); i < size; i++) {
            mModel3dDownloaders.get(i).stopDownload();
        }
    }

    public void removeObject(int index) {
        // The index refers to the current drawn list; an out-of-range index throws from get.
        removeObject(mObjectsList.get(index));
    }

    /**
     * Synchronized with drawSceneObjects, whose loop caches the list size, so an object is never
     * removed in the middle of a frame.
     */
    public synchronized void removeObject(AbsObject object) {
        object.setEnabled(false);
        object.cleanAllTextures();
        mClickableObjectsList.remove(object);
        mObjectsList.remove(object);
    }

    public AbsObject getSceneObjectByIndex(int index) {
        return mObjectsList.get(index);
    }

    /**
     * Linear search returning the first object whose hash code matches, or null; pairs with the
     * index the add methods store on entities.
     */
    public AbsObject getSceneObjectByHashCode(int hashCode) {
        for (int i = 0, j = mObjectsList.size(); i < j; i++) {
            final AbsObject scn = mObjectsList.get(i);
            if (scn.hashCode() == hashCode) {
                return scn;
            }
        }
        return null;
    }

    /**
     * Appends without sorting, so getZOrder then reports this object's Z.
     */
    public void addSceneObject(AbsObject object) {
        mObjectsList.add(object);
    }

    public void addSceneObjectToClickableList(ClickableObject object) {
        mClickableObjectsList.add(object);
    }

    @Override
    public void updateSceneObjects(float surfaceWidth, float surfaceHeight) {
        for (int i = 0, size = mObjectsList.size(); i < size; i++) {
            mObjectsList.get(i).updateTexture(mShaderHelper, surfaceWidth, surfaceHeight);
        }
    }

    @Override
    public synchronized void drawSceneObjects(float[] vpMatrix) {
        // The tracked pose is rotated about X, Y and Z by the scene transformation and then scaled
        // uniformly before any object is drawn.
        final float[] modelViewMatrix = mModelViewMatrix.getData();

        Matrix.rotateM(modelViewMatrix, 0, mTransformation.rotateX(), 1.0f, 0.0f, 0.0f);
        Matrix.rotateM(modelViewMatrix, 0, mTransformation.rotateY(), 0.0f, 1.0f, 0.0f);
        Matrix.rotateM(modelViewMatrix, 0, mTransformation.rotateZ(), 0.0f, 0.0f, 1.0f);
        Matrix.scaleM(modelViewMatrix, 0, mTransformation.scale(),
                mTransformation.scale(), mTransformation.scale());

        for (int i = 0, size = mObjectsList.size(); i < size; i++) {
            final AbsObject sceneObject = mObjectsList.get(i);
            if (sceneObject.isEnabled()) {
                if (modelViewMatrix != null) {
                    // Refreshed from the base matrix for each object so the mirror flip is applied
                    // exactly once per object.
                    System.arraycopy(modelViewMatrix, 0, mTmpModelViewMatrix, 0, mTmpModelViewMatrix.length);
                }
                // Mirroring for a swapped camera: on the device named shamu the X axis is flipped,
                // on every other device the Y axis.
                if (mIsSwap.get()) {
                    if (Build.DEVICE.equals("shamu")) {
                        Matrix.scaleM(mTmpModelViewMatrix,0,-1f, 1f, 1f);
                    } else {
                        Matrix.scaleM(mTmpModelViewMatrix,0,1f, -1f, 1f);
                    }
                }
                sceneObject.setOverlayColor(ALPHA);
                // Each object builds its own MVP from this scene, the scratch model-view and the
                // matrix passed in.
                sceneObject.draw(mIsFullscreen.get(), sceneObject.createMVPMatrix(this, mTmpModelViewMatrix, vpMatrix));
            }
        }
    }

    public ClickableObject getCrossingObjectIndex(int xPos, int yPos, float surfaceWidth,
                                                  float surfaceHeight, @NonNull IClickableRoarObject.ActionCallback actionCallback) {
        if (mClickableObjectsList.size() == 0) {
            return null;
        }

        // Inverted once per touch and shared by every hit test below.
        Matrix44F inversedProjectionMatrix = SampleMath.Matrix44FInverse(mProjectionMatrix);

        // Walks from last to first, so where clickable objects overlap the most recently added one
        // wins; returns the object itself, or null when nothing is hit.
        for (int i = mClickableObjectsList.size() - 1; i >= 0; i--) {
            final ClickableObject object = mClickableObjectsList.get(i);
            if (object.checkIsClicked(this, mModelViewMatrix, inversedProjectionMatrix,
                    xPos, yPos, surfaceWidth, surfaceHeight)) {
                return object;
            }
        }
        return null;
    }

    @Override
    public void setModelViewMatrix(float[] matrixData) {
        mModelViewMatrix.setData(matrixData);
    }

    @Override
    public void setProjectionMatrix(float[] matrixData) {
        mProjectionMatrix.setData(matrixData);
    }

    @Override
    public boolean rotate(float dx, float dy, float dz) {
        // Gestures apply only in fullscreen; false tells the caller the rotation was ignored.
        if (!mIsFullscreen.get()) {
            return false;
        }
        // All-zero input resets rotation; otherwise at most one axis changes per call. Example:
        // (0, 0, 3) calls rotateZMinus(3); (3, 1, 0) calls rotateZMinus(3); (1, 3, 0) calls
        // rotateXMinus(3); (2, 2, 0) changes nothing but still returns true.
        if (dx == 0 && dy == 0 && dz == 0) {
            mAddRotationX = dx;
            mAddRotationY = dy;
            mAddRotationZ = dz;
            mTransformation.rotate(dx, dy, dz);
        } else if (Math.abs(dz) > 1.f) {
            mAddRotationY -= dz;
            mTransformation.rotateZMinus(dz);
        } else if (Math.abs(dx) > 2.5f && Math.abs(dx) > Math.abs(dy)) {
            mAddRotationZ -= dx;
            mTransformation.rotateZMinus(dx);
        } else if (Math.abs(dy) > 2.5f && Math.abs(dy) > Math.abs(dx)) {
            mAddRotationX -= dy;
            mTransformation.rotateXMinus(dy);
        }
        return true;
    }

    @Override
    public boolean scale(float dScaleFactor) {
        if (!mIsFullscreen.get()) {
            return false;
        }
        // Factors at or below 0.2 are ignored and larger ones are capped at 5: 7 is applied as 5,
        // while 0.1 leaves the scale unchanged.
        if (dScaleFactor > 0.2f) {
            mAddScaleFactor = Math.min(dScaleFactor, 5.0f);
            mTransformation.scale(Math.min(dScaleFactor, 5.0f));
        }
        return true;
    }

    @Override
    public boolean isNeedBlurScreen() {
        return false;
    }

    @Override
    public void activateAlpha(boolean isAlphed) {
        // Takes effect at the next draw, when drawSceneObjects hands ALPHA to each object.
        ALPHA[3] = isAlphed ? 0.5f : 1.0f;
    }

    @Override
    public void setCameraPositionVector(float[] cameraPositionVector) {
        // Stores the caller's array reference, so later writes to that array are seen here.
        mCameraPositionVector = cameraPositionVector;
    }

    @Override
    public float[] getCameraPositionVector() {
        return mCameraPositionVector;
    }

    @Override
    public SceneTransformation transformations() {
        return mTransformation;
    }

    /**
     * Lets a caller run work right before objects are drawn; it is invoked from
     * prepareForDrawingObjects.
     */
    public interface OnDrawSceneListener {
        void onBeforeDrawObjects();
    }

    /**
     * Wraps the caller's download callback with weak references, so a running download keeps
     * neither the model object nor the external callback alive; a cleared reference is simply
     * skipped.
     */
    private static class SceneModelDownloadCallback implements IModel3dDownloader.Callback {

        private WeakReference<Model3dObject> m3dModelRef;
        private WeakReference<IModel3dDownloader.Callback> mExtCallbackRef;

        public SceneModelDownloadCallback(Model3dObject m3dModelRef, IModel3dDownloader.Callback externalCallback) {
            this.m3dModelRef = new WeakReference<>(m3dModelRef);
            this.mExtCallbackRef = new WeakReference<>(externalCallback);
        }

        @Override
        public void deliveryResult(Object3DData data) {
            // The external callback runs first, then the model object receives the data.
            final IModel3dDownloader.Callback extCallback = mExtCallbackRef.get();
            if (extCallback != null) {
                extCallback.deliveryResult(data);
            }
            final Model3dObject modelObject = m3dModelRef.get();
            if (modelObject != null) {
                modelObject.fillModelData(data);
            }
        }

        @Override
        public void deliveryFail(Exception e) {
            final IModel3dDownloader.Callback extCallback = mExtCallbackRef.get();
            if (extCallback != null) {
                extCallback.deliveryFail(e);
            }
            final Model3dObject modelObject = m3dModelRef.get();
            if (modelObject != null) {
                // A failed model is disabled so the draw loop skips it.
                modelObject.setEnabled(false);
            }
        }
    }
}
