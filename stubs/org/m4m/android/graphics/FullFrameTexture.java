// Stand-in for Media for Mobile's (org.m4m) FullFrameTexture: draws a 2D texture over the whole
// viewport as a textured quad with a plain shader. Made, used and released on the GL thread.
package org.m4m.android.graphics;

import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class FullFrameTexture {

    private static final String VERTEX_SHADER =
            "attribute vec4 aPosition;\n"
            + "attribute vec2 aTexCoord;\n"
            + "varying vec2 vTexCoord;\n"
            + "void main() {\n"
            + "    gl_Position = aPosition;\n"
            + "    vTexCoord = aTexCoord;\n"
            + "}\n";
    private static final String FRAGMENT_SHADER =
            "precision mediump float;\n"
            + "uniform sampler2D uTexture;\n"
            + "varying vec2 vTexCoord;\n"
            + "void main() {\n"
            + "    gl_FragColor = texture2D(uTexture, vTexCoord);\n"
            + "}\n";
    /**
     * A triangle strip over the viewport: x, y, then u, v for each corner.
     */
    private static final float[] QUAD = {
            -1f, -1f, 0f, 0f,
            1f, -1f, 1f, 0f,
            -1f, 1f, 0f, 1f,
            1f, 1f, 1f, 1f,
    };
    private static final int STRIDE = 4 * 4;

    private final FloatBuffer mQuad;
    private final int mProgram;
    private final int mPositionHandle;
    private final int mTexCoordHandle;
    private final int mTextureHandle;

    public FullFrameTexture() {
        mQuad = ByteBuffer.allocateDirect(QUAD.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        mQuad.put(QUAD);
        mProgram = EglUtil.getInstance().createProgram(VERTEX_SHADER, FRAGMENT_SHADER);
        mPositionHandle = GLES20.glGetAttribLocation(mProgram, "aPosition");
        mTexCoordHandle = GLES20.glGetAttribLocation(mProgram, "aTexCoord");
        mTextureHandle = GLES20.glGetUniformLocation(mProgram, "uTexture");
    }

    /**
     * Draws the texture over the current viewport. Depth test and blending are off while it draws, and
     * put back as they were.
     */
    public void draw(int textureId) {
        boolean depthTest = GLES20.glIsEnabled(GLES20.GL_DEPTH_TEST);
        boolean blend = GLES20.glIsEnabled(GLES20.GL_BLEND);
        GLES20.glDisable(GLES20.GL_DEPTH_TEST);
        GLES20.glDisable(GLES20.GL_BLEND);

        GLES20.glUseProgram(mProgram);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        GLES20.glUniform1i(mTextureHandle, 0);
        mQuad.position(0);
        GLES20.glVertexAttribPointer(mPositionHandle, 2, GLES20.GL_FLOAT, false, STRIDE, mQuad);
        GLES20.glEnableVertexAttribArray(mPositionHandle);
        mQuad.position(2);
        GLES20.glVertexAttribPointer(mTexCoordHandle, 2, GLES20.GL_FLOAT, false, STRIDE, mQuad);
        GLES20.glEnableVertexAttribArray(mTexCoordHandle);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(mPositionHandle);
        GLES20.glDisableVertexAttribArray(mTexCoordHandle);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        GLES20.glUseProgram(0);

        if (depthTest) {
            GLES20.glEnable(GLES20.GL_DEPTH_TEST);
        }
        if (blend) {
            GLES20.glEnable(GLES20.GL_BLEND);
        }
    }

    public void release() {
        GLES20.glDeleteProgram(mProgram);
    }
}
