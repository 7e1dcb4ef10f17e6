/*
 * Zips a file or folder and extracts a zip into a folder. A folder is walked depth-first with
 * entry names relative to its parent, while a single file becomes one entry named by its last path
 * segment. Extraction rewrites ".." in entry names, checks each target's canonical path against
 * the destination and reports check failures through ExceptionUtil; only a SecurityException from
 * that check stops it. Zipping reports failure by returning false.
 */
package com.study.m.html.utils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class ZipMakerTemp {


    // Source is the path to the file or folder to zip.
    // Destination is the output file, including path. Example: "/sdcard/Downloads/file.zip"
    public static boolean zipFileAtPath(String source, String destination) {
        // Stays true unless the catch runs; the stack trace is printed and a partly written
        // destination file is left in place.
        boolean success = true;

        final int BUFFER = 2048;
        File sourceFile = new File(source);
        BufferedInputStream origin = null;
        // The streams opened here are closed however zipping ends.
        try (FileOutputStream dest = new FileOutputStream(destination);
             ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(
                    dest))) {
            if (sourceFile.isDirectory()) {
                // Entries are relative to the parent, so they keep the folder name.
                zipSubFolder(out, sourceFile, sourceFile.getParent().length() + 1);
            } else {
                byte[] data = new byte[BUFFER];
                try (FileInputStream fi = new FileInputStream(source)) {
                    origin = new BufferedInputStream(fi, BUFFER);

                    // "/sdcard/notes/a.txt" is stored as "a.txt".
                    ZipEntry entry = new ZipEntry(getLastPathComponent(source));
                    entry.setTime(sourceFile.lastModified()); // to keep modification time after unzipping
                    out.putNextEntry(entry);
                    int count;

                    while ((count = origin.read(data, 0, BUFFER)) != -1) {
                        out.write(data, 0, count);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            success = false;
        }
        return success;

    }

    /**
     * Recurses depth-first and folders get no entries of their own, so empty folders are dropped.
     * A null from listFiles throws, which zipFileAtPath turns into false.
     */
    private static void zipSubFolder(ZipOutputStream out, File folder,
                                     int basePathLength) throws IOException {

        final int BUFFER = 2048;

        File[] fileList = folder.listFiles();
        BufferedInputStream origin = null;
        for (File file : fileList) {
            if (file.isDirectory()) {
                zipSubFolder(out, file, basePathLength);
            } else {
                String unmodifiedFilePath = file.getPath();

                byte[] data = new byte[BUFFER];
                // Cuts the parent path and its separator: under parent "/sdcard" (8 characters
                // with the slash), "/sdcard/proj/a.js" becomes "proj/a.js".
                String relativePath = unmodifiedFilePath
                        .substring(basePathLength);
                try (FileInputStream fi = new FileInputStream(unmodifiedFilePath)) {
                    origin = new BufferedInputStream(fi, BUFFER);
                    ZipEntry entry = new ZipEntry(relativePath);
                    entry.setTime(file.lastModified()); // to keep modification time after unzipping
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
     * "dir/" gives "dir" because split drops trailing empty strings, and "/" gives no segments,
     * hence "".
     */
    public static String getLastPathComponent(String filePath) {
        String[] segments = filePath.split("/");
        if (segments.length == 0) {
            return "";
        }
        return segments[segments.length - 1];
    }



    public static void unzipFiles(File filePath, File destinationFolder) throws IOException {
        // Opened before the try, so the finally closes it whatever happens inside.
        ZipInputStream zipIn = new ZipInputStream(new BufferedInputStream(new FileInputStream(filePath)));

        // One reporter per call, so every failure in this extraction is written under the same
        // database key, each replacing the last.
        ExceptionUtil exceptionUtil = new ExceptionUtil();
        try {
            ZipEntry entry;
            byte[] buffer = new byte[1024];

            while ((entry = zipIn.getNextEntry()) != null) {
                String filename = sanitizeEntryName(entry.getName());
                File file = new File(destinationFolder, filename);

                try {
                    ensureZipPathSafety(file, destinationFolder.getPath());
                } catch (SecurityException e) {
                    exceptionUtil.saveCrashInfo(e);
                    throw e;
                } catch (Exception e) {
                    exceptionUtil.saveCrashInfo(e);
                }

                final File parentDir;
                // A directory entry needs itself created; a file entry needs its parent.
                if (entry.isDirectory()) {
                    parentDir = file;
                } else {
                    parentDir = file.getParentFile();
                }

                // Existing directories pass; a failed mkdirs ends the whole extraction.
                if(!parentDir.isDirectory()&&!parentDir.mkdirs()){
                    throw new FileNotFoundException("Failed to ensure directory: "+ parentDir.getAbsolutePath());
                }

                if (entry.isDirectory())
                    continue;

                FileOutputStream out = new FileOutputStream(file);
                try {
                    int len;
                    // Copies until the current entry ends; an existing file is overwritten.
                    while ((len = zipIn.read(buffer)) != -1) {
                        out.write(buffer, 0, len);
                    }
                } finally {
                    // we must always close the output file
                    out.close();
                }
            }
        } finally {
            zipIn.close();
        }
    }

    /**
     * Canonical paths resolve ".", ".." and symbolic links before the prefix test.
     */
    private static void ensureZipPathSafety(final File outputFile, final String destDirectory) throws Exception {
        String destinationPath = new File(destDirectory).getCanonicalPath();
        String canonicalPath = outputFile.getCanonicalPath();
        if (!canonicalPath.startsWith(destinationPath)) {
            throw new SecurityException(String.format("Found Zip Path Traversal Vulnerability with %s", canonicalPath));
        }
    }

    /**
     * Dots are replaced pair by pair: "../x" becomes "_/x" and "...." becomes "__".
     */
    private static String sanitizeEntryName(String entryName) {
        // Replace any ".." sequence with "_"
        return entryName.replaceAll("\\.\\.", "_");
    }

}
