/*
 * Builds zip archives from a file or folder and extracts zip archives into a folder. zipFileAtPath
 * writes a single file as one entry, or hands a folder to zipSubFolder, which recurses depth-first
 * and names each file by its path relative to the folder's parent. unzipFiles streams entries one
 * at a time, rewrites ".." in names and refuses any entry whose canonical path leaves the
 * destination. It creates folders as needed before writing files.
 */
package com.study.m.html.utils;

import android.os.Build;
import android.util.Log;

import dalvik.system.ZipPathValidator;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class ZipMaker {

    private static final String TAG = "ZipMaker";

    /**
     * Returns false instead of throwing. The catch runs after try-with-resources has closed both
     * streams, so the delete there acts on a closed file.
     */
    public static boolean zipFileAtPath(String srcPath, String dstPath) {
        BufferedInputStream origin = null;
        // The streams are closed however zipping ends, and a partly written destination file is
        // deleted.
        try (FileOutputStream dest = new FileOutputStream(dstPath);
             ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(dest))) {
            File srcFile = new File(srcPath);
            if (!srcFile.isDirectory()) {
                byte[] data = new byte[2048];
                try (FileInputStream fi = new FileInputStream(srcPath)) {
                    origin = new BufferedInputStream(fi, 2048);
                    // Only the last path segment is kept, so "/sdcard/a/b.txt" is stored as
                    // "b.txt".
                    ZipEntry entry = new ZipEntry(getLastPathComponent(srcPath));
                    // Keeping the source time lets extraction restore the modification date.
                    entry.setTime(srcFile.lastModified());
                    out.putNextEntry(entry);
                    int count;
                    while ((count = origin.read(data, 0, 2048)) != -1) {
                        out.write(data, 0, count);
                    }
                    origin.close();
                }
            } else {
                // Cutting off the parent path and its separator gives entry names such as
                // "proj/a.html".
                zipSubFolder(out, srcFile, srcFile.getParent().length() + 1);
            }
            return true;
        } catch (Exception e) {
            Log.e(TAG, "Error zipping file: " + e.getMessage());
            new File(dstPath).delete();
            return false;
        }
    }

    /**
     * Directories add no entries of their own, so empty folders are not stored. A null from
     * listFiles throws in the loop, and zipFileAtPath turns that into false.
     */
    private static void zipSubFolder(ZipOutputStream out, File folder, int basePathLength) throws IOException {
        final int BUFFER = 2048;
        File[] fileList = folder.listFiles();
        BufferedInputStream origin = null;
        for (File file : fileList) {
            if (file.isDirectory()) {
                zipSubFolder(out, file, basePathLength);
            } else {
                byte[] data = new byte[BUFFER];
                String unmodifiedFilePath = file.getPath();
                // With folder /sdcard/proj, basePathLength is 8 ("/sdcard" plus the separator), so
                // /sdcard/proj/css/a.css becomes "proj/css/a.css".
                String relativePath = unmodifiedFilePath.substring(basePathLength);
                try (FileInputStream fi = new FileInputStream(unmodifiedFilePath)) {
                    origin = new BufferedInputStream(fi, BUFFER);

                    ZipEntry entry = new ZipEntry(relativePath);
                    entry.setTime(file.lastModified());
                    out.putNextEntry(entry);
                    int count;

                    while ((count = origin.read(data, 0, BUFFER)) != -1) {
                        out.write(data, 0, count);
                    }

                    origin.close();
                }
            }
        }
    }

    /**
     * Throws on any failure, including SecurityException for an entry that escapes the
     * destination; files written before the failure stay on disk.
     */
    public static void unzipFiles(File zipFilePath, File destFolder) throws IOException {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            // From API 34 ZipInputStream rejects names containing ".." or a leading slash through
            // a process-wide validator. Clearing it lets this method apply its own rename and path
            // check instead, and it stays cleared for later zip reads in the process.
            ZipPathValidator.clearCallback();
        }

        try (ZipInputStream zipIn = new ZipInputStream(new BufferedInputStream(new FileInputStream(zipFilePath)))) {
            ZipEntry entry;
            byte[] buffer = new byte[1024];

            // Loop through each entry in the zip file
            while ((entry = zipIn.getNextEntry()) != null) {
                String filename = sanitizeEntryName(entry.getName()); // Sanitize entry name
                if (filename.isEmpty()) {
                    continue; // Skip entries with empty names
                }

                File file = new File(destFolder, filename);
                String canonicalPath = file.getCanonicalPath();
                String canonicalDest = destFolder.getCanonicalPath();

                // Ensure that the file we are writing is not outside the destination directory (Zip Slip Vulnerability Check)
                if (!canonicalPath.startsWith(canonicalDest)) {
                    // One bad entry aborts the whole extraction.
                    throw new SecurityException("Invalid zip entry path detected: " + entry.getName());
                }

                // Handle folder or file
                if (entry.isDirectory()) {
                    // An existing directory passes; if mkdirs fails on a missing one, extraction
                    // stops.
                    if (!file.isDirectory() && !file.mkdirs()) {
                        throw new IOException("Failed to create directory: " + file.getAbsolutePath());
                    }
                } else {
                    // Ensure the parent directory exists for files
                    File parent = file.getParentFile();
                    if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
                        throw new IOException("Failed to create parent directory: " + parent.getAbsolutePath());
                    }

                    // Write the file
                    try (FileOutputStream fos = new FileOutputStream(file)) {
                        int len;
                        // read returns -1 at the end of the current entry, which ends this entry's
                        // copy; an existing file is overwritten.
                        while ((len = zipIn.read(buffer)) > 0) {
                            fos.write(buffer, 0, len);
                        }
                    }
                }
            }
        }
    }

    private static String getLastPathComponent(String filePath) {
        String[] segments = filePath.split("/");
        // split drops trailing empty strings: "a/b/c.txt" gives "c.txt", "dir/" gives "dir", and
        // "/" gives an empty array, hence "".
        return segments.length == 0 ? "" : segments[segments.length - 1];
    }

    /**
     * Each ".." pair becomes "_", left to right: "../x" becomes "_/x" and "a...b" becomes "a_.b".
     */
    private static String sanitizeEntryName(String entryName) {
        // Replace any ".." sequence with "_"
        return entryName.replaceAll("\\.\\.", "_");
    }
}
