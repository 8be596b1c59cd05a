/*
 * Holds one parsed model for drawing. The constructor fixes the loader's vertices, normals,
 * texture coordinates, faces, face materials and materials. Setters later fill the draw state:
 * colour, buffers, draw order and the expanded per-corner arrays. Model3dObject reads only the
 * colour, the vertex and texture coordinate arrays and the bitmaps. It takes the first bitmap as
 * its texture, and the rest of the state is only carried here.
 */
package com.galtelix.roar.vuforia.model.objects;

import android.graphics.Bitmap;

import com.galtelix.roar.vuforia.model.utils.WavefrontLoader;
import com.vuforia.Vec3F;

import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * A parsed 3D model: what WavefrontLoader read, and the arrays and textures a downloader builds
 * from it for drawing (one entry per face corner, three corners per triangle).
 */
public class Object3DData {

    /**
     * These six fields are set only in the constructor and kept by reference, as the loader passed
     * them.
     */
    private final FloatBuffer mVerts;
    private final FloatBuffer mNormals;
    private final ArrayList<Vec3F> mTexCoords;
    private final WavefrontLoader.Faces mFaces;
    private final WavefrontLoader.FaceMaterials mFaceMats;
    private final WavefrontLoader.Materials mMaterials;

    /**
     * 5 when the model has per-vertex colours, 3 when it has none.
     */
    private int mVersion;
    /**
     * Model3dObject.draw reads four entries as RGBA and multiplies each by the overlay colour, so
     * this must be set before the model is drawn.
     */
    private float[] mColor;
    private FloatBuffer mVertexBuffer;
    private FloatBuffer mVertexNormalsBuffer;
    /**
     * Null until setDrawOrder is called, and isDrawUsingArrays answers from this field alone.
     */
    private IntBuffer mDrawOrder;
    private int mDrawSize;
    private List<int[]> mDrawModeList;
    /**
     * Three floats per triangle corner: Model3dObject.draw rewinds it and draws capacity / 3
     * corners, so a capacity of 36 gives 12 corners, or 4 triangles.
     */
    private FloatBuffer mVertexArrayBuffer;
    private FloatBuffer mVertexNormalsArrayBuffer;
    private FloatBuffer mVertexColorsArrayBuffer;
    /**
     * May stay null; the drawing then sets no texture coordinate attribute.
     */
    private FloatBuffer mTextureCoordsArrayBuffer;
    /**
     * Model3dObject uses only the first bitmap; a null or empty list gives a one-pixel white
     * texture.
     */
    private List<Bitmap> mTextureData;

    public Object3DData(FloatBuffer verts, FloatBuffer normals, ArrayList<Vec3F> texCoords,
                        WavefrontLoader.Faces faces, WavefrontLoader.FaceMaterials faceMats,
                        WavefrontLoader.Materials materials) {
        mVerts = verts;
        mNormals = normals;
        mTexCoords = texCoords;
        mFaces = faces;
        mFaceMats = faceMats;
        mMaterials = materials;
    }

    public FloatBuffer getVerts() {
        return mVerts;
    }

    public ArrayList<Vec3F> getTexCoords() {
        return mTexCoords;
    }

    public WavefrontLoader.Faces getFaces() {
        return mFaces;
    }

    public WavefrontLoader.FaceMaterials getFaceMats() {
        return mFaceMats;
    }

    public WavefrontLoader.Materials getMaterials() {
        return mMaterials;
    }

    /**
     * Without a draw order (indices into the vertex buffer) the model is drawn from the expanded
     * per-corner arrays.
     */
    public boolean isDrawUsingArrays() {
        return mDrawOrder == null;
    }

    public void setVersion(int version) {
        mVersion = version;
    }

    public float[] getColor() {
        return mColor;
    }

    public void setColor(float[] color) {
        mColor = color;
    }

    public void setVertexBuffer(FloatBuffer vertexBuffer) {
        mVertexBuffer = vertexBuffer;
    }

    public void setVertexNormalsBuffer(FloatBuffer vertexNormalsBuffer) {
        mVertexNormalsBuffer = vertexNormalsBuffer;
    }

    public void setDrawOrder(IntBuffer drawOrder) {
        mDrawOrder = drawOrder;
    }

    public void setDrawSize(int drawSize) {
        mDrawSize = drawSize;
    }

    public void setDrawModeList(List<int[]> drawModeList) {
        mDrawModeList = drawModeList;
    }

    public FloatBuffer getVertexArrayBuffer() {
        return mVertexArrayBuffer;
    }

    public void setVertexArrayBuffer(FloatBuffer vertexArrayBuffer) {
        mVertexArrayBuffer = vertexArrayBuffer;
    }

    public void setVertexNormalsArrayBuffer(FloatBuffer vertexNormalsArrayBuffer) {
        mVertexNormalsArrayBuffer = vertexNormalsArrayBuffer;
    }

    public FloatBuffer getVertexColorsArrayBuffer() {
        return mVertexColorsArrayBuffer;
    }

    public void setVertexColorsArrayBuffer(FloatBuffer vertexColorsArrayBuffer) {
        mVertexColorsArrayBuffer = vertexColorsArrayBuffer;
    }

    public FloatBuffer getTextureCoordsArrayBuffer() {
        return mTextureCoordsArrayBuffer;
    }

    public void setTextureCoordsArrayBuffer(FloatBuffer textureCoordsArrayBuffer) {
        mTextureCoordsArrayBuffer = textureCoordsArrayBuffer;
    }

    public List<Bitmap> getTextureData() {
        return mTextureData;
    }

    public void setTextureData(List<Bitmap> textureData) {
        mTextureData = textureData;
    }
}
