/*
 * Base for flat textured quads. The constructor copies a Transform into position, rotation and a
 * half-size scale. initShaders fetches and initialises the overlay shader, initBuffers turns the
 * shared quad arrays into buffers, and draw renders every ready texture onto the same quad. Both
 * init methods must run before draw, because drawTexture reads the shader handles and the vertex,
 * texture-coordinate and index buffers that they set. Each drawTexture call binds its own program
 * and attributes and releases them afterwards, so objects can be drawn one after another without
 * carrying GL state over.
 */
package com.galtelix.roar.vuforia.model.objects;

import android.opengl.GLES20;

import com.galtelix.roar.model.roar.Transform;
import com.galtelix.roar.renderers.ShadersHelper;
import com.galtelix.roar.vuforia.model.textures.Texture;

import java.nio.Buffer;

public abstract class PlainObject extends AbsObject {

    private static final String TAG = PlainObject.class.getSimpleName();

    /**
     * Unit square spanning -1 to 1 in x and y at z 0, with corners running counter-clockwise from
     * bottom-left, so a scale of half the wanted size gives that size.
     */
    static final double[] quadVerticesArray = {
            -1.0, -1.0, 0.0,
            1.0, -1.0, 0.0,
            1.0, 1.0, 0.0,
            -1.0, 1.0, 0.0};
    /**
     * One UV pair per vertex in the same order, so corner (-1,-1) samples (0,0) and corner (1,1)
     * samples (1,1).
     */
    static final double[] quadTexCoordsArray =
            {
                    0.0, 0.0,
                    1.0, 0.0,
                    1.0, 1.0,
                    0.0, 1.0};

    /**
     * Two triangles of three indices each; this is the count passed to glDrawElements.
     */
    static final int NUM_QUAD_INDEX = 6;

    final short[] quadIndicesArray =
            {
                    0, 1, 2,
                    0, 2, 3};


    Buffer quadVertices;

    Buffer quadTexCoords;
    Buffer quadIndices;


    private ShadersHelper.OverlayedShader mShaderHelper;


    public PlainObject(Transform transform, float arActualWidth, float arActualHeight) {
        super(arActualWidth, arActualHeight);
        mPosX = transform.getX();
        mPosY = transform.getY();
        mPosZ = transform.getZ();

        // The quad is two units wide, so halving the width gives the scale: a width of 0.4 becomes
        // 0.2 and the quad spans -0.2 to 0.2. Z stays 1 because the quad is flat.
        mScaleX = transform.getWidth() / 2;
        mScaleY = transform.getHeight() / 2;
        mScaleZ = 1;

        mRotX = transform.getRotX();
        mRotY = transform.getRotY();
        mRotZ = transform.getRotZ();
    }

    @Override
    public void initShaders(ShadersHelper shadersHelper) {
        mShaderHelper = (ShadersHelper.OverlayedShader) shadersHelper.getShaderHelper(ShadersHelper.OverlayedShader.class);
        mShaderHelper.init();
    }

    @Override
    public void initBuffers() {
        quadVertices =
                fillBuffer(quadVerticesArray);

        quadTexCoords =
                fillBuffer(quadTexCoordsArray);

        quadIndices =
                fillBuffer(quadIndicesArray);
    }


    @Override
    public void draw(boolean isARMode, float[] modelViewProjection) {
        // The same matrix is used for every texture, and textures not yet in STATE_INITIATED are
        // skipped until a later frame.
        for (int i = 0, size = mTexturesList.size(); i < size; i++) {
            Texture texture = mTexturesList.get(i);
            // state 1: texture is loaded and ready to draw
            if (texture.getState() == Texture.STATE_INITIATED) {
                drawTexture(texture.getTextureIDs()[0], modelViewProjection);
            }
        }
    }


    private void drawTexture(int textureID, float[] modelViewProjection) {

        GLES20.glUseProgram(mShaderHelper.mKeyframeShaderID);

        GLES20.glVertexAttribPointer(mShaderHelper.mKeyframeVertexHandle, 3,
                GLES20.GL_FLOAT, false, 0, quadVertices);
        GLES20.glVertexAttribPointer(mShaderHelper.mKeyframeTexCoordHandle, 2,
                GLES20.GL_FLOAT, false, 0, quadTexCoords);

        GLES20.glEnableVertexAttribArray(mShaderHelper.mKeyframeVertexHandle);
        GLES20.glEnableVertexAttribArray(mShaderHelper.mKeyframeTexCoordHandle);

        GLES20.glUniform4fv(mShaderHelper.mKeyframeColorHandle, 1, mOverlayColor.getData(), 0);

        // Alpha blending lets transparent texels show what lies behind. Depth writes are turned
        // off so the translucent quad does not block later draws; both settings are restored after
        // the draw.
        GLES20.glEnable(GLES20.GL_BLEND);
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        GLES20.glDepthMask(false);

        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);

        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureID);
        GLES20.glUniformMatrix4fv(mShaderHelper.mKeyframeMVPMatrixHandle, 1, false, modelViewProjection, 0);

        // Sampler unit 0 matches the GL_TEXTURE0 unit activated above.
        GLES20.glUniform1i(mShaderHelper.mKeyframeTexSampler2DHandle, 0);

        GLES20.glDrawElements(GLES20.GL_TRIANGLES, NUM_QUAD_INDEX, GLES20.GL_UNSIGNED_SHORT,
                quadIndices);

        GLES20.glDepthMask(true);
        GLES20.glDisable(GLES20.GL_BLEND);

        GLES20.glDisableVertexAttribArray(mShaderHelper.mKeyframeTexCoordHandle);
        GLES20.glDisableVertexAttribArray(mShaderHelper.mKeyframeVertexHandle);

        GLES20.glUseProgram(0);

    }
}
