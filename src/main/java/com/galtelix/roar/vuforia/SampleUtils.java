package com.galtelix.roar.vuforia;

import android.opengl.GLES20;
import android.opengl.Matrix;
import android.util.Log;

/**
 * GL helpers for the renderer and the scene objects. Every method except createGLIdentity makes
 * GL calls, so it must run on the thread that owns the GL context.
 */
public class SampleUtils {

    private static final String TAG = SampleUtils.class.getSimpleName();

    /**
     * A new 4x4 identity matrix in column-major order.
     */
    public static float[] createGLIdentity() {
        float[] identity = new float[16];
        Matrix.setIdentityM(identity, 0);
        return identity;
    }

    /**
     * Logs every pending GL error, tagged with the operation that preceded it.
     */
    public static void checkGLError(String op) {
        for (int error = GLES20.glGetError(); error != GLES20.GL_NO_ERROR; error = GLES20.glGetError()) {
            Log.e(TAG, "After operation " + op + " got glError 0x" + Integer.toHexString(error));
        }
    }

    /**
     * Compiles both stages and links them. Returns the program id, or 0 if a stage fails to
     * compile or the program fails to link; the GL log says why.
     */
    public static int createProgramFromShaderSrc(String vertexShaderSrc, String fragmentShaderSrc) {
        int vertexShader = initShader(GLES20.GL_VERTEX_SHADER, vertexShaderSrc);
        int fragmentShader = initShader(GLES20.GL_FRAGMENT_SHADER, fragmentShaderSrc);
        if (vertexShader == 0 || fragmentShader == 0) {
            return 0;
        }

        int program = GLES20.glCreateProgram();
        if (program != 0) {
            GLES20.glAttachShader(program, vertexShader);
            checkGLError("glAttachShader");
            GLES20.glAttachShader(program, fragmentShader);
            checkGLError("glAttachShader");

            GLES20.glLinkProgram(program);
            int[] linkStatus = new int[1];
            GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, linkStatus, 0);
            if (linkStatus[0] != GLES20.GL_TRUE) {
                Log.e(TAG, "Could NOT link program: " + GLES20.glGetProgramInfoLog(program));
                GLES20.glDeleteProgram(program);
                program = 0;
            }
        }
        // The linked program keeps what it needs, so the shader objects can go.
        GLES20.glDeleteShader(vertexShader);
        GLES20.glDeleteShader(fragmentShader);
        return program;
    }

    private static int initShader(int shaderType, String source) {
        int shader = GLES20.glCreateShader(shaderType);
        if (shader != 0) {
            GLES20.glShaderSource(shader, source);
            GLES20.glCompileShader(shader);

            int[] compiled = new int[1];
            GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compiled, 0);
            if (compiled[0] == 0) {
                Log.e(TAG, "Could NOT compile shader " + shaderType + ": "
                        + GLES20.glGetShaderInfoLog(shader));
                GLES20.glDeleteShader(shader);
                shader = 0;
            }
        }
        return shader;
    }
}
