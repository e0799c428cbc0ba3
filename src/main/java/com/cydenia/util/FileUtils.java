/*
 * Gathers stream and file operations over java.io, and each file or zip stream it opens is closed
 * through IoUtils in a finally block. The private copy loop moves bytes in 8 KB chunks. It backs
 * readFile and write, and through write it also backs copyFile, copyDir and unzip. Text is always
 * UTF-8.
 */
package com.cydenia.util;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * File helpers of the plugins: text read and write (UTF-8), copy, delete, unzip and MD5.
 */
public final class FileUtils {

    public static void writeFile(File file, String content, boolean append) throws IOException {
        // With append true the bytes are added to the end of the file. With false they replace its
        // contents, and a missing file is created.
        FileOutputStream out = new FileOutputStream(file, append);
        try {
            out.write(content.getBytes("UTF-8"));
        } finally {
            IoUtils.close(out);
        }
    }

    /**
     * Returns null when the file does not exist.
     */
    public static String readFile(File file) throws IOException {
        if (!file.exists()) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        InputStream in = new FileInputStream(file);
        try {
            copy(in, out);
        } finally {
            IoUtils.close(in);
        }
        // The text is decoded only after the whole file is read, so a multi-byte UTF-8 character
        // that straddles an 8 KB chunk stays intact.
        return out.toString("UTF-8");
    }

    public static void delete(File file) {
        // listFiles returns null for a plain file. Children are deleted depth-first before the
        // directory itself, because a directory cannot be deleted while it still has entries.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }

    /**
     * storageType 1 is the app's directory on external storage, any other the internal one.
     */
    public static String getAppDir(int storageType, Context context) {
        File dir = (storageType == 1) ? context.getExternalFilesDir(null) : context.getFilesDir();
        return dir.getAbsolutePath();
    }

    public static void copyFile(File source, File target) throws IOException {
        InputStream in = new FileInputStream(source);
        try {
            write(in, target);
        } finally {
            IoUtils.close(in);
        }
    }

    /**
     * True when the target is the source directory or lies inside it.
     */
    public static boolean isInvalidCopyTarget(File source, File target) throws IOException {
        String sourcePath = source.getCanonicalPath();
        String targetPath = target.getCanonicalPath();
        // Appending the separator keeps a sibling such as /data/a2 from counting as inside
        // /data/a. Canonical paths resolve .. and symbolic links first.
        return targetPath.equals(sourcePath) || targetPath.startsWith(sourcePath + File.separator);
    }

    public static void copyDir(File source, File target) throws IOException {
        // mkdirs runs first, so an empty source directory still yields an empty target. Files
        // already at the target are overwritten.
        target.mkdirs();
        File[] children = source.listFiles();
        if (children != null) {
            for (File child : children) {
                File copy = new File(target, child.getName());
                if (child.isDirectory()) {
                    copyDir(child, copy);
                } else {
                    copyFile(child, copy);
                }
            }
        }
    }

    public static void unzip(File zipFile, File targetDir) throws IOException {
        ZipInputStream in = new ZipInputStream(new FileInputStream(zipFile));
        try {
            for (ZipEntry entry = in.getNextEntry(); entry != null; entry = in.getNextEntry()) {
                File file = new File(targetDir, entry.getName());
                if (entry.isDirectory()) {
                    file.mkdirs();
                } else {
                    // Parent directories are made even when the archive lists no directory
                    // entries. write stops at the end of the current entry, because ZipInputStream
                    // reports -1 there, and getNextEntry then moves the loop on.
                    file.getParentFile().mkdirs();
                    write(in, file);
                }
            }
        } finally {
            IoUtils.close(in);
        }
    }

    public static String getFileMd5(String path) throws Exception {
        MessageDigest digest = MessageDigest.getInstance("MD5");
        InputStream in = new FileInputStream(path);
        try {
            byte[] buffer = new byte[8192];
            for (int n = in.read(buffer); n != -1; n = in.read(buffer)) {
                digest.update(buffer, 0, n);
            }
        } finally {
            IoUtils.close(in);
        }
        // %032x pads on the left with zeros, so a digest whose first byte is 0x00 still gives all
        // 32 hex digits.
        return String.format("%032x", new BigInteger(1, digest.digest()));
    }

    public static void write(InputStream in, File target) throws IOException {
        OutputStream out = new FileOutputStream(target);
        try {
            copy(in, out);
        } finally {
            IoUtils.close(out);
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        // The loop runs until read reports -1. Neither stream is flushed or closed here; that
        // stays with the caller.
        for (int n = in.read(buffer); n != -1; n = in.read(buffer)) {
            out.write(buffer, 0, n);
        }
    }
}
