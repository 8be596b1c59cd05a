/*
 * Draws video frames from an external OES texture onto a quad, with an optional Fx that selects
 * chroma or luma keying. The constructor reads the Fx and any chroma key colour. initShaders picks
 * the matching shader and its extra handle, and initBuffers picks the texture-coordinate layout.
 * initTexture creates the texture, converts position and scale by the AR size, and hands the
 * texture ID to the listener. createMVPMatrix and draw then render the first texture in the list
 * each frame. cleanAllTextures tells the listener to deinit before the parent frees the textures.
 * The Fx type string is checked in each of these steps, so a new effect has to be added to every
 * switch.
 */
package com.galtelix.roar.vuforia.model.objects;

import android.graphics.Color;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.Matrix;

import com.galtelix.roar.model.roar.Fx;
import com.galtelix.roar.model.roar.Transform;
import com.galtelix.roar.renderers.ShadersHelper;
import com.galtelix.roar.vuforia.SampleUtils;
import com.galtelix.roar.vuforia.model.Scene;
import com.galtelix.roar.vuforia.model.textures.Texture;

import java.nio.Buffer;
import java.util.Arrays;

public class VideoPlainObject extends ClickablePlainObject {

    private static final String TAG = VideoPlainObject.class.getSimpleName();

    public static final int DEF_CHROMA_KEY_COLOR = Color.WHITE;


    private final Fx mFx;
    private int mChromaKeyColor;


    private int videoChromaKeyHandle = 0;
    private int videoTextCoordAlphaKeyHandle = 0;
    private OnVideoObjectListener mOnVideoObjectListener;
    private ShadersHelper.VideoShader mVideoShader;


    // Keep track of chroma key for video

    private final float[] videoChromaKey =
            {
                    0.0f, 0.0f, 0.0f, 1.0f
            };


    /**
     * After the 180-degree Y rotation in createMVPMatrix, vertex (1,1) lands at x=-1. Texture
     * coordinate (0,0) therefore sits at the top-left corner and (1,1) at the bottom-right.
     */
    private final double[] quadVideoVerticesArray =
            {
                    1.0, 1.0, 0.0,
                    -1.0, 1.0, 0.0,
                    -1.0, -1.0, 0.0,
                    1.0, -1.0, 0.0};


    private final double[] quadTexVideoCoordsArray =
            {
                    0.0, 0.0,
                    1.0, 0.0,
                    1.0, 1.0,
                    0.0, 1.0};
    /**
     * LUMA_KEY reads colour from the left half of each frame (u 0 to 0.5).
     */
    private final double[] quadTexVideoCoordsNonALphaArray =
            {
                    0.0, 0.0,
                    0.5, 0.0,
                    0.5, 1.0,
                    0.0, 1.0};
    /**
     * The matching right half (u 0.5 to 1) is bound to the shader's alpha-coordinate attribute.
     */
    private final double[] quadTexVideoCoordsAlphaArray =
            {
                    0.5, 0.0,
                    1.0, 0.0,
                    1.0, 1.0,
                    0.5, 1.0};


    private Buffer quadVideoVertices;
    private Buffer quadVideoTexCoords;
    private Buffer quadVideoTextAlphaCoords;

    public VideoPlainObject(Transform transform, float arActualWidth, float arActualHeight) {
        this(transform, arActualWidth, arActualHeight, null);
    }

    public VideoPlainObject(Transform transform, float arActualWidth, float arActualHeight, Fx fx) {
        super(transform, arActualWidth, arActualHeight);

        mFx = fx;
        mChromaKeyColor = DEF_CHROMA_KEY_COLOR;

        if (mFx != null) {
            switch (mFx.getType()) {
                case "CHROMA_KEY": {
                    // The parameter must parse as a signed decimal int, so an ARGB colour with
                    // full alpha appears negative. For example, -1 is Color.WHITE and yields
                    // 1,1,1,1 below. Text that does not parse throws NumberFormatException.
                    mChromaKeyColor = Integer.parseInt(mFx.getParams().get("chromakey"));
                    // We split the chroma key color in its separate parts
                    videoChromaKey[0] = extractColorChannelValue(Color.red(mChromaKeyColor));
                    videoChromaKey[1] = extractColorChannelValue(Color.green(mChromaKeyColor));
                    videoChromaKey[2] = extractColorChannelValue(Color.blue(mChromaKeyColor));
                    videoChromaKey[3] = extractColorChannelValue(Color.alpha(mChromaKeyColor));


                    break;
                }
            }
        }
        // A zero depth defaults to -1, which initTexture later halves to -0.5.
        if (mPosZ == 0.0) mPosZ = -1f;

    }

    @Override
    public void initShaders(ShadersHelper shadersHelper) {
        // CHROMA_KEY and LUMA_KEY get their keying shaders; any other type plays without an effect.
        if (mFx != null) {
            switch (mFx.getType()) {
                case "CHROMA_KEY": {
                    mVideoShader = (ShadersHelper.VideoShader) shadersHelper.getShaderHelper(ShadersHelper.ChromaKeyVideoShader.class);
                    break;
                }
                case "LUMA_KEY": {
                    mVideoShader = (ShadersHelper.VideoShader) shadersHelper.getShaderHelper(ShadersHelper.LumaKeyVideoShader.class);
                    break;
                }
                default: {
                    mVideoShader = (ShadersHelper.VideoShader) shadersHelper.getShaderHelper(ShadersHelper.VideoShader.class);
                }
            }
        } else {
            mVideoShader = (ShadersHelper.VideoShader) shadersHelper.getShaderHelper(ShadersHelper.VideoShader.class);
        }

        // The extra handles below are read only after init() has run on the chosen shader.
        mVideoShader.init();

        if (mFx != null) {
            switch (mFx.getType()) {
                case "CHROMA_KEY": {
                    videoChromaKeyHandle = ((ShadersHelper.ChromaKeyVideoShader) mVideoShader).mVideoChromaKeyHandle;
                    break;
                }
                case "LUMA_KEY": {
                    videoTextCoordAlphaKeyHandle = ((ShadersHelper.LumaKeyVideoShader) mVideoShader).mVideoPlaybackTexAlphaCoordHandle;
                    break;
                }
            }
        }

    }

    @Override
    public void initBuffers() {
        if (mFx != null) {
            switch (mFx.getType()) {
                case "LUMA_KEY": {
                    // LUMA_KEY needs two coordinate sets over the same vertices: one for the
                    // colour half and one for the alpha half.
                    quadVideoTexCoords = fillBuffer(quadTexVideoCoordsNonALphaArray);
                    quadVideoTextAlphaCoords = fillBuffer(quadTexVideoCoordsAlphaArray);

                    break;
                }
                default: {
                    quadVideoTexCoords = fillBuffer(quadTexVideoCoordsArray);
                }
            }
        } else
            quadVideoTexCoords = fillBuffer(quadTexVideoCoordsArray);

        quadVideoVertices = fillBuffer(quadVideoVerticesArray);
        // The inherited index array is reused, so the same six indices draw this quad.
        quadIndices = fillBuffer(quadIndicesArray);
    }


    @Override
    public void initTexture(Texture texture, float arActualWidth, float arActualHeight) {
        // Create the video texture and pass its id to the listener
        GLES20.glGenTextures(1, texture.getTextureIDs(), 0);
        // Video frames go to GL_TEXTURE_EXTERNAL_OES rather than GL_TEXTURE_2D, with linear min
        // and mag filtering and no mipmaps.
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, texture.getTextureIDs()[0]);
        GLES20.glTexParameterf(
                GLES11Ext.GL_TEXTURE_EXTERNAL_OES,
                GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(
                GLES11Ext.GL_TEXTURE_EXTERNAL_OES,
                GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);

        // Position and half-size are multiplied in place by the AR width and height: mScaleX 0.5
        // with a width of 2 gives 1. Z is halved.
        mPosX *= arActualWidth;
        mPosY *= arActualHeight;

        mPosZ /= 2;

        mScaleX *= arActualWidth;
        mScaleY *= arActualHeight;

        // The listener gets the new texture ID before the state is set, so it can attach its video
        // source.
        if (mOnVideoObjectListener != null)
            mOnVideoObjectListener.textureInitiated(texture.getTextureIDs()[0]);

        // state 1: texture is ready to draw
        texture.setState(Texture.STATE_INITIATED);
    }


    public void setOnVideoObjectListener(OnVideoObjectListener listener) {
        mOnVideoObjectListener = listener;
    }


    // The video quad needs to be matrix multiplied (instead of a simple translation)
    // to allow for rotation, scaling and translation

    @Override
    public float[] createMVPMatrix(Scene scene, float[] viewMatrix, float[] projectionMatrix) {
        // Matrix calls post-multiply, so vertices are scaled first, then flipped 180 degrees about
        // Y, rotated about Z, Y and X, and finally translated.
        float[] modelMatrix = SampleUtils.createGLIdentity();
        Matrix.translateM(modelMatrix, 0, mPosX, mPosY, mPosZ);
        Matrix.rotateM(modelMatrix, 0, mRotX, 1.0f, 0.0f, 0.0f);
        Matrix.rotateM(modelMatrix, 0, mRotY, 0.0f, 1.0f, 0.0f);
        Matrix.rotateM(modelMatrix, 0, mRotZ, 0.0f, 0.0f, 1.0f);
        Matrix.rotateM(modelMatrix, 0, 180, 0.0f, 1.0f, 0.0f);
        Matrix.scaleM(modelMatrix, 0, mScaleX, mScaleY, mScaleZ);
        Matrix.multiplyMM(mModelViewMatrix, 0, viewMatrix, 0, modelMatrix, 0);
        Arrays.fill(mModelViewProjection, 0);
        Matrix.multiplyMM(mModelViewProjection, 0, projectionMatrix,
                0, mModelViewMatrix, 0);
        // The returned array is the shared mModelViewProjection field, which the next call
        // overwrites.
        return mModelViewProjection;
    }


    @Override
    public void draw(boolean isARMode, float[] modelViewProjection) {

        // A null matrix returns before any GL state is touched.
        if (modelViewProjection == null)
            return;

        GLES20.glUseProgram(mVideoShader.mVideoPlaybackShaderID);

        GLES20.glVertexAttribPointer(mVideoShader.mVideoPlaybackVertexHandle, 3,
                GLES20.GL_FLOAT, false, 0, quadVideoVertices);
        GLES20.glVertexAttribPointer(mVideoShader.mVideoPlaybackTexCoordHandle, 2,
                GLES20.GL_FLOAT, false, 0, quadVideoTexCoords);

        if (mFx != null) {
            switch (mFx.getType()) {
                // The alpha coordinates are attached only for LUMA_KEY; the handle was set to the
                // luma shader's attribute in initShaders.
                case "LUMA_KEY": {
                    GLES20.glVertexAttribPointer(videoTextCoordAlphaKeyHandle, 2,
                            GLES20.GL_FLOAT, false, 0, quadVideoTextAlphaCoords);
                    break;
                }
            }
        }
        GLES20.glEnableVertexAttribArray(mVideoShader.mVideoPlaybackVertexHandle);
        GLES20.glEnableVertexAttribArray(mVideoShader.mVideoPlaybackTexCoordHandle);
        GLES20.glEnableVertexAttribArray(videoTextCoordAlphaKeyHandle);

        GLES20.glUniform4fv(mVideoShader.mVideoPlaybackColorHandle, 1, mOverlayColor.getData(), 0);

        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);

        Texture texture = null;
        // Only the first texture is drawn. With an empty list, attributes are still set up and
        // torn down but nothing is drawn.
        if (!mTexturesList.isEmpty())
            texture = mTexturesList.get(0);

        if (texture != null) {
            GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES,
                    texture.getTextureIDs()[0]);
            GLES20.glUniformMatrix4fv(mVideoShader.mVideoPlaybackMVPMatrixHandle, 1, false,
                    modelViewProjection,
                    0);
            // Sampler unit 0 matches the GL_TEXTURE0 unit activated above.
            GLES20.glUniform1i(mVideoShader.mVideoPlaybackTexSamplerOESHandle, 0);

            if (mFx != null) {
                switch (mFx.getType()) {
                    case "CHROMA_KEY": {
                        // The key colour is sent on every draw, after the program has been bound.
                        GLES20.glUniform4f(videoChromaKeyHandle, videoChromaKey[0], videoChromaKey[1],
                                videoChromaKey[2], videoChromaKey[3]);
                        break;
                    }

                }
            }
            GLES20.glDrawElements(GLES20.GL_TRIANGLES, NUM_QUAD_INDEX,
                    GLES20.GL_UNSIGNED_SHORT, quadIndices);
        }

        GLES20.glDisableVertexAttribArray(videoTextCoordAlphaKeyHandle);
        GLES20.glDisableVertexAttribArray(mVideoShader.mVideoPlaybackTexCoordHandle);
        GLES20.glDisableVertexAttribArray(mVideoShader.mVideoPlaybackVertexHandle);

        GLES20.glUseProgram(0);
    }

    @Override
    public synchronized void cleanAllTextures() {
        // The listener is told first, while the textures still exist, and then the parent cleans
        // them up.
        if (mOnVideoObjectListener != null) {
            mOnVideoObjectListener.deinit();
        }
        super.cleanAllTextures();
    }

    /**
     * Turns a 0..255 channel into 0..1: 51 gives 0.2 and 255 gives 1.
     */
    private float extractColorChannelValue(float value) {
        return value != 0 ? value / 255.0f : 0;
    }

    /**
     * Callbacks to the video source: textureInitiated receives the OES texture ID from
     * initTexture, and deinit is called from cleanAllTextures.
     */
    public interface OnVideoObjectListener {
        void textureInitiated(int textureID);

        void deinit();
    }
}
