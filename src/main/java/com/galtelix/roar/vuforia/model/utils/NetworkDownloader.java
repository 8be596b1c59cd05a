/*
 * Downloads a zip archive from a URL on a background thread, unpacks it into the app cache
 * directory and builds a 3D model from the .obj and .mtl entries it contains. The job runs in
 * order: connect, extract each entry with a path check, parse the .obj file with the Wavefront
 * loader, then build vertex, color and texture arrays in generateArrays. stopDownload shuts the
 * pool down, and the job checks for that between stages so it can return early. Every outcome is
 * reported through the weakly held callback as either deliveryResult or deliveryFail.
 */
package com.galtelix.roar.vuforia.model.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;

import com.galtelix.roar.ui.utils.TGAReader;
import com.galtelix.roar.utils.MemoryUtils;
import com.galtelix.roar.vuforia.model.objects.Model3dObject;
import com.galtelix.roar.vuforia.model.objects.Object3DData;
import com.vuforia.Vec3F;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.net.URLConnection;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class NetworkDownloader implements IModel3dDownloader {

    private static final String TAG = NetworkDownloader.class.getSimpleName();

    private ExecutorService mTask;

    private File mRootDir;
    /**
     * Held weakly so a pending download does not keep the callback alive; each report looks it up
     * again and is dropped if it has been collected.
     */
    private WeakReference<IModel3dDownloader.Callback> mCallbackRef;
    private String mResourceUrl;

    private String mObjFileName;
    private String mMtlFileName;

    private WavefrontLoader mWaveFrontLoader;
    private MemoryUtils memoryUtils;

    public NetworkDownloader(Context context, IModel3dDownloader.Callback callback, String url) {
        mCallbackRef = new WeakReference<>(callback);
        mResourceUrl = url;
        // Extracted files go into the app cache directory, and every entry path is resolved
        // against it.
        mRootDir = context.getCacheDir();
        memoryUtils = new MemoryUtils(context);
        mWaveFrontLoader = new WavefrontLoader("");
    }

    @Override
    public void startDownload() {
        // The download job blocks in get() on the two tasks that generateArrays submits to this
        // same pool, so the pool needs room for all three at once. With a single thread the job
        // would wait forever. A cached pool gives each waiting task a thread and ends its threads
        // once they have been idle for a minute.
        mTask = Executors.newCachedThreadPool();
        mTask.execute(new Runnable() {
            @Override
            public void run() {
                URLConnection urlConnection = null;
                try {
                    URL url = new URL(mResourceUrl);
                    urlConnection = url.openConnection();
                } catch (IOException e) {
                    Log.e(TAG, null, e);
                    IModel3dDownloader.Callback callback = mCallbackRef.get();
                    if (callback != null) callback.deliveryFail(e);
                    return;
                }
                urlConnection.setDoInput(true);
                InputStream inputStream = null;
                try {
                    urlConnection.connect();
                    inputStream = urlConnection.getInputStream();
                } catch (IOException e1) {
                    Log.e(TAG, null, e1);
                }
                try (ZipInputStream zipInputStream = new ZipInputStream(inputStream)) {
                    while (true) {
                        ZipEntry zipEntry = zipInputStream.getNextEntry();
                        // Stopping the download ends extraction at the next entry boundary, and
                        // any files already written stay on disk.
                        if (zipEntry == null || mTask.isShutdown()) break;
                        String name = zipEntry.getName();
                        // Entries under the __MACOSX folder that macOS archivers add are skipped,
                        // including their directory entries.
                        if (name.startsWith("__MACOSX")) {
                            continue;
                        }
                        if (zipEntry.isDirectory()) {
                            File fmd = new File(mRootDir, name);
                            if (!isInsideRootDir(fmd)) throw new Exception("Incorrect zip entity");
                            if (!fmd.exists()) fmd.mkdir();
                            continue;
                        }
                        Log.d(TAG, "zip entry: " + name);
                        if (TextUtils.isEmpty(name)) {
                            throw new Exception("Incorrect zip entity");
                        } else {
                            File file = new File(mRootDir, name);
                            if (!isInsideRootDir(file)) throw new Exception("Incorrect zip entity");
                            if (name.endsWith(".obj")) {
                                // If the archive has several .obj or .mtl entries, the last one of
                                // each kind is kept.
                                mObjFileName = name;
                            } else if (name.endsWith(".mtl")) {
                                mMtlFileName = name;
                            }
                            // An earlier cached copy with the same name is removed, so each
                            // download replaces it.
                            if (file.exists()) file.delete();
                            writeInFile(file, zipInputStream);
                        }
                    }
                } catch (Exception e) {
                    Log.e(TAG, null, e);
                    IModel3dDownloader.Callback callback = mCallbackRef.get();
                    if (callback != null) callback.deliveryFail(e);
                    return;
                }

                // This is reached after a stop without any callback being called.
                if (mTask.isShutdown()) return;

                try {
                    // An archive without a .obj entry leaves the name null, which fails here too.
                    File file = new File(mRootDir, mObjFileName);
                    // The loader reads the file in two passes, and each pass gets its own new
                    // stream.
                    mWaveFrontLoader.reserveData(new FileInputStream(file));
                    mWaveFrontLoader.loadModel(new FileInputStream(file));
                } catch (Exception e) {
                    Log.e(TAG, null, e);
                    IModel3dDownloader.Callback callback = mCallbackRef.get();
                    if (callback != null) callback.deliveryFail(e);
                    return;
                }

                Object3DData data = new Object3DData(mWaveFrontLoader.getVerts(), mWaveFrontLoader.getNormals(),
                        mWaveFrontLoader.getTexCoords(), mWaveFrontLoader.getFaces(),
                        mWaveFrontLoader.getFaceMats(), mWaveFrontLoader.getMaterials());

                // After a stop the arrays are not built, and the model is delivered as parsed.
                if (!mTask.isShutdown()) {
                    data = generateArrays(
                            mMtlFileName == null ? null : new File(mRootDir, mMtlFileName), data);
                }
                // Null comes from generateArrays when one of its tasks threw.
                if (data == null) {
                    IModel3dDownloader.Callback callback = mCallbackRef.get();
                    if (callback != null) callback.deliveryFail(new Exception("Can't show 3D object"));
                    return;
                }
                // The version is 5 when the vertex task kept a per-vertex color buffer, and 3
                // otherwise.
                if (data.getVertexColorsArrayBuffer() != null) {
                    data.setVersion(5);
                } else {
                    data.setVersion(3);
                }
                IModel3dDownloader.Callback callback = mCallbackRef.get();
                if (callback != null) {
                    callback.deliveryResult(data);
                }
            }
        });
    }

    // Zip entry names must not resolve to a location outside the cache directory.
    private boolean isInsideRootDir(File file) throws IOException {
        // The trailing separator stops a sibling folder from passing the check; for example, a
        // root of /data/cache does not match /data/cache2/x.
        String rootPath = mRootDir.getCanonicalPath() + File.separator;
        return file.getCanonicalPath().startsWith(rootPath);
    }

    @Override
    public void stopDownload() {
        // shutdown lets tasks that are already running finish; the download job notices through
        // isShutdown and returns at its next check.
        if (mTask != null && !mTask.isShutdown()) mTask.shutdown();
    }

    /**
     * Copies the stream to the file in 64 KiB chunks, creating the file's folders when the archive
     * has no entries of its own for them. Errors are only logged, so a partial file may remain and
     * extraction goes on. The buffered wrapper is left open so the zip stream stays usable for the
     * next entry.
     */
    private void writeInFile(File fileToWrite, InputStream inputStream) {
        InputStream in = new BufferedInputStream(inputStream);
        fileToWrite.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(fileToWrite)) {
            byte[] buf = new byte[0x10000];
            while (true) {
                int len = in.read(buf);
                if (len == -1) {
                    break;
                }
                out.write(buf, 0, len);
            }
            out.flush();
        } catch (FileNotFoundException e) {
            Log.e(TAG, null, e);
        } catch (Exception e) {
            Log.e(TAG, null, e);
        }
    }

    private void initArrayTask(final WavefrontLoader.Materials waveFrontMaterials, final Object3DData data) {
        data.getVerts();
        data.getFaces();
        data.getFaceMats();
        data.isDrawUsingArrays();
    }

    /**
     * Reads the .mtl file, if the archive had one, into the model's materials, then builds vertex
     * arrays and textures in parallel on the pool, and waits for both. Both tasks fill the same
     * data object. If the materials fail to read, the failure is logged and generation continues.
     * Returns null if either task throws.
     */
    public Object3DData generateArrays(final File mtlFile, final Object3DData data) {
        // Materials can be null, and then the .mtl file is not read and genTextures returns an
        // empty list.
        final WavefrontLoader.Materials materials = data.getMaterials();
        if (materials != null && mtlFile != null) {
            try {
                materials.readMaterials(mtlFile);
            } catch (Exception e) {
                Log.e(TAG, null, e);
            }
        }

        // Each vertex reference in the face index buffer is expanded into its own xyz triple, so
        // the model can be drawn without indices.
        Future taskVertexArray = mTask.submit(() -> {
            FloatBuffer vertexBuffer = data.getVerts();
            WavefrontLoader.Faces faces = data.getFaces();
            WavefrontLoader.FaceMaterials faceMats = data.getFaceMats();

            if (!data.isDrawUsingArrays() || faces == null) {
                return;
            }
            Log.d(TAG, "Generating vertex array buffer...");

            // The buffer size is three floats of four bytes for each entry in the index buffer.
            FloatBuffer vertexArrBuffer = WavefrontLoader.createNativeByteBuffer(
                    faces.getIndexBuffer().capacity() * 3 * 4).asFloatBuffer();

            for (int i = 0; i < faces.getVerticesReferencesCount(); i++) {
                int index = faces.getIndexBuffer().get(i);
                // Negative indices count back from the end of the vertex list, as in the Wavefront
                // OBJ format; with 100 vertices, -1 becomes 99.
                if (index < 0) index += vertexBuffer.capacity() / 3;
                vertexArrBuffer.put(vertexBuffer.get(index * 3));
                vertexArrBuffer.put(vertexBuffer.get(index * 3 + 1));
                vertexArrBuffer.put(vertexBuffer.get(index * 3 + 2));
            }

            FloatBuffer normalArrBuffer = null;

            boolean useSingleColor = false;
            float[] color = Model3dObject.DEFAULT_COLOR;
            FloatBuffer colorBuffer = null;
            // build color buffer
            if (!faceMats.isEmpty()) {
                colorBuffer = WavefrontLoader.createNativeByteBuffer(
                        faces.getVerticesReferencesCount() * 4 * 4).asFloatBuffer();
                // A face with no material found reuses the last color seen, which starts as the
                // default color.
                for (int i = 0; i < faces.getNumFaces(); i++) {
                    if (faceMats.findMaterial(i) != null) {
                        WavefrontLoader.Material mat = materials.getMaterial(faceMats.findMaterial(i));
                        if (mat != null) {
                            if (mat.getKdColor() != null) {
                                color = mat.getKdColor();
                            }

                            // The flag turns true once any material with a Kd color is seen, and
                            // after that it stays true.
                            useSingleColor = (!useSingleColor && mat.getKdColor() == null) ? false : true;
                        }
                    }
                    // Each face writes its color three times, so the buffer's size of four floats
                    // per vertex reference fits when every face has three references.
                    colorBuffer.put(color);
                    colorBuffer.put(color);
                    colorBuffer.put(color);
                }
                // If no face's material had a Kd color, the per-vertex buffer is dropped and only
                // the single color set below is used.
                if (useSingleColor == false) {
                    Log.i("Object3DBuilder", "Using single color.");
                    colorBuffer = null;
                }
            }

            FloatBuffer textureBuffer = null;
            ArrayList<Vec3F> texCoords = data.getTexCoords();
            if (texCoords != null && texCoords.size() > 0) {
                // The source coordinates are packed as u,v pairs, and only the first two
                // components of each Vec3F are kept.
                FloatBuffer textureBufferSource = WavefrontLoader.createNativeByteBuffer(
                        texCoords.size() * 2 * 4).asFloatBuffer();
                for (Vec3F vector : texCoords) {
                    float[] vectorData = vector.getData();
                    textureBufferSource.put(vectorData[0]);
                    textureBufferSource.put(vectorData[1]);
                }

                textureBuffer = WavefrontLoader.createNativeByteBuffer(
                        faces.getVerticesReferencesCount() * 2 * 4).asFloatBuffer();
                boolean useSingleTexture = false;
                try {
                    for (int i = 0; i < faces.facesTexIdxs.size(); i++) {
                        String mat = null;
                        if (!faceMats.isEmpty()) {
                            if (faceMats.findMaterial(i) != null) {
                                WavefrontLoader.Material material = materials.getMaterial(faceMats.findMaterial(i));
                                if (material != null) {
                                    mat = material.getTexture();
                                    if (mat != null) mat = material.getTexture();
                                }
                            }
                        }
                        int texPositions[] = faces.facesTexIdxs.get(i);
                        for (int m = 0; m < texPositions.length; m++) {
                            // Each index of a face selects one pair, so index k reads the floats
                            // at 2k and 2k+1.
                            textureBuffer.put(textureBufferSource.get(texPositions[m] * 2));
                            textureBuffer.put(textureBufferSource.get(texPositions[m] * 2 + 1));
                            useSingleTexture = true;
                        }
                    }
                    if (useSingleTexture == false) {
                        Log.i("Object3DBuilder", "Texture is wrong. Applying global texture");
                        textureBuffer.rewind();
                        for (int[] texPositions : faces.facesTexIdxs) {
                            for (int m = 0; m < texPositions.length; m++) {
                                textureBuffer.put(textureBufferSource.get(texPositions[m] * 2));
                                textureBuffer.put(textureBufferSource.get(texPositions[m] * 2 + 1));
                            }
                        }
                    }
                } catch (Exception e) {
                    // Any failure here, such as an index past the end of the source buffer, is
                    // logged and leaves textureBuffer partly filled.
                    Log.e("WavefrontLoader", "Failure to load texture coordinates");
                }
            }
            data.setColor(color);
            data.setVertexBuffer(vertexBuffer);
            data.setVertexNormalsBuffer(null);
            data.setDrawOrder(null);
            data.setDrawSize(0);
            data.setVertexColorsArrayBuffer(colorBuffer);
            data.setVertexArrayBuffer(vertexArrBuffer);
            data.setVertexNormalsArrayBuffer(normalArrBuffer);
            data.setTextureCoordsArrayBuffer(textureBuffer);
            data.setVertexColorsArrayBuffer(colorBuffer);
            data.setDrawModeList(null);
        });
        Future taskTexture = mTask.submit(new Runnable() {
            @Override
            public void run() {
                List<Bitmap> bitmaps = null;
                try {
                    bitmaps = genTextures(materials);
                } catch (Error err) {
                    Log.d(TAG, "Error: " + err);
                }

                // The bitmaps are null when decoding threw an Error, such as running out of
                // memory.
                data.setTextureData(bitmaps);

            }
        });

        try {
            // The texture task is awaited first. An exception from either task comes out of get()
            // as an ExecutionException, and this method then returns null.
            if (!mTask.isShutdown()) taskTexture.get();

            if (!mTask.isShutdown()) taskVertexArray.get();
        } catch (Exception e1) {
            Log.e(TAG, null, e1);
            return null;
        }
        return data;
    }

    private List<Bitmap> genTextures(WavefrontLoader.Materials materials) {
        Bitmap bitmap = null;
        List<Bitmap> textures = new ArrayList<>();
        if (materials != null && !materials.materials.isEmpty()) {
            byte[] tex = null;
            // Each texture value is used directly as a file path, and materials whose file is
            // missing add no bitmap.
            for (WavefrontLoader.Material m : materials.materials.values()) {
                if (m.getTexture() == null)
                    continue;
                String imagePath = m.getTexture();
                if (imagePath != null) {
                    File imgFile = new File(imagePath);
                    if (imgFile.exists()) {
                        Log.v("materials", "Loading texture '" + imgFile + "'...");
                        FileInputStream fis = null;
                        ByteArrayOutputStream buf = new ByteArrayOutputStream();
                        try {
                            fis = new FileInputStream(imgFile);
                            byte[] temp = new byte[8096];
                            int n;
                            while ((n = fis.read(temp)) != -1) {
                                buf.write(temp, 0, n);
                            }
                            tex = buf.toByteArray();
                        } catch (Exception e) {
                            Log.e(TAG, null, e);
                        } finally {
                            try {
                                fis.close();
                                buf.close();
                            } catch (IOException e) {
                                Log.e(TAG, null, e);
                            }
                            fis = null;
                            buf = null;
                        }

                        // TGA files are decoded by TGAReader into ARGB int pixels, and other
                        // formats go through BitmapFactory with options from MemoryUtils.
                        if (tex != null && imgFile.getName().endsWith(".tga")) {
                            int[] pixels = readTgaTexture(tex);
                            int width = TGAReader.getWidth(tex);
                            int height = TGAReader.getHeight(tex);
                            tex = null;
                            // The raw bytes are dropped and a collection is requested before the
                            // full-size bitmap is created, to lower peak memory.
                            Runtime.getRuntime().gc();

                            // ARGB_8888 uses four bytes per pixel, so a 1024×1024 texture is
                            // 4,194,304 bytes.
                            int bitmapSize = pixels.length * 4;
                            int scale = memoryUtils.getScaleByByteArraySize(bitmapSize);
                            // A scale of 0 means full size. Otherwise it is a sample size that
                            // divides the size; for example, 4 turns width 2048 into 512.
                            if (scale == 0) scale = 1;
                            bitmap = Bitmap.createBitmap(pixels, width, height,
                                    Bitmap.Config.ARGB_8888);
                            if (scale > 1) bitmap = Bitmap.createScaledBitmap(bitmap,
                                    width / scale, height / scale, true);
                        } else if (tex != null) {
                            BitmapFactory.Options options = memoryUtils.getBitmapOptionsByBitmapDecoding(tex);
                            bitmap = BitmapFactory.decodeByteArray(tex, 0, tex.length, options);
                            options = null;
                        }
                    } else {
                        Log.i("Loader", "Found material(s) but no texture");
                        bitmap = null;
                    }
                }

                if (bitmap != null) {
                    textures.add(bitmap);
                    bitmap = null;
                    // The method returns after the first decoded bitmap, so the list never holds
                    // more than one.
                    return textures;
                }
            }
        }
        return textures;
    }

    private static int[] readTgaTexture(byte[] data) {
        // On a read error the result is an empty pixel array.
        int[] result = {};
        try {
            result = TGAReader.read(data, TGAReader.ARGB);
        } catch (IOException e) {
            Log.e(TAG, null, e);
        }
        return result;
    }
}
