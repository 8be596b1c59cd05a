package com.galtelix.roar.vuforia.model.objects;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.opengl.GLES20;

import com.galtelix.roar.model.roar.Transform;
import com.galtelix.roar.renderers.ShadersHelper;
import com.galtelix.roar.vuforia.model.textures.Texture;

import java.nio.FloatBuffer;
import java.util.List;

/**
 * A textured 3D model, drawn once its data has arrived from a downloader. Vertices spanning -1..1
 * fill the transform's width and height, times its scale.
 */
public class Model3dObject extends AbsObject {

    private static final String TAG = Model3dObject.class.getSimpleName();

    /**
     * RGBA used for faces without a material colour.
     */
    public static final float[] DEFAULT_COLOR = {1.0f, 1.0f, 1.0f, 1.0f};

    /**
     * Set from the downloader's thread, read on the GL thread.
     */
    private volatile Object3DData mModelData;

    private ShadersHelper.Textured3dObjectShader mShaderHelper;

    public Model3dObject(Transform transform, float arActualWidth, float arActualHeight) {
        super(arActualWidth, arActualHeight);
        mPosX = transform.getX();
        mPosY = transform.getY();
        mPosZ = transform.getZ();

        mScaleX = transform.getWidth() * transform.getScale() / 2;
        mScaleY = transform.getHeight() * transform.getScale() / 2;
        mScaleZ = Math.min(mScaleX, mScaleY);

        mRotX = transform.getRotX();
        mRotY = transform.getRotY();
        mRotZ = transform.getRotZ();
    }

    /**
     * Called on a downloader thread. The model's first bitmap becomes its texture; a model without
     * one gets a white pixel, so only its material colour shows. The texture is uploaded on the
     * GL thread by updateTexture.
     */
    public void fillModelData(Object3DData data) {
        mModelData = data;
        Texture texture = new Texture();
        List<Bitmap> bitmaps = data.getTextureData();
        if (bitmaps != null && !bitmaps.isEmpty()) {
            texture.loadTextureFromBitmap(bitmaps.get(0));
        } else {
            texture.loadTextureFromIntBuffer(new int[]{Color.WHITE}, 1, 1);
        }
        addTextureToList(texture);
    }

    @Override
    public void initShaders(ShadersHelper shadersHelper) {
        mShaderHelper = (ShadersHelper.Textured3dObjectShader) shadersHelper.getShaderHelper(ShadersHelper.Textured3dObjectShader.class);
        mShaderHelper.init();
    }

    @Override
    public void initBuffers() {
        // The vertex and texture coordinate arrays come ready-made with the model data.
    }

    /**
     * Position and size go from marker units to target units here, as in the plain objects; the
     * model has one texture, so this happens once.
     */
    @Override
    public void initTexture(Texture texture, float arActualWidth, float arActualHeight) {
        mPosX *= arActualWidth;
        mPosY *= arActualHeight;

        mScaleX *= arActualWidth;
        mScaleY *= arActualHeight;
        mScaleZ *= arActualWidth;

        initTexture2D(texture);
    }

    @Override
    public void draw(boolean isFullscreen, float[] modelViewProjection) {
        final Object3DData data = mModelData;
        if (data == null || mTexturesList.isEmpty()) {
            return;
        }
        final Texture texture = mTexturesList.get(0);
        if (texture.getState() != Texture.STATE_INITIATED) {
            return;
        }

        GLES20.glUseProgram(mShaderHelper.mKeyframeShaderID);

        // The downloader leaves the buffers positioned at their end.
        FloatBuffer vertices = data.getVertexArrayBuffer();
        vertices.position(0);
        GLES20.glVertexAttribPointer(mShaderHelper.mKeyframeVertexHandle, 3,
                GLES20.GL_FLOAT, false, 0, vertices);
        GLES20.glEnableVertexAttribArray(mShaderHelper.mKeyframeVertexHandle);

        // A model without texture coordinates samples the texture at one point.
        FloatBuffer texCoords = data.getTextureCoordsArrayBuffer();
        if (texCoords != null) {
            texCoords.position(0);
            GLES20.glVertexAttribPointer(mShaderHelper.mKeyframeTexCoordHandle, 2,
                    GLES20.GL_FLOAT, false, 0, texCoords);
            GLES20.glEnableVertexAttribArray(mShaderHelper.mKeyframeTexCoordHandle);
        }

        // The material colour tints the texture, and the overlay colour fades the whole model.
        final float[] color = data.getColor();
        final float[] overlay = mOverlayColor.getData();
        GLES20.glUniform4f(mShaderHelper.mColorVKeyHandle, color[0] * overlay[0], color[1] * overlay[1],
                color[2] * overlay[2], color[3] * overlay[3]);

        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture.getTextureIDs()[0]);
        GLES20.glUniformMatrix4fv(mShaderHelper.mKeyframeMVPMatrixHandle, 1, false, modelViewProjection, 0);
        GLES20.glUniform1i(mShaderHelper.mKeyframeTexSampler2DHandle, 0);

        // Three floats per corner, three corners per triangle.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, vertices.capacity() / 3);

        GLES20.glDisableVertexAttribArray(mShaderHelper.mKeyframeTexCoordHandle);
        GLES20.glDisableVertexAttribArray(mShaderHelper.mKeyframeVertexHandle);

        GLES20.glUseProgram(0);
    }
}
