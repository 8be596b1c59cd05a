/*
 * Stores and loads single Java-serialized objects in files under the app's internal files
 * directory, and copies files with a channel transfer. Read and write report failure only by
 * returning null or by logging, never by throwing; copy lets IOException through.
 */
package com.galtelix.roar.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.nio.channels.FileChannel;

public class CacheUtils {

    private static final String TAG = CacheUtils.class.getSimpleName();

    @Nullable
    public static Object readDataObjectFromCacheDir(Context context, @NonNull String fileName) {
        // A null context, empty name, missing file or any read or deserialization error all give
        // null, so callers cannot tell a missing entry from a corrupt one.
        if (context == null || TextUtils.isEmpty(fileName)) {
            return null;
        }

        File file = new File(context.getFilesDir(), fileName);
        if (!file.exists()) {
            return null;
        }
        FileInputStream fis = null;
        ObjectInputStream objectInputStream = null;
        try {
            fis = new FileInputStream(file);
            objectInputStream = new ObjectInputStream(fis);
            return objectInputStream.readObject();
        } catch (Exception e) {
            return null;
        } finally {
            try {
                fis.close();
                objectInputStream.close();
            } catch (IOException | NullPointerException e) {
                // Streams may not have been opened; nothing to do
            }
        }
    }

    public static <T extends Serializable> void writeDataObjectToCacheDir(Context context, T object, @NonNull String fileName) {
        if (context == null || object == null || TextUtils.isEmpty(fileName)) {
            return;
        }

        File file = new File(context.getFilesDir(), fileName);
        // The old file is removed first, so a write that fails leaves no previous copy behind.
        if (file.exists()) {
            file.delete();
        }
        FileOutputStream fos = null;
        ObjectOutputStream objectOutputStream = null;
        try {
            fos = new FileOutputStream(file);
            objectOutputStream = new ObjectOutputStream(fos);
            objectOutputStream.writeObject(object);
            objectOutputStream.flush();
        } catch (Exception e) {
            // Errors are only logged; the caller gets no signal.
            Log.e(TAG, null, e);
        } finally {
            try {
                fos.close();
                objectOutputStream.close();
            } catch (Exception e) {
                Log.e(TAG, null, e);
            }

        }

    }

    /**
     * FileOutputStream creates or truncates dst; try-with-resources closes both streams even when
     * the transfer throws.
     */
    public static void copy(File src, File dst) throws IOException {
        try (FileInputStream inStream = new FileInputStream(src);
             FileOutputStream outStream = new FileOutputStream(dst)) {
            FileChannel inChannel = inStream.getChannel();
            FileChannel outChannel = outStream.getChannel();
            // Transfers from position 0 for the source's size at the time of the call.
            inChannel.transferTo(0, inChannel.size(), outChannel);
        }
    }
}
