/*
 * Reads and writes whole files as text using plain java.io streams. The read side turns errors
 * into null, while the write side passes them to the caller. Each method opens and closes its own
 * stream, so nothing stays open between calls.
 */
package com.calrarex.pay.pa.Utile;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** UTF-8 text files on external storage. */
public class FileOpenUtils {

    /** The file's text, or null when it is missing or unreadable. */
    public static String readFromeSDCard(String fullPath) {
        File file = new File(fullPath);
        // isFile is false for a directory as well as for a missing path, so both return null
        // before any stream is opened.
        if (!file.isFile()) {
            return null;
        }
        try {
            InputStream in = new FileInputStream(file);
            try {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                int n;
                // Reads in 4 KB chunks until read returns -1 and decodes only at the end, so a
                // multibyte character split across two chunks still decodes correctly; the whole
                // file is held in memory.
                while ((n = in.read(buf)) != -1) {
                    bytes.write(buf, 0, n);
                }
                return new String(bytes.toByteArray(), "UTF-8");
            } finally {
                in.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /** Writes content to dirPath/fileName, replacing it and creating the directory if needed. */
    public static void saveToSDCard(String fileName, String dirPath, String content) throws IOException {
        File dir = new File(dirPath);
        // mkdirs also creates missing parent directories; when it returns false the directory
        // could not be made, and that becomes an IOException.
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dirPath);
        }
        // Opened without append, so an existing file is truncated and the new content replaces the
        // old.
        OutputStream out = new FileOutputStream(new File(dir, fileName));
        try {
            out.write(content.getBytes("UTF-8"));
        } finally {
            out.close();
        }
    }
}
