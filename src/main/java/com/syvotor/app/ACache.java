/*
 * Keeps strings on disk in an ACache folder under the app's cache directory, one file per key. get
 * creates the folder and wraps it, put writes a value's UTF-8 bytes, and getAsString reads the
 * whole file back, or gives null when the file is missing or cannot be read.
 */
package com.syvotor.app;

import android.content.Context;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * 字符串缓存，每个key一个文件，存放在应用缓存目录下
 */
public class ACache {
    /**
     * Holds every entry. The folder is created in get, not in the constructor.
     */
    private final File cacheDir;

    private ACache(File cacheDir) {
        this.cacheDir = cacheDir;
    }

    public static ACache get(Context ctx) {
        File dir = new File(ctx.getCacheDir(), "ACache");
        // Gives false when the folder already exists, which does no harm here.
        dir.mkdirs();
        return new ACache(dir);
    }

    private File fileOf(String key) {
        // The file name is the key's hashCode: key "a" has hash 97, so it is stored in file "97".
        // Two keys with equal hash codes share one file, and a null key throws
        // NullPointerException.
        return new File(cacheDir, String.valueOf(key.hashCode()));
    }

    public void put(String key, String value) {
        // FileOutputStream truncates any earlier value first. An IOException is printed, and put
        // returns normally.
        try (OutputStream out = new FileOutputStream(fileOf(key))) {
            out.write(value.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * @return 缓存的字符串，没有时为null
     */
    public String getAsString(String key) {
        File file = fileOf(key);
        if (!file.exists()) {
            return null;
        }
        try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
            // The buffer is sized from the file length, so readFully fills it exactly or throws
            // EOFException.
            byte[] data = new byte[(int) file.length()];
            in.readFully(data);
            return new String(data, StandardCharsets.UTF_8);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
