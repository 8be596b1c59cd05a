package com.galtelix.roar.renderers;

import android.opengl.Matrix;

import com.galtelix.roar.vuforia.SampleUtils;
import com.vuforia.Matrix34F;
import com.vuforia.Tool;

public class Transition3Dto2D {

    private static final String TAG = "Transition3Dto2D";
    private int animationDirection;
    private float animationLength;
    private long animationStartTime;
    private boolean animationFinished;
    private float[] orthoMatrix = new float[16];

    private float screenWidth;
    private float screenHeight;
    private float imageWidth;
    private float imageHeight;
    private Matrix34F finalPositionMatrix34F = new Matrix34F();

    private float[] modelViewProjectionTracked = new float[16];
    private float[] modelViewProjectionCurrent = new float[16];

    private float mDipScaleFactor;

    /**
     * Screen size is kept in dips, pixels over the density. For example, 1080 / 2.0 gives 540.
     */
    public Transition3Dto2D(int width, int height, float dipScaleFactor) {

        mDipScaleFactor = dipScaleFactor;

        screenWidth = width / mDipScaleFactor;
        screenHeight = height / mDipScaleFactor;
    }

    /**
     * Slots not written here stay 0 from allocation. Because left = -right and bottom = -top,
     * slots 12 and 13 always come out 0. A width of 200 gives slot 0 = 2 / 200 = 0.01. A zero size
     * divides by zero.
     */
    public void setMarkerSize(float width, float height) {
        imageWidth = width;
        imageHeight = height;

        //Get x,y min and max coordinates
        float right = imageWidth / 2.0f;
        float left = -imageWidth / 2.0f;
        float top = imageHeight / 2.0f;
        float bottom = -imageHeight / 2.0f;

        //Setup ortho camera matrix
        float rl = right - left;
        float tb = top - bottom;

        // Create an orthogonal projection matrix using the afore mentioned values
        orthoMatrix[0] = 2.0f / rl;
        orthoMatrix[5] = 2.0f / tb;
        orthoMatrix[10] = -1.0f;
        orthoMatrix[12] = -(right + left) / rl;
        orthoMatrix[13] = -(top + bottom) / tb;
        orthoMatrix[14] = 0.0f;
        orthoMatrix[15] = 1.0f;
    }

    /**
     * Starts the transition; when reverse is set, the animation runs backwards.
     */
    public void startTransition(float transitionLength, boolean reverse) {
        animationLength = transitionLength;
        animationDirection = reverse ? -1 : 1;
        animationStartTime = getCurrentTimeMS();
        animationFinished = false;
    }

    /**
     * Steps the animation.
     * <p/>
     * This function will calculate where we should be for the current frame based on the passed time.
     *
     * @return The position in the animation. This values is in the range of 0 -> 1.
     */
    public float stepTransition() {
        // For example, 250 ms elapsed with a length of 0.5 gives 0.25 / 0.5 = 0.5.
        float animationPosition = (getCurrentTimeMS() - animationStartTime) / 1000.0f / animationLength;

        // When we are on the end of the animation we need to limit the position
        if (animationPosition >= 1.0f) {
            animationFinished = true;
            animationPosition = 1.0f;
        }

        // Reverse maps 0.25 to 0.75. The finished flag is set when this returns 0 in reverse, or 1
        // otherwise.
        return animationDirection == -1 ? 1.0f - animationPosition : animationPosition;
    }

    /**
     * Returns the same internal array on every call, so callers must copy it if they keep it.
     */
    public float[] getModelViewMatrix(float[] projectionMatrix, Matrix34F targetPose) {
        // Get the current animation step value
        float animationStep = stepTransition();

        //We need an offset to rotate some of the axes to match how the quad is draw
        //We also want to keep the 3d Z-axis offset from the tracking
        float[] modelViewMatrixDefault = Tool.convertPose2GLMatrix(targetPose).getData();
        // The transition starts from the tracked pose.
        System.arraycopy(modelViewMatrixDefault, 0, modelViewProjectionTracked, 0, 16);
        float[] identityMatrixOffset = SampleUtils.createGLIdentity();
        // Slot 14 is the z translation in column-major order.
        identityMatrixOffset[14] = modelViewMatrixDefault[14];
        Matrix.rotateM(identityMatrixOffset, 0, 90.0f, 0.0f, 0.0f, 1.0f);

        //Calculate where to position the ortho camera
        float transitionProgression = deccelerate(0.2f * animationStep + 0.8f);
        linearInterpolate(modelViewProjectionTracked, identityMatrixOffset, modelViewProjectionCurrent,
                transitionProgression);

        return modelViewProjectionCurrent;
    }

    public boolean transitionFinished() {
        return animationFinished;
    }

    /**
     * Returns the final position for the transitioned quad in normalized screen coordinates
     */
    public Matrix34F getFinalPositionMatrix34F() {
        float[] matrix = getFinalPositionMatrix();

        // Copy from the column-major float array to the row-major 3x4 matrix.
        // Ignore the last row since it doesn't contain any translation, etc
        float[] data = finalPositionMatrix34F.getData();
        for (int i = 0; i < 4; i++) {
            for (int j = 0; j < 3; j++) {
                data[j * 4 + i] = matrix[i * 4 + j];
            }
        }
        finalPositionMatrix34F.setData(data);
        return finalPositionMatrix34F;
    }

    private float[] getFinalPositionMatrix() {
        float ratioScreen;
        float ratioImage;

        // Try fitting image height with screen height
        if (screenHeight < imageHeight) {
            ratioScreen = screenHeight / imageHeight;
        } else {
            ratioScreen = imageHeight / screenHeight;
        }

        // Calculate image height and width for this screen
        float scaledImageWidth = imageWidth * ratioScreen;
        float scaledImageHeight = imageHeight * ratioScreen;

        // Get matrix
        float[] matrix = orthoMatrix.clone();

        // Fix the depth of the quad
        matrix[14] = Math.max(Math.max(screenWidth, imageWidth), Math.max(screenHeight, imageHeight));

        // Decide scale
        float edgeScaleX = screenWidth;
        float edgeScaleY = screenHeight;
        float scaleX, scaleY;
        // Scaling applies only when twice the scaled size overflows the screen in either axis. The
        // larger factor is used unless it is 1 or more, in which case the smaller one is used. In
        // this branch depth becomes negative and deeper.
        if ((scaledImageWidth * 2 > edgeScaleX) || (scaledImageHeight * 2 > edgeScaleY)) {
            scaleX = edgeScaleX / (scaledImageWidth * 2);
            scaleY = edgeScaleY / (scaledImageHeight * 2);

            ratioImage = Math.max(scaleX, scaleY);
            if (ratioImage >= 1.0f) {
                ratioImage = Math.min(scaleX, scaleY);
            }
            matrix[14] = -matrix[14] * (1.0f + ratioImage);
        } else {
            ratioImage = 1.0f;
        }

        // Scale the image
        Matrix.scaleM(matrix, 0, scaledImageWidth * ratioImage, scaledImageHeight * ratioImage, 1.0f);

        return matrix;
    }

    /**
     * Performs a linear interpolation between two float arrays
     *
     * @param value        The interpolation position. from 0.0f to 1.0f
     */
    private void linearInterpolate(float[] fromMatrix, float[] toMatrix, float[] resultMatrix, float value) {
        // value 0 yields fromMatrix, and 1 yields toMatrix. All three arrays need at least 16
        // entries.
        for (int i = 0; i < 16; i++) {
            resultMatrix[i] = fromMatrix[i] + ((toMatrix[i] - fromMatrix[i]) * value);
        }
    }

    /**
     * Returns the current time in milliseconds based on the system time
     */
    private long getCurrentTimeMS() {
        // This is wall-clock time, so a clock change shifts the animation position.
        return System.currentTimeMillis();
    }

    /**
     * Maps a linear value in range [0,1] into a decelerating value in range [0,1]
     */
    private float deccelerate(float value) {
        value = 1 - value;
        return 1 - value * value;
    }


}
