// Stand-in for Media for Mobile's (org.m4m) FrameBuffer: an offscreen GL frame buffer whose colour goes
// to a texture (with a depth buffer, so 3D scenes render into it as on screen). Nothing is made until
// setResolution, which runs on the GL thread; bind() draws into it, unbind() back to the screen.
package org.m4m.android.graphics;

import android.opengl.GLES20;

import org.m4m.domain.Resolution;

public class FrameBuffer {

    private final EglUtil mEglUtil;
    private int mFrameBufferId;
    private int mDepthBufferId;
    private int mTextureId;
    private int mWidth;
    private int mHeight;

    public FrameBuffer(EglUtil eglUtil) {
        mEglUtil = eglUtil;
    }

    /**
     * Makes the frame buffer at this size, replacing the one made before.
     */
    public void setResolution(Resolution resolution) {
        release();
        mWidth = resolution.width();
        mHeight = resolution.height();
        mTextureId = mEglUtil.createTexture(mWidth, mHeight);

        int[] ids = new int[1];
        GLES20.glGenRenderbuffers(1, ids, 0);
        mDepthBufferId = ids[0];
        GLES20.glBindRenderbuffer(GLES20.GL_RENDERBUFFER, mDepthBufferId);
        GLES20.glRenderbufferStorage(GLES20.GL_RENDERBUFFER, GLES20.GL_DEPTH_COMPONENT16, mWidth, mHeight);
        GLES20.glBindRenderbuffer(GLES20.GL_RENDERBUFFER, 0);

        GLES20.glGenFramebuffers(1, ids, 0);
        mFrameBufferId = ids[0];
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mFrameBufferId);
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
                GLES20.GL_TEXTURE_2D, mTextureId, 0);
        GLES20.glFramebufferRenderbuffer(GLES20.GL_FRAMEBUFFER, GLES20.GL_DEPTH_ATTACHMENT,
                GLES20.GL_RENDERBUFFER, mDepthBufferId);
        int status = GLES20.glCheckFramebufferStatus(GLES20.GL_FRAMEBUFFER);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        if (status != GLES20.GL_FRAMEBUFFER_COMPLETE) {
            throw new RuntimeException("Frame buffer incomplete: 0x" + Integer.toHexString(status));
        }
    }

    public void bind() {
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mFrameBufferId);
        GLES20.glViewport(0, 0, mWidth, mHeight);
    }

    public void unbind() {
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
    }

    public int getTextureId() {
        return mTextureId;
    }

    private void release() {
        if (mFrameBufferId != 0) {
            GLES20.glDeleteFramebuffers(1, new int[]{mFrameBufferId}, 0);
            GLES20.glDeleteRenderbuffers(1, new int[]{mDepthBufferId}, 0);
            GLES20.glDeleteTextures(1, new int[]{mTextureId}, 0);
            mFrameBufferId = 0;
        }
    }
}
