package com.study.m.html.utils;

import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Comparator;

public class FileUtil {

    public static String getExternalStorageDir() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    /**
     * Makes the folder with every missing parent.
     */
    public static void makeDir(String path) {
        // The result of mkdirs is ignored, and an existing folder is left as it is.
        new File(path).mkdirs();
    }

    /**
     * The bytes of every file below the folder, counted recursively; a file gives its own length.
     */
    public static long getDirectorySize(File file) {
        // A missing path is neither a file nor listable, so it counts as 0.
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] files = file.listFiles();
        // listFiles is null for an unreadable folder, which then counts as 0.
        if (files != null) {
            for (File child : files) {
                size += getDirectorySize(child);
            }
        }
        return size;
    }

    /**
     * Replaces the whole file with the text, making its parent folders first.
     */
    public static void writeFile(String path, String text) {
        File file = new File(path);
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        // Opening with false truncates the file, so shorter text leaves no old bytes behind.
        try (FileOutputStream out = new FileOutputStream(file, false)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        } catch (Exception ignored) {
        }
    }

    /**
     * The whole text of the file, or "" when it cannot be read.
     */
    public static String readFile(String path) {
        try (FileInputStream in = new FileInputStream(path)) {
            // The buffer is sized from the length at open. If the file shrinks, -1 ends the loop
            // early; if it grows, the added bytes are not read.
            byte[] data = new byte[(int) new File(path).length()];
            int read = 0;
            while (read < data.length) {
                int count = in.read(data, read, data.length - read);
                if (count < 0) {
                    break;
                }
                read += count;
            }
            // Only the bytes actually read are decoded.
            return new String(data, 0, read, StandardCharsets.UTF_8);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Sorts in place by last-modified time, oldest first when ascending.
     */
    public static void sortFileList(File[] files, boolean isAscending) {
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File lhs, File rhs) {
                if (isAscending) {
                    return Long.compare(lhs.lastModified(), rhs.lastModified());
                } else {
                    return Long.compare(rhs.lastModified(), lhs.lastModified());
                }
            }
        });
    }

    /**
     * Renames in the same folder; false when the new name is taken or the rename fails.
     */
    public static boolean renameFile(String path, String newName) {
        File file = new File(path);
        File renamed = new File(file.getParentFile(), newName);
        // The existence check keeps the rename from touching another file, so renaming a.html to
        // b.html fails when b.html exists.
        return !renamed.exists() && file.renameTo(renamed);
    }

    /**
     * Deletes a file, or a folder with everything inside it.
     */
    public static void deleteFile(String path) {
        File file = new File(path);
        // listFiles is null for a plain file, which skips the loop. Children go first because
        // File.delete only removes empty folders.
        File[] files = file.listFiles();
        if (files != null) {
            for (File child : files) {
                deleteFile(child.getPath());
            }
        }
        file.delete();
    }

    /**
     * The folder itself at index 0 when it does not exist, else the first free "name (index)".
     */
    public static File makeUniqueDestFolder(File folder, int index) {
        while (true) {
            // Index 0 tries the folder itself. For example, with "site" and "site (1)" taken,
            // index 0 returns "site (2)".
            File candidate = index == 0 ? folder : new File(folder.getParentFile(), folder.getName() + " (" + index + ")");
            if (!candidate.exists()) {
                return candidate;
            }
            index++;
        }
    }

    /**
     * Like makeUniqueDestFolder, with the number put before the extension: "a (1).html".
     */
    public static File makeUniqueDestFile(File file, int index) {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        // dot > 0 keeps a leading-dot name such as ".htaccess" whole. "a.b.html" gives "a.b
        // (1).html".
        String base = dot > 0 ? name.substring(0, dot) : name;
        String extension = dot > 0 ? name.substring(dot) : "";
        while (true) {
            File candidate = index == 0 ? file : new File(file.getParentFile(), base + " (" + index + ")" + extension);
            if (!candidate.exists()) {
                return candidate;
            }
            index++;
        }
    }

    /**
     * The external storage documents URI of a path under external storage, which a file manager
     * opens.
     */
    public static Uri convertFilePathToOpenableUri(String path) {
        // The storage root plus "/" is stripped, so root + "/Download/a.html" becomes document id
        // "primary:Download/a.html".
        String relativePath = path.replace(getExternalStorageDir().concat("/"), "");
        return DocumentsContract.buildDocumentUri("com.android.externalstorage.documents", "primary:" + relativePath);
    }

    /**
     * The text after the last dot of the name, or null when the name has none.
     */
    public static String getFileExtension(File file) {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        // ".htaccess" gives "htaccess", and "a." gives "".
        return dot == -1 ? null : name.substring(dot + 1);
    }

    /**
     * The MIME type of the file's extension, or null when it is unknown.
     */
    public static String getMimeType(File file) {
        String extension = getFileExtension(file);
        if (extension == null) {
            return null;
        }
        // The extension is lower-cased so that "A.HTML" and "a.html" give the same type.
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());
    }
}
