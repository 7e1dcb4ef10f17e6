package com.study.m.html.utils;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.documentfile.provider.DocumentFile;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class DocumentFileUtil {

    /**
     * Holds the same text as the prefix that requestTreeUriPermission appends folder paths to.
     */
    public static Uri EXTERNAL_STORAGE_DIRECTORY_URI = Uri.parse("content://com.android.externalstorage.documents/tree/primary%3AAndroid%2Fmedia/document/primary%3A");

    /**
     * Never returns null. A file, or a folder whose listFiles returns null, yields an empty list.
     */
    public static ArrayList<DocumentFile> listDocumentFiles(DocumentFile dir) {
        ArrayList<DocumentFile> documentArr = new ArrayList<>();
        if (dir.isDirectory()) {
            DocumentFile[] documentFiles = dir.listFiles();
            if (documentFiles != null) {
                documentArr.addAll(Arrays.asList(documentFiles));
            }
        }
        return documentArr;
    }

    /**
     * Activity.getPreferences is private to this activity's class, so a URI saved from one
     * activity can't be read back from another.
     */
    public static void saveTreeUri(Activity act, Uri uri, String key) {
        act.getPreferences(Activity.MODE_PRIVATE).edit().putString(key, uri.toString()).apply();
    }

    /**
     * With nothing saved, the empty default is parsed, so callers get a Uri object rather than
     * null.
     */
    public static Uri getSavedTreeUri(Activity act, String key) {
        return Uri.parse(act.getPreferences(Activity.MODE_PRIVATE).getString(key, ""));
    }

    /**
     * Example: dir equal to the storage root plus "/Docs/My Files" becomes "Docs%2FMy%20Files"
     * after the prefix. The method returns true only when a persisted grant has exactly that URI
     * and allows writing. The grant list is fetched again on each iteration.
     */
    public static boolean checkTreeUriPermissions(Context context, String dir) {
        String ROOT_DIR_URI_STRING = "content://com.android.externalstorage.documents/tree/primary%3A";
        // replace strips every occurrence of the root-plus-slash text, and replaceAll then encodes
        // whatever path remains.
        String REQUEST_DIR_URI_TO_VERIFY = ROOT_DIR_URI_STRING.concat(dir.replace(FileUtil.getExternalStorageDir().concat("/"), "").replaceAll("/", "%2F").replaceAll(" ", "%20"));
        Uri mUri = Uri.parse(REQUEST_DIR_URI_TO_VERIFY);
        for (int i = 0; i < context.getContentResolver().getPersistedUriPermissions().size(); i++) {
            if (context.getContentResolver().getPersistedUriPermissions().get(i).getUri().equals(mUri) && context.getContentResolver().getPersistedUriPermissions().get(i).isWritePermission()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Builds the same tree URI as checkTreeUriPermissions and returns it, without consulting any
     * grants.
     */
    public static Uri GET_ROOT_TREE_URI(String dir) {
        String ROOT_DIR_URI_STRING = "content://com.android.externalstorage.documents/tree/primary%3A";
        String UNIQUE_URI_PART = dir.replace(FileUtil.getExternalStorageDir().concat("/"), "").replaceAll("/", "%2F").replaceAll(" ", "%20");
        String ROOT_DIR_URI_STRING_FOR_REAL = ROOT_DIR_URI_STRING.concat(UNIQUE_URI_PART);
        return Uri.parse(ROOT_DIR_URI_STRING_FOR_REAL);
    }

    /**
     * The treeUri argument is a file path. The folder is made on disk, then the path is encoded
     * onto the longer document prefix and passed to the folder picker as its starting location.
     * The picker's answer arrives through the activity's result callback with requestCode.
     */
    public static void requestTreeUriPermission(Activity act, int requestCode, String treeUri) {
        FileUtil.makeDir(treeUri);
        String ROOT_DIR_URI_STRING_2 = "content://com.android.externalstorage.documents/tree/primary%3AAndroid%2Fmedia/document/primary%3A";
        String UNIQUE_URI_PART = treeUri.replace(FileUtil.getExternalStorageDir().concat("/"), "").replaceAll("/", "%2F").replaceAll(" ", "%20");
        String ROOT_DIR_URI_STRING_FOR_REAL = ROOT_DIR_URI_STRING_2.concat(UNIQUE_URI_PART);
        Uri mUri = Uri.parse(ROOT_DIR_URI_STRING_FOR_REAL);
        Intent intent = new Intent();
        intent.setAction("android.intent.action.OPEN_DOCUMENT_TREE");
        intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, mUri);
        // The persistable and prefix flags together allow the chosen tree's grant to be kept
        // across restarts and to cover its descendants.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION);
        try {
            // Starting fails when no app handles the picker intent; the catch then shows a short
            // toast instead of throwing.
            act.startActivityIfNeeded(intent, requestCode);
        } catch (Exception e) {
            Toast.makeText(act, "Please install a File Manager", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * False when zipping failed, so the archive is incomplete; the stream is closed either way.
     */
    public static boolean ZipDocumentFile(DocumentFile documentFile, OutputStream outputStream, Context context) {
        // close() runs after return true is evaluated, so an IOException while finishing the
        // archive still turns the result into false.
        try (ZipOutputStream zipOutputStream = new ZipOutputStream(outputStream)) {
            zip(zipOutputStream, documentFile, null, context);
            return true;
        }catch (IOException e) {
            return false;
        }
    }
    /**
     * Writes one entry per document, depth first. Example: folder "site" holding "a.html" gives
     * "site/" and then "site/a.html", since base is null only at the root. The separator is
     * File.separator, which is "/" on Android.
     */
    public static void zip(ZipOutputStream zipOutputStream, DocumentFile documentFile, @Nullable String base, Context context) throws IOException {
        String name = (base != null ? base + File.separator : "") + documentFile.getName() + (documentFile.isDirectory() ? File.separator : "");
        ZipEntry zipEntry = new ZipEntry(name);
        zipOutputStream.putNextEntry(zipEntry);
        if (documentFile.isFile()) {
            // The file is read to its end, whatever available() says, and then closed.
            try (InputStream inputStream = context.getContentResolver().openInputStream(documentFile.getUri())) {
                byte[] buffer = new byte[1024];
                int len;
                while ((len = inputStream.read(buffer)) != -1) {
                    zipOutputStream.write(buffer, 0, len);
                }
            }
        } else {
            DocumentFile[] files = documentFile.listFiles();
                for (DocumentFile subDocumentFile : files) {
                    // The trailing separator is cut from a folder's entry name before it becomes
                    // the base of its children, so the joined names hold no doubled slash.
                    zip(zipOutputStream, subDocumentFile, name.substring(0, name.length() - 1), context);
                }
        }
    }

    /**
     * Reads the whole document as text with the platform default charset. Any exception returns
     * "", so a failed read and an empty file give the same result.
     */
    public static String readDocumentFile(Context context, DocumentFile documentFile) {
        try {
            InputStream inputStream = context.getContentResolver().openInputStream(documentFile.getUri());
            InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
            BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
            char[] buffer = new char[1024];
            StringBuilder stringBuilder = new StringBuilder();
            while (true) {
                int c = bufferedReader.read(buffer);
                if (c == -1) {
                    break;
                } else {
                    stringBuilder.append(buffer, 0, c);
                }
            }
            bufferedReader.close();
            inputStreamReader.close();
            inputStream.close();
            return stringBuilder.toString();
        } catch (Exception err) {
            return "";
        }
    }

    /**
     * Returns at once; the write happens on a new thread, and any failure there is ignored.
     */
    public static void writeDocumentFile(Context context, DocumentFile documentFile, String text) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    ParcelFileDescriptor pfd = context.getContentResolver().openFileDescriptor(documentFile.getUri(), "w");
                    FileOutputStream fileOutputStream = new FileOutputStream(pfd.getFileDescriptor());
                    // Truncating to zero first means shorter new text leaves no tail of the old
                    // content.
                    fileOutputStream.getChannel().truncate(0);
                    // getBytes uses the platform default charset, matching how readDocumentFile
                    // decodes.
                    fileOutputStream.write(text.getBytes());
                    fileOutputStream.flush();
                    fileOutputStream.close();
                    pfd.close();
                } catch (Exception err) {
                }
            }
        }).start();
    }

    public static String getMimeTypeFromUri(Uri uri, Context context) {
        String mimeType;
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            ContentResolver cr = context.getContentResolver();
            mimeType = cr.getType(uri);
        } else {
            String fileExtension = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
            mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtension.toLowerCase());
        }
        return mimeType;
    }

    /**
     * Derives the extension from the resolver's MIME type, not from the name; for example
     * "text/html" maps to "html".
     */
    public static String getFileExtensionFromUri(Uri uri, Context context) {
        ContentResolver resolver = context.getContentResolver();
        MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
        return mimeTypeMap.getExtensionFromMimeType(resolver.getType(uri));
    }

    /**
     * Sorts the array in place by lastModified, oldest first when ascending. Any exception is
     * swallowed and leaves the array as the sort left it.
     */
    public static void sortDocumentList(DocumentFile[] documentFile, boolean isAscending) {
        try {
            Arrays.sort(documentFile, new Comparator<DocumentFile>() {
                @Override
                public int compare(DocumentFile lhs, DocumentFile rhs) {
                    if (isAscending) {
                        return Long.compare(lhs.lastModified(), rhs.lastModified());
                    } else {
                        return Long.compare(rhs.lastModified(), lhs.lastModified());
                    }
                }
            });
        } catch (Exception err) {}
    }

}
