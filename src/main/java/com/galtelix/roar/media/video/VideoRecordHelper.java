/*
 * Records rendered frames into a temporary MP4 in the app's files directory. The caller sets up
 * the texture, codec and viewport first; after that, the render thread calls captureFrame once per
 * frame. Each call renders the scene into an offscreen framebuffer and draws it to the screen.
 * While capturing, it draws the same frame again into the VideoCapture surface, scaled into a
 * centred viewport. Start and stop are posted as Handler messages, so VideoCapture.start and stop
 * run on the handler's thread. Three atomic flags let a stop that arrives in the middle of a frame
 * wait until that frame is finished.
 */
package com.galtelix.roar.media.video;

import android.content.Context;
import android.graphics.Rect;
import android.net.Uri;
import android.opengl.GLES20;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.galtelix.roar.renderers.IRoarRenderer;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.atomic.AtomicBoolean;

import org.m4m.IProgressListener;
import org.m4m.android.graphics.EglUtil;
import org.m4m.android.graphics.FrameBuffer;
import org.m4m.android.graphics.FullFrameTexture;
import org.m4m.domain.Resolution;

public class VideoRecordHelper {

    private final static String TAG = "VideoRecordHelper";
    /**
     * The same file is reused, and startCapturing deletes any earlier recording.
     */
    private static final String TEMP_FILE_NAME = "temp.mp4";
    private final static int MSG_STOP = 0x01;
    private final static int MSG_RECORD = 0x02;
    private final FrameBuffer frameBuffer = new FrameBuffer(EglUtil.getInstance());
    /**
     * Once set, captureFrame writes no more frames. It is checked both before rendering and again
     * before encoding.
     */
    private final AtomicBoolean mIsStopedRecord = new AtomicBoolean(false);
    /**
     * True while captureFrame is rendering a frame for the encoder; stopCapturing uses it to
     * decide whether to defer the stop.
     */
    private final AtomicBoolean mIsInProgressLoop = new AtomicBoolean(false);
    /**
     * Marks a stop request that arrived during a frame; captureFrame then sends MSG_STOP itself
     * after finishing that frame.
     */
    private final AtomicBoolean mIsLastLoop = new AtomicBoolean(false);
    private final File mTempFile;
    private final Rect videoViewport = new Rect();
    private final VideoCapture videoCapture;
    private final IProgressListener mProgressListener;
    private FullFrameTexture texture;
    /**
     * Screen viewport size, restored by captureFrame at the start of every call.
     */
    int width;
    int height;
    private boolean isSupportAudio;
    /**
     * Used when the constructor receives null, so mProgressListener and the capture listener are
     * never null.
     */
    private IProgressListener mDefProgressListener = new IProgressListener() {
        @Override
        public void onMediaStart() {
            //do nothing
        }

        @Override
        public void onMediaProgress(float progress) {
            //do nothing
        }

        @Override
        public void onMediaDone() {
            //do nothing
        }

        @Override
        public void onMediaPause() {
            //do nothing
        }

        @Override
        public void onMediaStop() {
            //do nothing
        }

        @Override
        public void onError(Exception exception) {
            //do nothing
        }
    };
    /**
     * The no-argument Handler binds to the Looper of the constructing thread, so the helper must
     * be created on a thread that has one.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            switch (msg.what) {
                case MSG_RECORD:
                    try {
                        // The audio flag is read here, so setAudioRecordEnabled takes effect at
                        // the next start. Start failures are logged and reported through the
                        // listener.
                        videoCapture.start(mTempFile.getPath(), isSupportAudio);
                    } catch (IOException e) {
                        Log.e(TAG, null, e);
                        mProgressListener.onError(e);
                    }
                    break;
                case MSG_STOP:
                    videoCapture.stop();
                    break;
                default:
                    break;
            }
        }
    };


    public VideoRecordHelper(Context context, IProgressListener progressListener) {
        IProgressListener pListener = progressListener == null ? mDefProgressListener : progressListener;
        mProgressListener = pListener;
        videoCapture = new VideoCapture(context, pListener);
        mTempFile = new File(context.getFilesDir(), TEMP_FILE_NAME);
    }

    /**
     * Points at the temp file, which the next startCapturing deletes, so copy the video elsewhere
     * before recording again.
     */
    public Uri getRecordedVideoUri() {
        return Uri.fromFile(mTempFile);
    }

    public void initTexture() {
        // Releases any previous texture first, so repeated initialisation does not leak GL
        // resources.
        if (texture != null) {
            texture.release();
            texture = null;
        }
        texture = new FullFrameTexture();
    }

    public void initVideoCodec(int width, int height, int frameRate) {
        if (videoCapture == null) {
            return;
        }
        // Tells the capture the size of the frames it will receive.
        videoCapture.setSrcSurfaceDimens(width, height);
    }

    public void initViewport(int width, int height) {
        frameBuffer.setResolution(new Resolution(width, height));
        this.width = width;
        this.height = height;

        videoViewport.left = 0;
        videoViewport.top = 0;
        videoViewport.bottom = videoCapture.getFrameHeight();
        // Keeps the screen aspect ratio at the full frame height. For example, a 1080x1920 screen
        // into a 1280x720 frame gives a width of 720*(1080/1920)=405. The float cast prevents the
        // ratio truncating to 0.
        videoViewport.right = (int) (videoCapture.getFrameHeight() * ((float) width / height));
        // Centres the viewport: (1280-405)/2=437 on x, and 0 on y because the height always equals
        // the frame height. A screen wider than the frame gives a negative x offset, which crops
        // the sides.
        videoViewport.offsetTo((videoCapture.getFrameWidth() - videoViewport.right) / 2,
                (videoCapture.getFrameHeight() - videoViewport.bottom) / 2);
    }

    public boolean isRecord() {
        return videoCapture.isStarted();
    }

    /**
     * Returns before capture actually begins; isRecord stays false until the handler runs
     * MSG_RECORD.
     */
    public void startCapturing() throws IOException {
        if (mTempFile.exists()) {
            mTempFile.delete();
        }
        if (videoCapture == null) {
            return;
        }
        // Clears the stop from any earlier recording so captureFrame writes frames again.
        mIsStopedRecord.set(false);
        mHandler.sendEmptyMessage(MSG_RECORD);
    }

    public void stopCapturing() {
        if (videoCapture == null || !isRecord()) {
            return;
        }
        // Frame in progress: defer, and let captureFrame send MSG_STOP when the frame completes.
        if (mIsInProgressLoop.get()) {
            mIsLastLoop.set(true);
            return;
        }
        mIsStopedRecord.set(true);
        mHandler.sendEmptyMessage(MSG_STOP);
    }

    /**
     * Returns whether capture was running for this frame (also true for the final deferred-stop
     * frame), and false once stopped.
     */
    public boolean captureFrame(IRoarRenderer renderer) {

        // Skip capturing once recording has been stopped
        boolean isStoped = mIsStopedRecord.get();
        // The encoder pass below changes the viewport, so the screen viewport is reset on every
        // call.
        GLES20.glViewport(0, 0, width, height);
        if(!isStoped) {
            boolean isRecord = videoCapture.isStarted();
            if (isRecord) {
                mIsInProgressLoop.set(true);
                // Rendering once into the framebuffer lets the same image feed both the screen and
                // the encoder without rendering the scene twice.
                frameBuffer.bind();
                renderer.renderFrame();
                GLES20.glFinish();
                frameBuffer.unbind();
                texture.draw(frameBuffer.getTextureId());
                GLES20.glFinish();
                // Checked again because a stop can be set between the first check and the setting
                // of the in-progress flag.
                if (!mIsStopedRecord.get()) {
                    // When this returns false, this frame is not written to the video.
                    if (videoCapture.beginCaptureFrame()) {
                        // Clearing to black makes the areas outside the centred viewport black
                        // bars in the video.
                        GLES20.glClearColor(0f, 0f, 0f, 1.0f);
                        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
                        GLES20.glViewport(videoViewport.left, videoViewport.top, videoViewport.width(), videoViewport.height());
                        texture.draw(frameBuffer.getTextureId());
                        videoCapture.endCaptureFrame();
                        GLES20.glFinish();
                    }
                }
                // Cleared before the last-loop check so that a later stopCapturing no longer
                // defers.
                mIsInProgressLoop.set(false);
            }
            if (mIsLastLoop.get()) {
                mIsStopedRecord.set(true);
                mIsLastLoop.set(false);
                // Stops here, after the frame, instead of interrupting it.
                mHandler.sendEmptyMessage(MSG_STOP);
                isRecord = true;
            }
            return isRecord;
        }
        return false;
    }

    public void setAudioRecordEnabled(boolean isSupportAudio) {
        this.isSupportAudio = isSupportAudio;
    }

}
