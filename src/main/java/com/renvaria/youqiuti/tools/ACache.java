/*
 * Stores strings as UTF-8 files, one file per key, in a named folder under the app's cache
 * directory. put writes or overwrites a key's file, and getAsString reads it back whole. Instances
 * created with the same name share the same files.
 */
package com.renvaria.youqiuti.tools;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 简单的文件缓存：每个key一个文件，放在 getCacheDir()/缓存名 下
 */
public class ACache {

    private static final String DEFAULT_NAME = "ACache";
    private final File mCacheDir;

    /**
     * Creates the folder if it is absent, on every construction, so put can open files in it
     * directly.
     */
    private ACache(File cacheDir) {
        mCacheDir = cacheDir;
        mCacheDir.mkdirs();
    }

    public static ACache get(Context context) {
        return get(context, DEFAULT_NAME);
    }

    public static ACache get(Context context, String cacheName) {
        return new ACache(new File(context.getCacheDir(), cacheName));
    }

    public void put(String key, String value) {
        try {
            // The key is the file name, so it must be a valid name; a key containing / points into
            // a subfolder.
            FileOutputStream out = new FileOutputStream(new File(mCacheDir, key));
            out.write(value.getBytes("UTF-8"));
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** 没有缓存时返回 "" */
    public String getAsString(String key) {
        File file = new File(mCacheDir, key);
        if (!file.exists()) {
            // A missing file and a stored empty string give the same result, so callers cannot
            // tell them apart.
            return "";
        }
        try {
            FileInputStream in = new FileInputStream(file);
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                bos.write(buf, 0, n);
            }
            in.close();
            return bos.toString("UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }
}
