/*
 * Keeps one GLSL program wrapper per shader class and supplies the shader sources those wrappers
 * compile. A caller asks getShaderHelper for a class and gets back an instance that is built on
 * first use and cached after that. The caller then calls init while a GL context is current. Init
 * compiles the program and looks up its attribute and uniform locations, which the caller reads
 * from public fields when drawing. Subclasses change only the source methods and add lookups after
 * super.init, so the base init compiles the subclass's sources. clean deletes every cached program
 * and empties the cache, so later requests build new wrappers.
 */
package com.galtelix.roar.renderers;

import android.opengl.GLES20;
import android.os.Build;
import android.util.Log;

import com.galtelix.roar.vuforia.SampleUtils;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class ShadersHelper {
    private static final String TAG = "ShadersHelper";

    /**
     * Keyed by the requested class, so each class gets at most one wrapper, and a subclass is a
     * separate key from its parent.
     */
    private final Map<Class, ShaderHelper> mHelpersMap = new HashMap<>();

    /**
     * Builds the wrapper through its public no-argument constructor on the first request and
     * returns the cached one afterwards. It never calls init, so the handle fields stay 0 until
     * the caller does. If construction throws, the error is logged, nothing is stored and null is
     * returned, and the next call tries again.
     */
    public ShaderHelper getShaderHelper(Class<? extends ShaderHelper> shader) {
        if (!mHelpersMap.containsKey(shader)) {
            ShaderHelper shaderHelper = null;
            try {
                // The nested classes here are public static with no declared constructor, so each
                // has the public default constructor that getConstructor() needs.
                shaderHelper = shader.getConstructor().newInstance();
            } catch (Exception ex) {
                Log.e(TAG, null, ex);
            }

            // Only a built instance is stored; a null entry would make containsKey report the
            // class as cached and block every later retry.
            if (shaderHelper != null) {
                mHelpersMap.put(shader, shaderHelper);
            }
        }

        return mHelpersMap.get(shader);
    }

    /**
     * Calls deleteProgram on every cached wrapper, then empties the map. A second call finds
     * nothing and does no GL work. Because it issues GLES20 calls, it needs the thread that owns
     * the context.
     */
    public void clean() {
        for (Class type : mHelpersMap.keySet()) {
            mHelpersMap.get(type).deleteProgram();
        }

        // Clearing after deletion drops wrappers that now hold deleted program names, so they are
        // never handed out again.
        mHelpersMap.clear();
    }

    /**
     * Contract the cache relies on: init creates the program and fills the handles,
     * getShaderProgramId exposes the program for drawing, and deleteProgram frees it.
     */
    public interface ShaderHelper {
        void init();

        int getShaderProgramId();

        void deleteProgram();
    }

    /**
     * Textured quad program: positions are multiplied by the model-view-projection uniform, and
     * each fragment takes its color from texSampler2D. The vertex source is fixed inside init, so
     * subclasses can replace only the fragment source.
     */
    public static class SimpleShader implements ShaderHelper {
        /**
         * Program name returned by createProgramFromShaderSrc. It stays 0 until init runs, and it
         * is the value deleteProgram hands to glDeleteProgram.
         */
        public int mKeyframeShaderID = 0;
        /**
         * These locations are resolved by name against the linked program. GLES returns -1 for a
         * name the linked program does not use.
         */
        public int mKeyframeVertexHandle = 0;
        public int mKeyframeTexCoordHandle = 0;
        public int mKeyframeMVPMatrixHandle = 0;
        public int mKeyframeTexSampler2DHandle = 0;


        public void init() {
            // getFragmentShader is overridable, so a subclass's fragment source is linked here
            // with this shared vertex source.
            mKeyframeShaderID = SampleUtils.createProgramFromShaderSrc(
                " \n" + "attribute vec4 vertexPosition; \n" + "attribute vec2 vertexTexCoord; \n"
                    + "varying vec2 texCoord; \n" + "uniform mat4 modelViewProjectionMatrix; \n" + "\n"
                    + "void main() \n" + "{ \n" + "   gl_Position = modelViewProjectionMatrix * vertexPosition; \n"
                    + "   texCoord = vertexTexCoord; \n" + "} \n",
                getFragmentShader());
            // The lookups must follow program creation because locations belong to the linked
            // program.
            mKeyframeVertexHandle = GLES20.glGetAttribLocation(mKeyframeShaderID,
                "vertexPosition");
            mKeyframeTexCoordHandle = GLES20.glGetAttribLocation(mKeyframeShaderID,
                "vertexTexCoord");
            mKeyframeMVPMatrixHandle = GLES20.glGetUniformLocation(mKeyframeShaderID,
                "modelViewProjectionMatrix");
            mKeyframeTexSampler2DHandle = GLES20.glGetUniformLocation(mKeyframeShaderID,
                "texSampler2D");
        }

        public int getShaderProgramId() {
            return mKeyframeShaderID;
        }

        public void deleteProgram() {
            GLES20.glDeleteProgram(mKeyframeShaderID);
        }

        /**
         * A fragment shader in GLSL ES has no default float precision, so mediump is declared
         * before any float varying is used.
         */
        protected String getFragmentShader() {
            return " \n\n" + "precision mediump float; \n" + "varying vec2 texCoord; \n"
                + "uniform sampler2D texSampler2D; \n" + " \n" + "void main() \n" + "{ \n"
                + "   gl_FragColor = texture2D(texSampler2D, texCoord); \n" + "} \n";
        }
    }

    /**
     * Same quad program, with each sampled texel multiplied component-wise by keyColor. For
     * example, keyColor (1,1,1,0.5) leaves the color and halves the alpha.
     */
    public static class OverlayedShader extends SimpleShader {
        public int mKeyframeColorHandle = 0;


        public void init() {
            super.init();

            // Must come after super.init, because that is where mKeyframeShaderID is assigned.
            mKeyframeColorHandle = GLES20.glGetUniformLocation(mKeyframeShaderID, "keyColor");
        }

        @Override
        protected String getFragmentShader() {
            return " \n\n" + "precision mediump float; \n" + "varying vec2 texCoord; \n"
                + "uniform sampler2D texSampler2D; \n" + "uniform vec4 keyColor; \n" + " \n"
                + "void main() \n" + "{ \n" + "   gl_FragColor = keyColor * texture2D(texSampler2D, texCoord); \n"
                + "} \n";
        }
    }

    /**
     * Draws from an external OES texture rather than a sampler2D. Both the vertex and fragment
     * sources come from overridable methods, so subclasses can add attributes as well as change
     * the fragment stage.
     */
    public static class VideoShader implements ShaderHelper {

        public int mVideoPlaybackShaderID = 0;
        public int mVideoPlaybackVertexHandle = 0;
        public int mVideoPlaybackTexCoordHandle = 0;
        public int mVideoPlaybackMVPMatrixHandle = 0;
        public int mVideoPlaybackTexSamplerOESHandle = 0;
        /**
         * Location of keyColor, the multiplier applied to every video fragment by this class and
         * both subclasses.
         */
        public int mVideoPlaybackColorHandle = 0;

        public void init() {
            mVideoPlaybackShaderID = SampleUtils.createProgramFromShaderSrc(
                getVertexShader(),
                getFragmentShader());
            mVideoPlaybackVertexHandle = GLES20.glGetAttribLocation(
                mVideoPlaybackShaderID, "vertexPosition");
            mVideoPlaybackTexCoordHandle = GLES20.glGetAttribLocation(
                mVideoPlaybackShaderID, "vertexTexCoord");
            mVideoPlaybackMVPMatrixHandle = GLES20.glGetUniformLocation(
                mVideoPlaybackShaderID, "modelViewProjectionMatrix");
            mVideoPlaybackTexSamplerOESHandle = GLES20
                .glGetUniformLocation(mVideoPlaybackShaderID,
                    "texSamplerOES");
            mVideoPlaybackColorHandle = GLES20.glGetUniformLocation(
                mVideoPlaybackShaderID, "keyColor");
        }

        public int getShaderProgramId() {
            return mVideoPlaybackShaderID;
        }

        public void deleteProgram() {
            GLES20.glDeleteProgram(mVideoPlaybackShaderID);
        }

        /**
         * The extension directive has to appear before samplerExternalOES is used, or that sampler
         * type is undefined and compilation fails.
         */
        protected String getFragmentShader() {
            return " \n" + "#extension GL_OES_EGL_image_external : require \n" + "precision mediump float; \n"
                + "varying vec2 texCoord; \n" + "uniform vec4 keyColor; \n"
                + "uniform samplerExternalOES texSamplerOES; \n" + " \n" + "void main() \n" + "{ \n"
                + " gl_FragColor = keyColor * texture2D(texSamplerOES, texCoord); \n" + "} \n";
        }

        protected String getVertexShader() {
            return " \n" + "attribute vec4 vertexPosition; \n" + "attribute vec2 vertexTexCoord; \n"
                + "varying vec2 texCoord; \n" + "uniform mat4 modelViewProjectionMatrix; \n" + "\n"
                + "void main() \n" + "{ \n" + "   gl_Position = modelViewProjectionMatrix * vertexPosition; \n"
                + "   texCoord = vertexTexCoord; \n" + "} \n";
        }
    }

    /**
     * Takes color and alpha from two positions in the same video frame. RGB comes from texCoord
     * and alpha from the red channel at texCoordAlpha, so a grayscale mask stored elsewhere in the
     * frame controls transparency.
     */
    public static class LumaKeyVideoShader extends VideoShader {

        public int mVideoPlaybackTexAlphaCoordHandle = 0;


        public void init() {
            super.init();
            // This extra attribute must be fed per vertex alongside vertexTexCoord. The lookup
            // happens after super.init has compiled this class's vertex source.
            mVideoPlaybackTexAlphaCoordHandle = GLES20.glGetAttribLocation(
                mVideoPlaybackShaderID, "vertexTexCoordAlpha");
        }

        /**
         * A red value of 0 in the mask gives alpha 0, and 1 gives full opacity before keyColor is
         * applied.
         */
        protected String getFragmentShader() {
            return " \n" + "#extension GL_OES_EGL_image_external : require \n" + "precision mediump float; \n"
                + "varying vec2 texCoord; \n" + "varying vec2 texCoordAlpha; \n" + "uniform vec4 keyColor; \n"
                + "uniform samplerExternalOES texSamplerOES; \n" + " \n" + "void main() \n" + "{ \n"
                + " vec4 alphaColor  = texture2D(texSamplerOES, texCoordAlpha); \n"
                + " gl_FragColor = keyColor * vec4(texture2D(texSamplerOES, texCoord).rgb,alphaColor.r); \n" + "} \n";
        }

        protected String getVertexShader() {
            return " \n" + "attribute vec4 vertexPosition; \n" + "attribute vec2 vertexTexCoord; \n"
                + "attribute vec2 vertexTexCoordAlpha; \n" + "varying vec2 texCoord; \n" + "varying vec2 texCoordAlpha; \n"
                + "uniform mat4 modelViewProjectionMatrix; \n" + "\n" + "void main() \n" + "{ \n"
                + "   gl_Position = modelViewProjectionMatrix * vertexPosition; \n" + "   texCoord = vertexTexCoord; \n"
                + "   texCoordAlpha = vertexTexCoordAlpha; \n" + "} \n";
        }
    }

    /**
     * Removes pixels whose chroma is near chromaKeyColor by measuring the Cr/Cb distance. Below
     * 0.4, smoothstep yields 0 and the fragment is discarded. Above 0.5 it yields 1 and the pixel
     * is kept whole. A distance of 0.45 yields 0.5, which halves both RGB and alpha.
     */
    public static class ChromaKeyVideoShader extends VideoShader {
        public int mVideoChromaKeyHandle = 0;

        public void init() {
            super.init();
            // chromaKeyColor is the color to remove and is set separately from keyColor, which
            // still multiplies the final output.
            mVideoChromaKeyHandle = GLES20.glGetUniformLocation(
                mVideoPlaybackShaderID, "chromaKeyColor");
        }

        protected String getFragmentShader() {
            return " \n" + "#extension GL_OES_EGL_image_external : require \n" + "precision mediump float; \n"
                + "varying vec2 texCoord; \n" + "uniform vec4 chromaKeyColor; \n" + "uniform vec4 keyColor; \n"
                + "uniform samplerExternalOES texSamplerOES; \n" + " \n" + "void main() \n" + "{ \n"
                // sample the color at this point
                + "  vec4 tex = texture2D(texSamplerOES, texCoord); \n"
                // Convert to YCrCb such that we can compute
                // the chroma 'distance' to the keycolor
                + "  float maskY = 0.2989 * chromaKeyColor.r + 0.5866 * chromaKeyColor.g + 0.1145 * chromaKeyColor.b;\n"
                + "  float maskCr = 0.7132 * (chromaKeyColor.r - maskY);\n"
                + "  float maskCb = 0.5647 * (chromaKeyColor.b - maskY);\n"
                // Do the same for our sampled pixel
                + "  float Y = 0.2989 * tex.r + 0.5866 * tex.g + 0.1145 * tex.b; \n"
                + "  float Cr = 0.7132 * (tex.r - Y); \n" + "  float Cb = 0.5647 * (tex.b - Y); \n"
                // Compute the chroma distance between the current pixel
                // and the keycolor
                + "  float blendValue = smoothstep(0.4, 0.5, distance(vec2(Cr, Cb), vec2(maskCr, maskCb))); \n"
                // If alpha value is very low discard the fragment
                + "  if( blendValue < 0.001 ) {\n" + " discard;\n" + " return;\n" + "}  "
                + "gl_FragColor = keyColor * vec4(tex.rgb* blendValue, 1.0 * blendValue); \n"
                + "} \n";
        }
    }

    /**
     * Replaces SimpleShader's fragment stage with a box blur and keeps its vertex source and
     * handle fields.
     */
    public static class BlurShader extends SimpleShader {
        @Override
        protected String getFragmentShader() {
            // Below API level 23 it returns the plain unblurred lookup, so those devices draw a
            // sharp image.
            if (Build.VERSION.SDK_INT < 23) {
                return " \n\n" + "precision mediump float; \n" + "varying vec2 texCoord; \n"
                    + "uniform sampler2D texSampler2D; \n" + " \n" + "void main() \n" + "{ \n"
                    + "   gl_FragColor = texture2D(texSampler2D, texCoord); \n" + "} \n";

            } else {
                // pointRange is filled in through %d with 3, and Locale.US keeps the formatted
                // digit ASCII. Each loop starts at -3 and runs while below 3, so it samples 6 by 6
                // = 36 texels. Points outside [0,1] are skipped and count shrinks with them; at
                // texCoord (0,0), for example, only 3 by 3 = 9 are averaged. Output alpha is
                // forced to 1.
                return String.format(Locale.US, "" +
                        "precision mediump float;\n" +
                        " \n" +
                        "// The sampler object\n" +
                        "uniform sampler2D texSampler2D;\n" +
                        " \n" +
                        "// Texture coordinate passed from vertex shader\n" +
                        "varying  vec2 texCoord;\n" +
                        " \n" +
                        "// This is the value that needs to be added(subtracted) to a \n" +
                        "// texture point to get the next(previous) pixel in the X direction\n" +
                        "// This value can be calculated as 1/texturewidth\n" +
                        "const float uXPixelDistance = 0.001953125;\n" +
                        " \n" +
                        "// This is the value that needs to be added(subtracted) to a\n" +
                        "// texture point to get the next(previous) pixel in the Y direction\n" +
                        "// This value can be calculated as 1/textureheight\n" +
                        "const float uYPixelDistance = 0.001953125;\n" +
                        " \n" +
                        "// How to jump to next pixel, 1 means the very next pixel,\n" +
                        "// 2 means the 2th pixel, and so on.\n" +
                        "const float jump = 1.0;\n" +
                        " \n" +
                        "// Number of points around the current point\n" +
                        "const float pointRange = %d.0;\n" +
                        " \n" +
                        "void main() {\n" +
                        "    vec4 color = vec4(0, 0, 0, 0);\n" +
                        "    vec2 point;\n" +
                        "    int count = 0;\n" +
                        "  \n" +
                        "    // Calculate the total color intensity around the pixel\n" +
                        "    // In this case we are calculating pixel intensity around 10 pixels\n" +
                        "    for(float u = -pointRange; u < pointRange ; u+=jump) {\n" +
                        "        for(float v = -pointRange ; v < pointRange ; v+=jump) {\n" +
                        "            point.x = texCoord.x  + u * uXPixelDistance;\n" +
                        "            point.y = texCoord.y  + v * uYPixelDistance;\n" +
                        "             \n" +
                        "            // If the point is within the range[0, 1]\n" +
                        "            if (point.y >= 0.0 && point.x >= 0.0 &&\n" +
                        "                point.y <= 1.0 && point.x <= 1.0 ) {\n" +
                        "                ++count;\n" +
                        "                color += texture2D(texSampler2D, point.xy);\n" +
                        "            }\n" +
                        "        }\n" +
                        "    }\n" +
                        "     \n" +
                        "    // Take the average intensity for the region\n" +
                        "    color = color / float(count);\n" +
                        "  \n" +
                        "    gl_FragColor = vec4(color.xyz, 1.0);\n" +
                        "}", 3);
            }
        }
    }

    /**
     * Textured quad whose sampled texel is multiplied by the vColor uniform. It keeps its own
     * handle fields instead of inheriting SimpleShader's, so its vertex source can declare the
     * extra aColor attribute.
     */
    public static class Textured3dObjectShader implements ShaderHelper {
        public int mKeyframeShaderID = 0;
        public int mKeyframeVertexHandle = 0;
        public int mKeyframeTexCoordHandle = 0;
        public int mKeyframeMVPMatrixHandle = 0;
        public int mKeyframeTexSampler2DHandle = 0;
        public int mColorAKeyHandle = 0;
        public int mColorVKeyHandle = 0;


        public void init() {
            // The vertex source is fixed here, and getFragmentShader supplies the fragment stage
            // that reads vColor.
            mKeyframeShaderID = SampleUtils.createProgramFromShaderSrc(
                " \n" + "attribute vec4 vertexPosition; \n" + "attribute vec2 vertexTexCoord; \n"
                    + "attribute vec4 aColor; \n" + "varying vec2 texCoord; \n"
                    + "uniform mat4 modelViewProjectionMatrix; \n" + "\n" + "void main() \n" + "{ \n"
                    + "   gl_Position = modelViewProjectionMatrix * vertexPosition; \n" + "   texCoord = vertexTexCoord; \n"
                    + "} \n",
                getFragmentShader());
            mKeyframeVertexHandle = GLES20.glGetAttribLocation(mKeyframeShaderID,
                "vertexPosition");
            mKeyframeTexCoordHandle = GLES20.glGetAttribLocation(mKeyframeShaderID,
                "vertexTexCoord");
            mKeyframeMVPMatrixHandle = GLES20.glGetUniformLocation(mKeyframeShaderID,
                "modelViewProjectionMatrix");
            mKeyframeTexSampler2DHandle = GLES20.glGetUniformLocation(mKeyframeShaderID,
                "texSampler2D");
            // aColor is looked up as an attribute and vColor as a uniform; only vColor appears in
            // the fragment output.
            mColorAKeyHandle = GLES20.glGetAttribLocation(mKeyframeShaderID, "aColor");
            mColorVKeyHandle = GLES20.glGetUniformLocation(mKeyframeShaderID, "vColor");
        }

        public int getShaderProgramId() {
            return mKeyframeShaderID;
        }

        public void deleteProgram() {
            GLES20.glDeleteProgram(mKeyframeShaderID);
        }

        protected String getFragmentShader() {
            return " \n\n" + "precision mediump float; \n" + "uniform vec4 vColor;\n" + "varying vec2 texCoord; \n"
                + "uniform sampler2D texSampler2D; \n" + " \n" + "void main() \n" + "{ \n"
                + "   gl_FragColor = vColor * texture2D(texSampler2D, texCoord); \n" + "} \n";
        }
    }
}
