/*
 * Turns a value into Java serialization bytes and back, and rethrows any stream failure as
 * IllegalStateException so callers handle no checked exceptions.
 */
package com.ixtavan.tianxiao.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Java serialization of values kept as bytes in Redis.
 */
public class SerializeUtil {

    /**
     * The object and everything it references must be Serializable, or writeObject fails.
     */
    public static byte[] serialize(Object object) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(object);
        } catch (IOException e) {
            throw new IllegalStateException("can not serialize " + object, e);
        }
        // The array is read only after try-with-resources has closed the stream, which flushes its
        // buffered data into it.
        return bytes.toByteArray();
    }

    /**
     * null for null bytes.
     */
    public static Object unserialize(byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes))) {
            return in.readObject();
        } catch (IOException | ClassNotFoundException e) {
            throw new IllegalStateException("can not unserialize", e);
        }
    }
}
