package com.galtelix.roar.vuforia.model.utils;

import android.util.Log;

import com.vuforia.Vec3F;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Reads a Wavefront OBJ model in two passes over the same file: reserveData counts what the file
 * holds and sizes the buffers, then loadModel fills them. It reads vertices (v), texture
 * coordinates (vt), normals (vn), faces (f, with v, v/vt, v//vn or v/vt/vn corners), material
 * switches (usemtl) and the material library name (mtllib); other lines are skipped. Polygons are
 * split into triangles as a fan from their first corner. Indices are kept 0-based, with negative
 * (relative) ones resolved against what was read before them. The materials themselves come from
 * the .mtl file through Materials.readMaterials.
 */
public class WavefrontLoader {

    private static final String TAG = WavefrontLoader.class.getSimpleName();

    private final String mModelName;

    private FloatBuffer mVerts;
    private FloatBuffer mNormals;
    private ArrayList<Vec3F> mTexCoords;
    private Faces mFaces;
    private FaceMaterials mFaceMats;
    private Materials mMaterials;

    public WavefrontLoader(String modelName) {
        mModelName = modelName;
    }

    /**
     * First pass: counts vertices, normals, texture coordinates and triangles, and allocates the
     * buffers loadModel fills. Closes the stream.
     */
    public void reserveData(InputStream inputStream) throws IOException {
        int numVerts = 0;
        int numNormals = 0;
        int numTexCoords = 0;
        int numFaces = 0;
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream))) {
            String line;
            while ((line = reader.readLine()) != null) {
                String[] tokens = line.trim().split("\\s+");
                switch (tokens[0]) {
                    case "v":
                        numVerts++;
                        break;
                    case "vn":
                        numNormals++;
                        break;
                    case "vt":
                        numTexCoords++;
                        break;
                    case "f":
                        // A polygon of n corners gives n - 2 triangles.
                        numFaces += Math.max(0, tokens.length - 3);
                        break;
                }
            }
        }
        mVerts = createNativeByteBuffer(numVerts * 3 * 4).asFloatBuffer();
        mNormals = createNativeByteBuffer(numNormals * 3 * 4).asFloatBuffer();
        mTexCoords = new ArrayList<>(numTexCoords);
        mFaces = new Faces(numFaces * 3);
        mFaceMats = new FaceMaterials();
        mMaterials = null;
    }

    /**
     * Second pass: fills the buffers reserveData sized. Closes the stream.
     */
    public void loadModel(InputStream inputStream) throws IOException {
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream))) {
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                String[] tokens = line.split("\\s+");
                switch (tokens[0]) {
                    case "v":
                        mVerts.put(Float.parseFloat(tokens[1]));
                        mVerts.put(Float.parseFloat(tokens[2]));
                        mVerts.put(Float.parseFloat(tokens[3]));
                        break;
                    case "vn":
                        mNormals.put(Float.parseFloat(tokens[1]));
                        mNormals.put(Float.parseFloat(tokens[2]));
                        mNormals.put(Float.parseFloat(tokens[3]));
                        break;
                    case "vt":
                        // v and w are optional and default to 0.
                        mTexCoords.add(new Vec3F(Float.parseFloat(tokens[1]),
                                tokens.length > 2 ? Float.parseFloat(tokens[2]) : 0,
                                tokens.length > 3 ? Float.parseFloat(tokens[3]) : 0));
                        break;
                    case "f":
                        mFaces.addPolygon(tokens, mVerts.position() / 3, mTexCoords.size());
                        break;
                    case "usemtl":
                        mFaceMats.addUse(mFaces.getNumFaces(), line.substring(tokens[0].length()).trim());
                        break;
                    case "mtllib":
                        mMaterials = new Materials(line.substring(tokens[0].length()).trim());
                        break;
                }
            }
        }
        mVerts.rewind();
        mNormals.rewind();
        mFaces.getIndexBuffer().rewind();
        Log.d(TAG, "Model '" + mModelName + "': " + mVerts.capacity() / 3 + " vertices, "
                + mTexCoords.size() + " texture coordinates, " + mFaces.getNumFaces() + " triangles");
    }

    /**
     * Three floats per vertex.
     */
    public FloatBuffer getVerts() {
        return mVerts;
    }

    /**
     * Three floats per normal.
     */
    public FloatBuffer getNormals() {
        return mNormals;
    }

    public ArrayList<Vec3F> getTexCoords() {
        return mTexCoords;
    }

    public Faces getFaces() {
        return mFaces;
    }

    public FaceMaterials getFaceMats() {
        return mFaceMats;
    }

    /**
     * Null when the model names no material library.
     */
    public Materials getMaterials() {
        return mMaterials;
    }

    /**
     * A direct buffer in the platform's byte order, as GL expects.
     */
    public static ByteBuffer createNativeByteBuffer(int length) {
        ByteBuffer buffer = ByteBuffer.allocateDirect(length);
        buffer.order(ByteOrder.nativeOrder());
        return buffer;
    }

    /**
     * The model's triangles: three vertex indices each in the index buffer, and, for triangles
     * whose corners name texture coordinates, their three texture coordinate indices in
     * facesTexIdxs.
     */
    public static class Faces {

        public final List<int[]> facesTexIdxs = new ArrayList<>();

        private final IntBuffer mIndexBuffer;
        private int mVerticesReferencesCount;
        private int mNumFaces;

        Faces(int verticesReferences) {
            mIndexBuffer = createNativeByteBuffer(verticesReferences * 4).asIntBuffer();
        }

        public IntBuffer getIndexBuffer() {
            return mIndexBuffer;
        }

        /**
         * Vertex indices written so far: three per triangle.
         */
        public int getVerticesReferencesCount() {
            return mVerticesReferencesCount;
        }

        public int getNumFaces() {
            return mNumFaces;
        }

        /**
         * tokens is a whole "f" line split on white space; numVerts and numTexCoords are how many
         * of each were read before it.
         */
        void addPolygon(String[] tokens, int numVerts, int numTexCoords) {
            int corners = tokens.length - 1;
            int[] vertIdxs = new int[corners];
            int[] texIdxs = new int[corners];
            boolean hasTexCoords = true;
            for (int i = 0; i < corners; i++) {
                String[] parts = tokens[i + 1].split("/");
                vertIdxs[i] = toIndex(Integer.parseInt(parts[0]), numVerts);
                if (parts.length > 1 && !parts[1].isEmpty()) {
                    texIdxs[i] = toIndex(Integer.parseInt(parts[1]), numTexCoords);
                } else {
                    hasTexCoords = false;
                }
            }
            for (int i = 1; i < corners - 1; i++) {
                mIndexBuffer.put(vertIdxs[0]);
                mIndexBuffer.put(vertIdxs[i]);
                mIndexBuffer.put(vertIdxs[i + 1]);
                mVerticesReferencesCount += 3;
                mNumFaces++;
                if (hasTexCoords) {
                    facesTexIdxs.add(new int[]{texIdxs[0], texIdxs[i], texIdxs[i + 1]});
                }
            }
        }

        /**
         * OBJ counts from 1; a negative index counts back from the last one read, -1 being it.
         */
        private static int toIndex(int objIndex, int numRead) {
            return objIndex > 0 ? objIndex - 1 : numRead + objIndex;
        }
    }

    /**
     * Which material each triangle uses: a usemtl line applies from the next triangle on.
     */
    public static class FaceMaterials {

        private final TreeMap<Integer, String> mMaterialFromFace = new TreeMap<>();

        void addUse(int firstFaceIndex, String materialName) {
            mMaterialFromFace.put(firstFaceIndex, materialName);
        }

        public boolean isEmpty() {
            return mMaterialFromFace.isEmpty();
        }

        /**
         * The material name in force for the triangle, or null before the first usemtl.
         */
        public String findMaterial(int faceIndex) {
            Map.Entry<Integer, String> entry = mMaterialFromFace.floorEntry(faceIndex);
            return entry == null ? null : entry.getValue();
        }
    }

    /**
     * The materials of the model's library, by name, in file order.
     */
    public static class Materials {

        public final Map<String, Material> materials = new LinkedHashMap<>();

        private final String mMtlFileName;

        Materials(String mtlFileName) {
            mMtlFileName = mtlFileName;
        }

        public Material getMaterial(String name) {
            return materials.get(name);
        }

        /**
         * Reads newmtl, Kd and map_Kd; other lines are skipped. A texture path is resolved beside
         * the .mtl file and kept absolute.
         */
        public void readMaterials(File mtlFile) throws IOException {
            Log.d(TAG, "Reading materials of '" + mMtlFileName + "' from " + mtlFile);
            File folder = mtlFile.getAbsoluteFile().getParentFile();
            Material material = null;
            try (BufferedReader reader = new BufferedReader(new FileReader(mtlFile))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    line = line.trim();
                    String[] tokens = line.split("\\s+");
                    switch (tokens[0]) {
                        case "newmtl":
                            material = new Material();
                            materials.put(line.substring(tokens[0].length()).trim(), material);
                            break;
                        case "Kd":
                            material.mKdColor = new float[]{Float.parseFloat(tokens[1]),
                                    Float.parseFloat(tokens[2]), Float.parseFloat(tokens[3]), 1.0f};
                            break;
                        case "map_Kd":
                            material.mTexture = new File(folder,
                                    line.substring(tokens[0].length()).trim()).getAbsolutePath();
                            break;
                    }
                }
            }
        }
    }

    public static class Material {

        private float[] mKdColor;
        private String mTexture;

        /**
         * The diffuse colour as RGBA (alpha 1), or null if the material has no Kd.
         */
        public float[] getKdColor() {
            return mKdColor;
        }

        /**
         * The absolute path of the diffuse texture, or null if the material has no map_Kd.
         */
        public String getTexture() {
            return mTexture;
        }
    }
}
