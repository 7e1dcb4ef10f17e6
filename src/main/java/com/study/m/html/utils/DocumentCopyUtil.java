/*
 * Copies a folder tree between storage-access-framework DocumentFile trees and plain java.io.File
 * folders, in all four directions, reporting progress as a whole percentage. Each public entry
 * method stores the listener and sets totalBytes from the size of the source tree. It then calls a
 * private recursive walker that recreates each subfolder at the destination and streams each file
 * through a 1024-byte buffer. All walkers add every chunk to the shared currentBytes field, which
 * only grows, and report currentBytes * 100 / totalBytes.
 */
package com.study.m.html.utils;

import android.content.Context;

import androidx.documentfile.provider.DocumentFile;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;

public class DocumentCopyUtil {

    //Listener
    public interface OnProgressChangedListener {
        /**
         * Receives the percentage after each written chunk, on the thread that started the copy,
         * since the walkers call it directly.
         */
        void onProgressChanged(int progress);
    }

    /**
     * Set by each public entry method and read by its walker; progress reports go through this
     * field, not a parameter.
     */
    OnProgressChangedListener onProgressChangedListener;
    /**
     * Divisor for every progress value, taken from the source tree's size before any byte is
     * copied.
     */
    long totalBytes = 0;
    /**
     * Running count of bytes written, added to after every chunk across all files of a walk.
     */
    long currentBytes = 0;

    //DocumentFile to DocumentFile
    
    public void copyDocumentFolder(DocumentFile source, DocumentFile destination, Context context, OnProgressChangedListener listener) {
        onProgressChangedListener = listener;
        // DocumentFolderSize measures the source DocumentFile tree; if it reports 0, every
        // progress division later fails and is silently skipped.
        totalBytes = new DocumentFolderSize().getDocumentFolderSize(source);
        copyFiles(source, destination, context);
    }
    
    /**
     * Lists the children of dir. Files are streamed into newly created documents in dest, and
     * folders are recreated with createDirectory and walked recursively, depth first.
     */
    private void copyFiles(DocumentFile dir, DocumentFile dest, Context context) {
        ArrayList<DocumentFile> documentArr = DocumentFileUtil.listDocumentFiles(dir);
        for (int i = 0; i < documentArr.size(); i++) {
            if (documentArr.get(i).isFile()) {
                // Creates a new document with a wildcard MIME type in the destination. If the
                // creation returns null, getUri throws a NullPointerException, which the
                // IOException catch does not handle. Both streams are closed however the copy ends.
                try (InputStream in = context.getContentResolver().openInputStream(documentArr.get(i).getUri());
                     OutputStream out = context.getContentResolver().openOutputStream(dest.createFile("*/*", documentArr.get(i).getName()).getUri())) {
                    byte[] buf = new byte[1024];
                    int len;
                    // InputStream.read never returns 0 for a non-empty buffer, so the loop ends
                    // only at end of stream (-1).
                    while ((len = in.read(buf)) > 0) {
                        out.write(buf, 0, len);
                        try {
                            currentBytes = currentBytes + len;
                            // Multiplying before dividing keeps precision. For example, 512 of
                            // 2048 bytes gives 51200 / 2048 = 25, while 512 / 2048 * 100 would be
                            // 0. A zero totalBytes or a null listener throws here, and the empty
                            // catch ignores it.
                            int percentage = (int) ((currentBytes * 100) / totalBytes);
                            onProgressChangedListener.onProgressChanged(percentage);
                        } catch (Exception err) {}
                    }
                } catch (IOException err) {}
            } else {
                copyFiles(documentArr.get(i), dest.createDirectory(documentArr.get(i).getName()), context);
            }
        }
    }
    
    //DocumentFile to File
    
    public void copyFolderFromDocumentFile(DocumentFile source, File destination, Context context, OnProgressChangedListener listener) {
        onProgressChangedListener = listener;
        // Same setup as copyDocumentFolder, but the destination is a plain folder path.
        totalBytes = new DocumentFolderSize().getDocumentFolderSize(source);
        copyFilesFromDocumentFile(source, destination, context);
    }
    
    /**
     * Reads each document through the content resolver and writes it as a plain File under dest;
     * subfolders are made on disk before recursing into them.
     */
    private void copyFilesFromDocumentFile(DocumentFile source, File dest, Context context) {
        ArrayList<DocumentFile> documentArr = DocumentFileUtil.listDocumentFiles(source);
        for (int i = 0; i < documentArr.size(); i++) {
            if (documentArr.get(i).isFile()) {
                try (InputStream in = context.getContentResolver().openInputStream(documentArr.get(i).getUri())) {
                    File destinationFile = new File(dest.getPath(), documentArr.get(i).getName());
                    // createNewFile returns false if the file exists. The FileOutputStream below
                    // then truncates it, so a same-named file is overwritten.
                    destinationFile.createNewFile();
                    try (FileOutputStream out = new FileOutputStream(destinationFile)) {
                        byte[] buffer = new byte[1024];
                        int length;
                        while ((length = in.read(buffer)) > 0) {
                            out.write(buffer, 0, length);
                            try {
                                currentBytes = currentBytes + length;
                                int percentage = (int) ((currentBytes * 100) / totalBytes);
                                onProgressChangedListener.onProgressChanged(percentage);
                            } catch (Exception err) {}
                        }
                    }
                } catch (IOException err) {}
            } else {
                // Example: dest "/a/b" and a child folder "img" give "/a/b/img", which
                // FileUtil.makeDir creates before the walk enters it.
                String newFolder = dest.getPath().concat("/").concat(documentArr.get(i).getName());
                FileUtil.makeDir(newFolder);
                copyFilesFromDocumentFile(documentArr.get(i), new File(newFolder), context);
            }
        }
    }
    
    //File to DocumentFile
    
    public void copyFolderToDocumentFile(File source, DocumentFile destination, Context context, OnProgressChangedListener listener) {
        onProgressChangedListener = listener;
        // Size comes from FileUtil.getDirectorySize for plain folders, instead of
        // DocumentFolderSize.
        totalBytes = FileUtil.getDirectorySize(source);
        copyFilesToDocumentFile(source, destination, context);
    }
    
    private void copyFilesToDocumentFile(File source, DocumentFile dest, Context context) {
        ArrayList<File> documentArr = new ArrayList<>();
        // listFiles returns null when source is not a readable directory; the empty list then
        // makes this call copy nothing.
        File[] files = source.listFiles();
        if (files != null) {
            documentArr.addAll(Arrays.asList(files));
        }
        for (int i = 0; i < documentArr.size(); i++) {
            if (documentArr.get(i).isFile()) {
                // Each plain file is read from disk and written into a new document created in
                // dest with a wildcard MIME type.
                try (InputStream in = new FileInputStream(documentArr.get(i));
                     OutputStream out = context.getContentResolver().openOutputStream(dest.createFile("*/*", documentArr.get(i).getName()).getUri())) {
                    byte[] buf = new byte[1024];
                    int len;
                    while ((len = in.read(buf)) > 0) {
                        out.write(buf, 0, len);
                        try {
                            currentBytes = currentBytes + len;
                            int percentage = (int) ((currentBytes * 100) / totalBytes);
                            onProgressChangedListener.onProgressChanged(percentage);
                        } catch (Exception err) {}
                    }
                } catch (IOException err) {}
            } else {
                // createDirectory makes a same-named child document folder, which becomes dest for
                // the recursive call.
                copyFilesToDocumentFile(documentArr.get(i), dest.createDirectory(documentArr.get(i).getName()), context);
            }
        }
    }
    
    //File to File
    
    public void copyFolderToFile(File source, File destination, Context context, OnProgressChangedListener listener) {
        onProgressChangedListener = listener;
        totalBytes = FileUtil.getDirectorySize(source);
        copyFilesToFile(source, destination, context);
    }
    
    /**
     * Plain-to-plain copy with the same buffering, overwrite and progress rules as
     * copyFilesFromDocumentFile.
     */
    private void copyFilesToFile(File source, File dest, Context context) {
        ArrayList<File> documentArr = new ArrayList<>();
        // listFiles is called twice, once for the null check and again to fill the list.
        if (source.listFiles() != null) {
            documentArr.addAll(Arrays.asList(source.listFiles()));
        }
        for (int i = 0; i < documentArr.size(); i++) {
            if (documentArr.get(i).isFile()) {
                try (InputStream in = new FileInputStream(documentArr.get(i))) {
                    File destinationFile = new File(dest.getPath(), documentArr.get(i).getName());
                    destinationFile.createNewFile();
                    try (FileOutputStream out = new FileOutputStream(destinationFile)) {
                        byte[] buffer = new byte[1024];
                        int length;
                        while ((length = in.read(buffer)) > 0) {
                            out.write(buffer, 0, length);
                            try {
                                currentBytes = currentBytes + length;
                                int percentage = (int) ((currentBytes * 100) / totalBytes);
                                onProgressChangedListener.onProgressChanged(percentage);
                            } catch (Exception err) {}
                        }
                    }
                } catch (IOException err) {}
            } else {
                // The child folder path is built by string joining with "/", then created before
                // the recursive walk.
                String newFolder = dest.getPath().concat("/").concat(documentArr.get(i).getName());
                FileUtil.makeDir(newFolder);
                copyFilesToFile(documentArr.get(i), new File(newFolder), context);
            }
        }
    }


}
