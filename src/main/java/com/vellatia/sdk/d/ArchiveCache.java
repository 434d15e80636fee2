package com.vellatia.sdk.d;

import com.vellatia.sdk.a.StreamUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Text files in one folder, one file a key: the local archive copy and the user id that login
 * keeps at path.
 */
public class ArchiveCache {
    /** The key of the file at path. */
    public static final String USER_ID_KEY = "user_id";

    public final String path;

    private final File dir;

    public ArchiveCache(File dir) {
        this.dir = dir;
        this.path = new File(dir, USER_ID_KEY).getPath();
    }

    /** Returns the text kept under the key, or null when there is none. */
    public String get(String key) {
        File file = new File(dir, key);
        return file.exists() ? read(file) : null;
    }

    /** Keeps the text under the key; a failed write is dropped. */
    public void put(String key, String value) {
        dir.mkdirs();
        try (OutputStream out = new FileOutputStream(new File(dir, key))) {
            out.write(value.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            // the cache is a copy: the caller goes on without it
        }
    }

    /** Returns the file's text, or null when it cannot be read. */
    public String read(File file) {
        try (InputStream in = new FileInputStream(file)) {
            return StreamUtils.readToString(in);
        } catch (IOException e) {
            return null;
        }
    }
}
