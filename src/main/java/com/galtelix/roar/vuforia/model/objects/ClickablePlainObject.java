package com.galtelix.roar.vuforia.model.objects;

import android.opengl.Matrix;

import com.galtelix.roar.model.roar.Transform;
import com.galtelix.roar.vuforia.model.Scene;
import com.galtelix.roar.vuforia.model.SceneTransformation;
import com.vuforia.Matrix44F;

/**
 * A quad that a tap can hit. The touch becomes a ray from the camera, the ray is taken into the
 * quad's own space and met with the quad's plane, and the point must lie within the quad.
 */
public abstract class ClickablePlainObject extends PlainObject implements ClickableObject {

    private static final String TAG = ClickablePlainObject.class.getSimpleName();

    public ClickablePlainObject(Transform transform, float arActualWidth, float arActualHeight) {
        super(transform, arActualWidth, arActualHeight);
    }

    @Override
    public boolean checkIsClicked(Scene scene, Matrix44F modelView, Matrix44F inverseProjection,
                                  int x, int y, float surfaceWidth, float surfaceHeight) {
        // Surface pixels to normalized device coordinates, -1..1 with y pointing up.
        float ndcX = 2.0f * x / surfaceWidth - 1.0f;
        float ndcY = 1.0f - 2.0f * y / surfaceHeight;
        float[] inverseProjectionData = inverseProjection.getData();
        float[] nearPoint = unproject(inverseProjectionData, ndcX, ndcY, -1.0f);
        float[] farPoint = unproject(inverseProjectionData, ndcX, ndcY, 1.0f);

        // The model-view the object is drawn with: the scene's, turned and scaled as Scene does
        // in drawSceneObjects, then the object's own placement.
        float[] sceneModelView = modelView.getData();
        SceneTransformation transformation = scene.transformations();
        Matrix.rotateM(sceneModelView, 0, transformation.rotateX(), 1.0f, 0.0f, 0.0f);
        Matrix.rotateM(sceneModelView, 0, transformation.rotateY(), 0.0f, 1.0f, 0.0f);
        Matrix.rotateM(sceneModelView, 0, transformation.rotateZ(), 0.0f, 0.0f, 1.0f);
        Matrix.scaleM(sceneModelView, 0, transformation.scale(), transformation.scale(),
                transformation.scale());
        float[] objectModelView = new float[16];
        Matrix.multiplyMM(objectModelView, 0, sceneModelView, 0, createModelMatrix(), 0);
        float[] inverseModelView = new float[16];
        if (!Matrix.invertM(inverseModelView, 0, objectModelView, 0)) {
            // No pose yet, or a zero size: nothing is drawn, so nothing is hit.
            return false;
        }

        float[] near = new float[4];
        float[] far = new float[4];
        Matrix.multiplyMV(near, 0, inverseModelView, 0, nearPoint, 0);
        Matrix.multiplyMV(far, 0, inverseModelView, 0, farPoint, 0);

        // The quad lies in its plane z = 0 and spans -1..1 on x and y (quadVerticesArray). A ray
        // parallel to the plane gives an infinite or NaN point, which fails the test.
        float t = -near[2] / (far[2] - near[2]);
        float hitX = near[0] + t * (far[0] - near[0]);
        float hitY = near[1] + t * (far[1] - near[1]);
        return hitX >= -1.0f && hitX <= 1.0f && hitY >= -1.0f && hitY <= 1.0f;
    }

    /**
     * The camera-space point behind a device point at depth ndcZ (-1 near plane, 1 far plane).
     */
    private static float[] unproject(float[] inverseProjection, float ndcX, float ndcY, float ndcZ) {
        float[] point = new float[4];
        Matrix.multiplyMV(point, 0, inverseProjection, 0, new float[]{ndcX, ndcY, ndcZ, 1.0f}, 0);
        point[0] /= point[3];
        point[1] /= point[3];
        point[2] /= point[3];
        point[3] = 1.0f;
        return point;
    }
}
