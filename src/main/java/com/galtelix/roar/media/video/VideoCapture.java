package com.galtelix.roar.media.video;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.media.MediaRecorder;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLExt;
import android.opengl.EGLSurface;
import android.util.Log;
import android.view.Surface;

import org.m4m.IProgressListener;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Records the frames VideoRecordHelper draws into an mp4. An H.264 encoder takes them through its input
 * Surface: beginCaptureFrame makes an EGL window surface on it current with the GL thread's context,
 * and endCaptureFrame stamps and swaps the frame. With audio, a thread feeds the microphone to an AAC
 * encoder. A MediaMuxer writes the tracks to the file once each has its format.
 * start and stop run on the main thread, the frame calls on the GL thread; they are serialised on this
 * object.
 */
public class VideoCapture {

    private static final String TAG = "VideoCapture";
    /**
     * Portrait 720p. VideoRecordHelper letterboxes the screen into it.
     */
    private static final int FRAME_WIDTH = 720;
    private static final int FRAME_HEIGHT = 1280;
    private static final int FRAME_RATE = 30;
    private static final int VIDEO_BIT_RATE = 4000000;
    private static final int I_FRAME_INTERVAL_SECONDS = 1;
    private static final int SAMPLE_RATE = 44100;
    private static final int AUDIO_BIT_RATE = 128000;
    private static final long TIMEOUT_US = 10000;

    private final IProgressListener mListener;
    private final Object mMuxerLock = new Object();
    private volatile boolean mIsStarted;
    private long mStartNanos;

    private MediaMuxer mMuxer;
    private int mTracksExpected;
    private int mTracksAdded;
    private int mVideoTrack;
    private int mAudioTrack;
    private volatile boolean mIsMuxerStarted;

    private MediaCodec mVideoEncoder;
    private Surface mInputSurface;
    private EGLDisplay mEglDisplay;
    private EGLSurface mEglSurface;
    private EGLContext mSavedContext;
    private EGLSurface mSavedDrawSurface;
    private EGLSurface mSavedReadSurface;

    private MediaCodec mAudioEncoder;
    private AudioRecord mAudioRecord;
    private Thread mAudioThread;
    private volatile boolean mIsRecordingAudio;

    public VideoCapture(Context context, IProgressListener listener) {
        mListener = listener;
    }

    /**
     * The frame size does not follow the source: VideoRecordHelper fits the source into the frame
     * itself (initViewport), so the encoder needs nothing from it.
     */
    public void setSrcSurfaceDimens(int width, int height) {
    }

    public int getFrameWidth() {
        return FRAME_WIDTH;
    }

    public int getFrameHeight() {
        return FRAME_HEIGHT;
    }

    public boolean isStarted() {
        return mIsStarted;
    }

    /**
     * Sets up the encoders and the muxer writing to path. Audio needs the RECORD_AUDIO permission.
     */
    public synchronized void start(String path, boolean withAudio) throws IOException {
        if (mIsStarted) {
            return;
        }
        try {
            mMuxer = new MediaMuxer(path, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            mTracksExpected = withAudio ? 2 : 1;
            mTracksAdded = 0;
            mVideoTrack = -1;
            mAudioTrack = -1;
            mIsMuxerStarted = false;

            MediaFormat videoFormat = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC,
                    FRAME_WIDTH, FRAME_HEIGHT);
            videoFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT,
                    MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
            videoFormat.setInteger(MediaFormat.KEY_BIT_RATE, VIDEO_BIT_RATE);
            videoFormat.setInteger(MediaFormat.KEY_FRAME_RATE, FRAME_RATE);
            videoFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, I_FRAME_INTERVAL_SECONDS);
            mVideoEncoder = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
            mVideoEncoder.configure(videoFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            mInputSurface = mVideoEncoder.createInputSurface();
            mVideoEncoder.start();

            if (withAudio) {
                int bufferSize = 2 * AudioRecord.getMinBufferSize(SAMPLE_RATE,
                        AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
                mAudioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
                        AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
                if (mAudioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
                    throw new IOException("The microphone cannot be opened");
                }
                MediaFormat audioFormat = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC,
                        SAMPLE_RATE, 1);
                audioFormat.setInteger(MediaFormat.KEY_AAC_PROFILE,
                        MediaCodecInfo.CodecProfileLevel.AACObjectLC);
                audioFormat.setInteger(MediaFormat.KEY_BIT_RATE, AUDIO_BIT_RATE);
                mAudioEncoder = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_AUDIO_AAC);
                mAudioEncoder.configure(audioFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
                mAudioEncoder.start();
            }
        } catch (IOException | RuntimeException e) {
            release();
            throw e;
        }

        mStartNanos = System.nanoTime();
        mIsStarted = true;
        if (withAudio) {
            mIsRecordingAudio = true;
            mAudioThread = new Thread(this::recordAudio, TAG);
            mAudioThread.start();
        }
        mListener.onMediaStart();
    }

    /**
     * Ends both streams, waits for the encoders to hand over their last samples and closes the file.
     */
    public synchronized void stop() {
        if (!mIsStarted) {
            return;
        }
        mIsStarted = false;
        mListener.onMediaStop();
        Exception error = null;
        try {
            if (mAudioThread != null) {
                mIsRecordingAudio = false;
                mAudioThread.join();
            }
            mVideoEncoder.signalEndOfInputStream();
            drain(mVideoEncoder, true, true);
            if (mIsMuxerStarted) {
                mMuxer.stop();
            }
        } catch (InterruptedException | RuntimeException e) {
            error = e;
        }
        release();
        if (error == null) {
            mListener.onMediaDone();
        } else {
            mListener.onError(error);
        }
    }

    /**
     * Makes the encoder's input surface current, so what the GL thread draws next goes into the
     * frame. Returns false when there is nothing to draw into.
     */
    public synchronized boolean beginCaptureFrame() {
        if (!mIsStarted) {
            return false;
        }
        mSavedContext = EGL14.eglGetCurrentContext();
        mSavedDrawSurface = EGL14.eglGetCurrentSurface(EGL14.EGL_DRAW);
        mSavedReadSurface = EGL14.eglGetCurrentSurface(EGL14.EGL_READ);
        if (mEglSurface == null) {
            mEglDisplay = EGL14.eglGetCurrentDisplay();
            mEglSurface = createEncoderSurface();
            if (mEglSurface == null) {
                Log.e(TAG, "No EGL surface on the encoder: 0x" + Integer.toHexString(EGL14.eglGetError()));
                return false;
            }
        }
        return EGL14.eglMakeCurrent(mEglDisplay, mEglSurface, mEglSurface, mSavedContext);
    }

    /**
     * Sends the drawn frame to the encoder and gives the GL thread its own surfaces back.
     */
    public synchronized void endCaptureFrame() {
        if (mEglSurface != null) {
            EGLExt.eglPresentationTimeANDROID(mEglDisplay, mEglSurface, System.nanoTime() - mStartNanos);
            EGL14.eglSwapBuffers(mEglDisplay, mEglSurface);
        }
        EGL14.eglMakeCurrent(mEglDisplay, mSavedDrawSurface, mSavedReadSurface, mSavedContext);
        if (mIsStarted) {
            drain(mVideoEncoder, true, false);
        }
    }

    /**
     * A window surface on the encoder's input, in the config of the GL thread's context so that
     * context can draw into it.
     */
    private EGLSurface createEncoderSurface() {
        int[] configId = new int[1];
        EGL14.eglQueryContext(mEglDisplay, mSavedContext, EGL14.EGL_CONFIG_ID, configId, 0);
        EGLConfig[] configs = new EGLConfig[1];
        int[] count = new int[1];
        EGL14.eglChooseConfig(mEglDisplay, new int[]{EGL14.EGL_CONFIG_ID, configId[0], EGL14.EGL_NONE}, 0,
                configs, 0, 1, count, 0);
        if (count[0] == 0) {
            return null;
        }
        EGLSurface surface = EGL14.eglCreateWindowSurface(mEglDisplay, configs[0], mInputSurface,
                new int[]{EGL14.EGL_NONE}, 0);
        return surface == null || surface.equals(EGL14.EGL_NO_SURFACE) ? null : surface;
    }

    /**
     * The audio thread: microphone samples into the AAC encoder until stop, then its end of stream.
     */
    private void recordAudio() {
        try {
            mAudioRecord.startRecording();
            boolean endOfStream = false;
            while (!endOfStream) {
                int index = mAudioEncoder.dequeueInputBuffer(TIMEOUT_US);
                if (index >= 0) {
                    endOfStream = !mIsRecordingAudio;
                    ByteBuffer buffer = mAudioEncoder.getInputBuffer(index);
                    int read = mAudioRecord.read(buffer, buffer.capacity());
                    mAudioEncoder.queueInputBuffer(index, 0, Math.max(read, 0),
                            (System.nanoTime() - mStartNanos) / 1000,
                            endOfStream ? MediaCodec.BUFFER_FLAG_END_OF_STREAM : 0);
                }
                drain(mAudioEncoder, false, endOfStream);
            }
            mAudioRecord.stop();
        } catch (RuntimeException e) {
            mListener.onError(e);
        }
    }

    /**
     * Moves what the encoder has produced into the muxer: what is ready now, or at the end of the
     * stream everything up to the encoder's last buffer. A track's samples stay in the encoder until
     * the muxer has started, which needs every track's format.
     */
    private void drain(MediaCodec encoder, boolean isVideo, boolean endOfStream) {
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        while (true) {
            if ((isVideo ? mVideoTrack : mAudioTrack) >= 0 && !mIsMuxerStarted) {
                return;
            }
            int index = encoder.dequeueOutputBuffer(info, endOfStream ? TIMEOUT_US : 0);
            if (index == MediaCodec.INFO_TRY_AGAIN_LATER) {
                if (!endOfStream) {
                    return;
                }
            } else if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                addTrack(isVideo, encoder.getOutputFormat());
            } else if (index >= 0) {
                // Codec config data is already in the track's format.
                if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0 && info.size > 0) {
                    ByteBuffer data = encoder.getOutputBuffer(index);
                    synchronized (mMuxerLock) {
                        mMuxer.writeSampleData(isVideo ? mVideoTrack : mAudioTrack, data, info);
                    }
                }
                encoder.releaseOutputBuffer(index, false);
                if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    return;
                }
            }
        }
    }

    private void addTrack(boolean isVideo, MediaFormat format) {
        synchronized (mMuxerLock) {
            int track = mMuxer.addTrack(format);
            if (isVideo) {
                mVideoTrack = track;
            } else {
                mAudioTrack = track;
            }
            if (++mTracksAdded == mTracksExpected) {
                mMuxer.start();
                mIsMuxerStarted = true;
            }
        }
    }

    private void release() {
        if (mEglSurface != null) {
            EGL14.eglDestroySurface(mEglDisplay, mEglSurface);
            mEglSurface = null;
        }
        if (mVideoEncoder != null) {
            mVideoEncoder.release();
            mVideoEncoder = null;
        }
        if (mInputSurface != null) {
            mInputSurface.release();
            mInputSurface = null;
        }
        if (mAudioEncoder != null) {
            mAudioEncoder.release();
            mAudioEncoder = null;
        }
        if (mAudioRecord != null) {
            mAudioRecord.release();
            mAudioRecord = null;
        }
        if (mMuxer != null) {
            mMuxer.release();
            mMuxer = null;
        }
        mAudioThread = null;
    }
}
