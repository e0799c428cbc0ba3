/*
 * Every overload does nothing when given null. Closing or releasing a map, and releasing a
 * collection, all just empty the container through clear.
 */
package com.cydenia.util;

import android.database.Cursor;

import java.io.Closeable;
import java.io.IOException;
import java.util.Collection;
import java.util.Map;

/**
 * Null-safe closing and clearing of streams, cursors and containers.
 */
public final class IoUtils {

    public static void close(Closeable closeable) {
        if (closeable != null) {
            try {
                // An IOException from close is swallowed, so the caller never learns that the
                // close failed.
                closeable.close();
            } catch (IOException e) {
            }
        }
    }

    public static void close(Cursor cursor) {
        if (cursor != null) {
            cursor.close();
        }
    }

    public static void close(Map<?, ?> map) {
        // The map is only emptied and stays usable afterwards; nothing here closes it.
        clear(map);
    }

    public static void clear(Collection<?> collection) {
        if (collection != null) {
            collection.clear();
        }
    }

    public static void clear(Map<?, ?> map) {
        if (map != null) {
            map.clear();
        }
    }

    public static void release(Map<?, ?> map) {
        clear(map);
    }

    public static void release(Collection<?> collection) {
        clear(collection);
    }
}
