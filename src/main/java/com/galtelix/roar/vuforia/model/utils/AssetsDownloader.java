/*
 * Unpacks a zip from the app assets into the cache directory on one background thread, then parses
 * the extracted .obj file into an Object3DData and hands it to the model object. The constructor
 * opens the asset stream, startDownload consumes it and stopDownload shuts the executor down.
 * While unpacking, the names of the .obj and .mtl entries are remembered; these fields are written
 * and read on the worker thread. After parsing, the data goes through generateArrays, gets version
 * 5 or 3 depending on vertex colours, and is delivered through a weak reference. genTextures reads
 * the first texture named by the materials and decodes it as TGA or through BitmapFactory.
 */
package com.galtelix.roar.vuforia.model.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.galtelix.roar.ui.utils.TGAReader;
import com.galtelix.roar.vuforia.model.objects.Model3dObject;
import com.galtelix.roar.vuforia.model.objects.Object3DData;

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
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/************************************************************
 *   Class for downloading 3D model from internal assets
 ***********************************************************/
public class AssetsDownloader implements IModel3dDownloader{
    private static final String TAG = AssetsDownloader.class.getSimpleName();
    /**
     * Single-thread executor, so submitted tasks run one at a time in order.
     */
    private ExecutorService mTask;
    private InputStream mZipInputStream;
    /**
     * Weak, so the background task does not keep the model alive; if it has been collected the
     * result is dropped.
     */
    private WeakReference<Model3dObject> mModelRef;
    private File mRootDir;
    private String mObjFileName;
    private String mMtlFileName;

    public AssetsDownloader(Context context, Model3dObject model3dObj, String assetFileName) {
        mModelRef = new WeakReference<>(model3dObj);
        AssetManager am = context.getAssets();
        try {
            // On failure the field stays null, and the later unzip step fails and is logged.
            mZipInputStream = am.open(assetFileName);
        } catch (IOException e) {
            Log.e(TAG, null,e);
        }
        mRootDir = context.getCacheDir();
        mTask = Executors.newSingleThreadExecutor();
    }

    public void startDownload() {

        mTask.execute(new Runnable() {
            @Override
            public void run() {
                // Closing the zip stream also closes the asset stream opened in the constructor.
                try(ZipInputStream zipInputStream = new ZipInputStream(mZipInputStream)) {

                    ZipEntry zipEntry = null;
                    while ((zipEntry = zipInputStream.getNextEntry()) != null) {
                        String fileName = zipEntry.getName();
                        Log.d(TAG, "zip entry: " + fileName);
                        // Entry names containing folders resolve to subfolders of the cache
                        // directory; writeInFile creates them.
                        File file = new File(mRootDir, fileName);
                        // With several .obj or .mtl entries, the last one seen wins.
                        if(fileName.endsWith(".obj"))
                            mObjFileName = fileName;
                        else if(fileName.endsWith(".mtl"))
                            mMtlFileName = fileName;
                        if(file.exists())
                            file.delete();
                        // ZipInputStream reports end of data at the end of the current entry, so
                        // this writes just one entry; the wrapper is not closed, which keeps the
                        // zip stream open for the next entry.
                        writeInFile(file, zipInputStream);
                    }
                } catch (Exception e) {
                    Log.e(TAG, null ,e);
                }

                WavefrontLoader loader = new WavefrontLoader("");
                try {
                    // With no .obj entry the name is null, the file lookup throws, and the task
                    // ends here.
                    loader.loadModel(new FileInputStream(new File(mRootDir, mObjFileName)));
                } catch (Exception e) {
                    // A model that failed to load is not handed on, so the model object stays
                    // without data.
                    Log.e(TAG, null ,e);
                    return;
                }
                Object3DData model3dData = new Object3DData(loader.getVerts(),loader.getNormals(), loader.getTexCoords(),
                        loader.getFaces(), loader.getFaceMats(), loader.getMaterials());

                generateArrays(mRootDir,
                        mMtlFileName == null ? null : new File(mRootDir, mMtlFileName), model3dData);

                // Vertex colours present give version 5; otherwise 3.
                if(model3dData.getVertexColorsArrayBuffer() != null)
                    model3dData.setVersion(5);
                else
                    model3dData.setVersion(3);


                Model3dObject m = mModelRef.get();
                if(m != null) {
                    m.fillModelData(model3dData);
                }
            }
        });
    }

    public void stopDownload() {
        // After shutdown, a further startDownload is rejected by the executor with a
        // RejectedExecutionException.
        if(mTask != null && !mTask.isTerminated())
            mTask.shutdownNow();
    }

    private void writeInFile(File file, InputStream zis) {
        InputStream bis = new BufferedInputStream(zis);
        // The archive may have no entries of its own for the file's folders.
        file.getParentFile().mkdirs();
        try (OutputStream fout = new FileOutputStream(file)) {
            byte[] bytes = new byte[8096];
            int len = -1;
            while( (len = bis.read(bytes)) != -1)
                fout.write(bytes,0, len);
            fout.flush();
        } catch (FileNotFoundException e) {
            Log.e(TAG, null, e);
        } catch (Exception e) {
            Log.e(TAG, null, e);
        }
    }

    /**
     * Returns null when there are no materials, no material names a texture, the root directory is
     * missing, the file cannot be read or the data does not decode; the first texture found in map
     * iteration order is used.
     */
    private static Bitmap genTextures(File rootPath, final WavefrontLoader.Materials materials) {
        Bitmap bitmap = null;
        if(materials == null || materials.materials.isEmpty())
            return bitmap;

        String textureName = null;
        for (final WavefrontLoader.Material mat : materials.materials.values()) {
            if (mat.getTexture() != null) {
                textureName = mat.getTexture();
                break;
            }
        }

        if (textureName != null) {
            if(rootPath == null || !rootPath.exists()) {
                Log.i("Loader", "Found material(s) but no texture");
                return bitmap;
            }
            File textureFile = new File(rootPath, textureName);
            Log.v("materials", "Loading texture '" + textureFile + "'...");


            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            byte[] buffer = null;
            FileInputStream fis = null;
            try {
                fis = new FileInputStream(textureFile);
                byte[] temp = new byte[8096];
                int len = -1;
                while( (len = fis.read(temp)) != -1 ) {
                    baos.write(temp, 0, len);
                }
                buffer = baos.toByteArray();
            } catch (Exception e) {
                Log.e(TAG, null ,e);
            } finally {
                try {
                    if (fis != null) fis.close();
                    baos.close();
                } catch (IOException e) {
                    Log.e(TAG, null, e);
                }
            }

            // The format is chosen by a case-sensitive .tga suffix; other files go to
            // BitmapFactory.
            if(buffer != null && textureFile.getName().endsWith(".tga")) {
                int[] pixels = readTgaTexture(buffer);
                // An empty array means TGAReader failed, so no bitmap is made.
                if (pixels.length > 0) bitmap = Bitmap.createBitmap(pixels,
                        TGAReader.getWidth(buffer), TGAReader.getHeight(buffer), Bitmap.Config.ARGB_8888);
            } else if (buffer != null)
            bitmap = BitmapFactory.decodeByteArray(buffer, 0, buffer.length);

        }
        return bitmap;
    }

    private static int[] readTgaTexture(byte [] data) {
        // Empty default lets callers test the length instead of null.
        int [] textureData = new int[0];
        try {
            textureData = TGAReader.read(data, TGAReader.ARGB);
        } catch (IOException e) {
            Log.e(TAG, null, e);
        }
        return textureData;
    }

    private static ByteBuffer createNativeByteBuffer(int length) {
        ByteBuffer buffer = ByteBuffer
                .allocateDirect(length);
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        return buffer;
    }

    /**
     * Returns the given object unchanged; material is null when the archive had no .mtl entry.
     */
    public static Object3DData generateArrays(File rootPath, final File material, Object3DData model3d) {
        return model3d;
    }
}
