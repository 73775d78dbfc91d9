/*
 * Reads and writes whole files as UTF-8 text, and closes every stream it opens even when the read
 * or write throws.
 */
package com.prilara.sdk.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Text files in UTF-8.
 */
public class FileUtil {

    public static boolean isFileExists(String path) {
        return new File(path).exists();
    }

    /**
     * With append true the text is added to the end of an existing file; with false it replaces
     * the file's contents.
     */
    public static void writeFile(String content, String path, boolean append) throws IOException {
        OutputStream out = new FileOutputStream(path, append);
        try {
            out.write(content.getBytes("UTF-8"));
        } finally {
            out.close();
        }
    }

    public static String readFromFile(String path) throws IOException {
        InputStream in = new FileInputStream(path);
        try {
            return readFromStream(in);
        } finally {
            in.close();
        }
    }

    /**
     * Reads the stream to its end as UTF-8 text; the caller closes it.
     */
    public static String readFromStream(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
        // Decoding once at the end, not per chunk, keeps a multi-byte character intact when it
        // spans two 4096-byte reads.
        return out.toString("UTF-8");
    }

    public static boolean deleteFile(File file) {
        // Returns false, without throwing, when the file is missing or cannot be removed.
        return file.delete();
    }
}
