/*
 * Saves and loads objects by key using Java serialization, one file per key, in a FileCache folder
 * under the app's cache directory. get builds a fresh handle on each call and makes sure the
 * folder exists. put writes and getAsObject reads, and both close their stream in finally. Errors
 * are printed rather than thrown, so a failed put shows up only as a later null read.
 */
package com.tordario.keithwang.logistics.utils;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Keeps Serializable objects in files under the app's cache folder, one file per key.
 */
public class FileCache {

    /**
     * Every handle made by get points at the same folder, so all instances see the same entries.
     */
    private File cacheDir;

    private FileCache(File cacheDir) {
        this.cacheDir = cacheDir;
    }

    public static FileCache get(Context ctx) {
        // Android may delete files in the cache directory when storage runs low, so an entry can
        // disappear at any time.
        File dir = new File(ctx.getCacheDir(), "FileCache");
        dir.mkdirs();
        return new FileCache(dir);
    }

    public void put(String key, Serializable value) {
        ObjectOutputStream oos = null;
        try {
            // The key is used as the file name, so it must be a valid name with no path
            // separators. Putting the same key again truncates and replaces the old file.
            oos = new ObjectOutputStream(new FileOutputStream(new File(cacheDir, key)));
            oos.writeObject(value);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (oos != null) {
                    oos.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns null when nothing was put under the key or the file cannot be read back.
     */
    public Object getAsObject(String key) {
        File file = new File(cacheDir, key);
        // A missing file means no entry; null is returned without trying to open it.
        if (!file.exists()) {
            return null;
        }
        ObjectInputStream ois = null;
        try {
            ois = new ObjectInputStream(new FileInputStream(file));
            // The caller must cast the result. If the stored class has changed since writing,
            // readObject throws and null is returned.
            return ois.readObject();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                if (ois != null) {
                    ois.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
