package com.galtelix.roar.vuforia.model.objects;

import android.opengl.GLES20;
import android.opengl.Matrix;

import com.galtelix.roar.renderers.ShadersHelper;
import com.galtelix.roar.vuforia.SampleUtils;
import com.galtelix.roar.vuforia.model.Scene;
import com.galtelix.roar.vuforia.model.textures.Texture;
import com.vuforia.Vec4F;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Base of every scene object: its place, size and rotation on the marker, its textures and its
 * matrices. Position and size start in marker units (the marker's crop size given to the
 * constructor); initTexture turns them into target units once the target size is known.
 * <p>
 * Only updateTexture, draw, cleanAllTextures and the init methods make GL calls, so an object can
 * be built and hit-tested on any thread. A new object is disabled until setEnabled(true).
 */
public abstract class AbsObject {

    private static final String TAG = AbsObject.class.getSimpleName();

    private final float mMarkerWidth;
    private final float mMarkerHeight;

    protected float mPosX;
    protected float mPosY;
    protected float mPosZ;

    protected float mScaleX = 1;
    protected float mScaleY = 1;
    protected float mScaleZ = 1;

    protected float mRotX;
    protected float mRotY;
    protected float mRotZ;

    /**
     * Copy-on-write, because textures are added from loader threads while the GL thread walks
     * the list.
     */
    protected final List<Texture> mTexturesList = new CopyOnWriteArrayList<>();

    /**
     * Multiplies the texture colour in the shaders; Scene sets it every frame.
     */
    protected final Vec4F mOverlayColor = new Vec4F(1.0f, 1.0f, 1.0f, 1.0f);

    protected final float[] mModelViewMatrix = new float[16];
    protected final float[] mModelViewProjection = new float[16];

    private final AtomicBoolean mIsEnabled = new AtomicBoolean(false);

    /**
     * Touched only on the GL thread.
     */
    private boolean mIsGLPrepared;

    public AbsObject(float markerWidth, float markerHeight) {
        mMarkerWidth = markerWidth;
        mMarkerHeight = markerHeight;
    }

    public float getPosZ() {
        return mPosZ;
    }

    public void setPosZ(float posZ) {
        mPosZ = posZ;
    }

    public void setEnabled(boolean isEnabled) {
        mIsEnabled.set(isEnabled);
    }

    public boolean isEnabled() {
        return mIsEnabled.get();
    }

    public void addTextureToList(Texture texture) {
        mTexturesList.add(texture);
    }

    /**
     * Frees the GL textures of the uploaded ones, marks every texture for deletion and empties
     * the list.
     */
    public void cleanAllTextures() {
        for (Texture texture : mTexturesList) {
            if (texture.getState() == Texture.STATE_INITIATED) {
                GLES20.glDeleteTextures(1, texture.getTextureIDs(), 0);
            }
            texture.markForDelete();
        }
        mTexturesList.clear();
    }

    /**
     * Runs on the GL thread each frame once the target size is known. The shaders and buffers are
     * built on the first call; after that each texture is uploaded once, on the first call after
     * its bitmap has arrived (STATE_DOWNLOADED). The target size over the marker size gives the
     * factors that turn marker units into target units.
     */
    public void updateTexture(ShadersHelper shadersHelper, float surfaceWidth, float surfaceHeight) {
        if (!mIsGLPrepared) {
            initShaders(shadersHelper);
            initBuffers();
            mIsGLPrepared = true;
        }
        for (Texture texture : mTexturesList) {
            if (texture.getState() == Texture.STATE_DOWNLOADED) {
                initTexture(texture, surfaceWidth / mMarkerWidth, surfaceHeight / mMarkerHeight);
            }
        }
    }

    public void setOverlayColor(float[] rgba) {
        mOverlayColor.setData(rgba);
    }

    /**
     * Keeps the model-view in mModelViewMatrix and returns mModelViewProjection, which the next
     * call overwrites.
     */
    public float[] createMVPMatrix(Scene scene, float[] viewMatrix, float[] projectionMatrix) {
        Matrix.multiplyMM(mModelViewMatrix, 0, viewMatrix, 0, createModelMatrix(), 0);
        Matrix.multiplyMM(mModelViewProjection, 0, projectionMatrix, 0, mModelViewMatrix, 0);
        return mModelViewProjection;
    }

    /**
     * Applied to vertices in reverse: scale first, then Z, Y and X rotation, then translation.
     */
    float[] createModelMatrix() {
        float[] modelMatrix = SampleUtils.createGLIdentity();
        Matrix.translateM(modelMatrix, 0, mPosX, mPosY, mPosZ);
        Matrix.rotateM(modelMatrix, 0, mRotX, 1.0f, 0.0f, 0.0f);
        Matrix.rotateM(modelMatrix, 0, mRotY, 0.0f, 1.0f, 0.0f);
        Matrix.rotateM(modelMatrix, 0, mRotZ, 0.0f, 0.0f, 1.0f);
        Matrix.scaleM(modelMatrix, 0, mScaleX, mScaleY, mScaleZ);
        return modelMatrix;
    }

    public abstract void draw(boolean isFullscreen, float[] modelViewProjection);

    public abstract void initShaders(ShadersHelper shadersHelper);

    public abstract void initBuffers();

    /**
     * Uploads the texture and sets it to STATE_INITIATED. The factors turn marker units into
     * target units along x and y.
     */
    public abstract void initTexture(Texture texture, float arActualWidth, float arActualHeight);

    /**
     * Uploads the texture's RGBA pixels as a 2D texture and marks it ready to draw. Edges are
     * clamped and there are no mipmaps, so any size works on GLES 2.
     */
    void initTexture2D(Texture texture) {
        GLES20.glGenTextures(1, texture.getTextureIDs(), 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture.getTextureIDs()[0]);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, texture.getWidth(), texture.getHeight(),
                0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, texture.getData());
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        // state 1: texture is ready to draw
        texture.setState(Texture.STATE_INITIATED);
    }

    /**
     * A direct, native-order buffer of the values as 4-byte floats, for GL_FLOAT attributes.
     */
    protected Buffer fillBuffer(double[] array) {
        ByteBuffer buffer = ByteBuffer.allocateDirect(4 * array.length);
        buffer.order(ByteOrder.nativeOrder());
        for (double value : array) {
            buffer.putFloat((float) value);
        }
        buffer.rewind();
        return buffer;
    }

    /**
     * A direct, native-order buffer of the values as 2-byte shorts, for GL_UNSIGNED_SHORT indices.
     */
    protected Buffer fillBuffer(short[] array) {
        ByteBuffer buffer = ByteBuffer.allocateDirect(2 * array.length);
        buffer.order(ByteOrder.nativeOrder());
        for (short value : array) {
            buffer.putShort(value);
        }
        buffer.rewind();
        return buffer;
    }
}
