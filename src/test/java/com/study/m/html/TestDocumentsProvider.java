/*
 * A fake documents provider over local folders, in which each document id is the file's absolute
 * path. treeUri and documentUri register the provider under AUTHORITY and build URIs whose ids are
 * those paths. query returns one row for a document, or one row per entry for a child-documents
 * URI; call creates a file or folder under a parent. displayNames is static and shared by every
 * instance and test, so an entry stays until it is removed.
 */
package com.study.m.html;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.provider.DocumentsContract.Document;
import android.webkit.MimeTypeMap;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Test helper: answers document and tree URIs over local folders, as a file manager's documents
 * provider does (Robolectric cannot query a DocumentsProvider itself); a document's id is its path.
 */
public class TestDocumentsProvider extends ContentProvider {

    /**
     * URIs built by treeUri and documentUri use this authority, so resolver calls on them reach
     * this provider.
     */
    static final String AUTHORITY = "com.study.m.html.test.documents";

    /** Display names that differ from the file's name, by path (a picked file may name itself anything). */
    static final Map<String, String> displayNames = new HashMap<>();

    /**
     * The default projection when a caller passes null. addRow names each value by column, so a
     * narrower projection simply takes fewer values.
     */
    private static final String[] COLUMNS = {Document.COLUMN_DOCUMENT_ID, Document.COLUMN_DISPLAY_NAME,
            Document.COLUMN_MIME_TYPE, Document.COLUMN_FLAGS, Document.COLUMN_SIZE, Document.COLUMN_LAST_MODIFIED};

    static Uri treeUri(File folder) {
        Robolectric.setupContentProvider(TestDocumentsProvider.class, AUTHORITY);
        // For example, a folder at /a/site gives a tree URI whose document id is "/a/site".
        return DocumentsContract.buildTreeDocumentUri(AUTHORITY, folder.getPath());
    }

    static Uri documentUri(File file) {
        Robolectric.setupContentProvider(TestDocumentsProvider.class, AUTHORITY);
        return DocumentsContract.buildDocumentUri(AUTHORITY, file.getPath());
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(projection != null ? projection : COLUMNS);
        // getDocumentId reads the document part, so document, tree-based document and child URIs
        // all resolve to a path.
        File file = new File(DocumentsContract.getDocumentId(uri));
        // Child-documents URIs end in the segment "children". Any other URI is answered as a
        // single document.
        if ("children".equals(uri.getLastPathSegment())) {
            File[] files = file.listFiles();
            // listFiles returns null when the path is not a readable folder, and the cursor is
            // then left empty.
            if (files != null) {
                for (File child : files) {
                    addRow(cursor, child);
                }
            }
        } else if (file.exists()) {
            addRow(cursor, file);
        }
        return cursor;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // A mode such as "r" or "rw" is turned into open flags. A missing file throws
        // FileNotFoundException.
        return ParcelFileDescriptor.open(new File(DocumentsContract.getDocumentId(uri)), ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        // Every call is treated as creating a document, whatever the method name. The extras must
        // carry the parent URI, the display name and the MIME type.
        Uri parent = extras.getParcelable(DocumentsContract.EXTRA_URI);
        File file = new File(DocumentsContract.getDocumentId(parent), extras.getString(Document.COLUMN_DISPLAY_NAME));
        try {
            // The folder MIME type selects mkdirs; any other type selects createNewFile. Either
            // one returns false when the path already exists, so creating "a.html" twice returns
            // null the second time.
            if (Document.MIME_TYPE_DIR.equals(extras.getString(Document.COLUMN_MIME_TYPE)) ? !file.mkdirs() : !file.createNewFile()) {
                return null;
            }
        } catch (IOException e) {
            return null;
        }
        Bundle out = new Bundle();
        // The new file's path becomes its document id under the parent's tree.
        out.putParcelable(DocumentsContract.EXTRA_URI, DocumentsContract.buildDocumentUriUsingTree(parent, file.getPath()));
        return out;
    }

    @Override
    public String getType(Uri uri) {
        return type(new File(DocumentsContract.getDocumentId(uri)));
    }

    private static String type(File file) {
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(file.getName()));
        // Folders are checked first, then the type found from the file's extension, with
        // "application/octet-stream" when none is found.
        return file.isDirectory() ? Document.MIME_TYPE_DIR : type != null ? type : "application/octet-stream";
    }

    private static void addRow(MatrixCursor cursor, File file) {
        MatrixCursor.RowBuilder row = cursor.newRow();
        row.add(Document.COLUMN_DOCUMENT_ID, file.getPath());
        // A path listed in displayNames shows that name; any other file shows its own name.
        row.add(Document.COLUMN_DISPLAY_NAME, displayNames.getOrDefault(file.getPath(), file.getName()));
        row.add(Document.COLUMN_MIME_TYPE, type(file));
        // Every row may be written and deleted. Folders may also have children created in them.
        row.add(Document.COLUMN_FLAGS, Document.FLAG_SUPPORTS_WRITE | Document.FLAG_SUPPORTS_DELETE
                | (file.isDirectory() ? Document.FLAG_DIR_SUPPORTS_CREATE : 0));
        row.add(Document.COLUMN_SIZE, file.length());
        row.add(Document.COLUMN_LAST_MODIFIED, file.lastModified());
    }

    /**
     * Inserting is not supported here and returns null.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    /**
     * Deleting changes nothing and reports zero rows.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Updating changes nothing and reports zero rows.
        return 0;
    }
}
