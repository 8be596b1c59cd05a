/*
 * Converts objects to and from byte arrays using standard Java object serialization over in-memory
 * streams. Both directions report failure by returning null instead of throwing.
 */
package com.galtelix.roar.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class SerializationUtils {

    private static final String TAG = "SerializationUtils";

    /**
     * Any failure yields null, including null data, a malformed stream or a class that cannot be
     * resolved. So a null return looks the same as a serialized null object.
     */
    public static Object deserializeDataObjectFromByteArray(byte[] data) {
        Object result = null;
        ByteArrayInputStream bi = null;
        ObjectInputStream oi = null;
        try {
            bi = new ByteArrayInputStream(data);
            oi = new ObjectInputStream(bi);
            result = oi.readObject();
        } catch (Exception e) {
            return null;
        } finally {
            // Either stream may still be null here if construction failed; that
            // NullPointerException and any close error are swallowed.
            try {
                bi.close();
                oi.close();
            } catch (IOException | NullPointerException e) {
            }
        }
        return result;
    }

    /**
     * Null input yields null, not an empty array; so does a write that fails.
     */
    public static <T extends Serializable> byte[] serializeDataObjectToByteArray(T data) {
        if (data == null) {
            return null;
        }
        ByteArrayOutputStream bo = null;
        ObjectOutputStream os = null;
        try {

            bo = new ByteArrayOutputStream();
            os = new ObjectOutputStream(bo);
            os.writeObject(data);
            os.flush();
        } catch (Exception e) {
            return null;
        } finally {
            try {
                bo.close();
                os.close();
            } catch (Exception e) {
            }
        }

        // Closing a ByteArrayOutputStream leaves its buffer intact, so the written bytes are still
        // returned.
        return bo.toByteArray();
    }
}
