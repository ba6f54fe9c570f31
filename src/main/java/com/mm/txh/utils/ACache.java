/*
 * Stores strings and Serializable objects as files named after their keys, under an ACache folder
 * in the app's cache dir. get builds a new instance on each call; instances share only the folder.
 * Reads return null on any failure, while writes print the error and carry on.
 */
package com.mm.txh.utils;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

// Small key-value cache kept on disk: one file per key in the app's cache folder, so it survives restarts.
public class ACache {
    private final File dir;

    private ACache(File dir) {
        this.dir = dir;
        // The mkdirs result is ignored; when the folder already exists it just returns false.
        dir.mkdirs();
    }

    public static ACache get(Context context) {
        return new ACache(new File(context.getCacheDir(), "ACache"));
    }

    private File file(String key) {
        // '/' becomes '_' so a key cannot reach into a subfolder; "a/b" and "a_b" therefore share
        // one file.
        return new File(dir, key.replace('/', '_'));
    }

    public void put(String key, String value) {
        try {
            Files.write(file(key).toPath(), value.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void put(String key, Serializable value) {
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file(key)))) {
            out.writeObject(value);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getAsString(String key) {
        try {
            return new String(Files.readAllBytes(file(key).toPath()), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * A key written as a String fails the object stream header check and returns null.
     */
    public Object getAsObject(String key) {
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file(key)))) {
            return in.readObject();
        } catch (Exception e) {
            return null;
        }
    }

    public void remove(String key) {
        file(key).delete();
    }
}
