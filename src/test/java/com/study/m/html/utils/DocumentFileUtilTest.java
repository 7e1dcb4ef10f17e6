/*
 * Tests DocumentFileUtil and DocumentFolderSize against document trees built over cache folders
 * holding a.txt (four bytes) and sub/b.txt (two bytes). It covers size and listing, overwriting a
 * file with shorter text, zipping a subfolder, sorting by last-modified time, and building a tree
 * URI under external storage and checking its permissions. Robolectric's content-resolver shadow
 * lets one test swap the stream behind a document URI.
 */
package com.study.m.html.utils;

import static com.study.m.html.TestUtilAccess.treeDocument;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.documentfile.provider.DocumentFile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FilterInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

@RunWith(RobolectricTestRunner.class)
public class DocumentFileUtilTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private File folder(String name) {
        File folder = new File(context.getCacheDir(), name);
        FileUtil.writeFile(folder + "/a.txt", "aaaa");
        FileUtil.writeFile(folder + "/sub/b.txt", "bb");
        return folder;
    }

    @Test
    public void folderSizeAndListingOfAFileOrMissingFolder() {
        DocumentFile tree = treeDocument(folder("tree"));
        // The size adds file bytes through subfolders, 4 + 2 = 6; the listing gives only the two
        // direct children, a.txt and sub, and a file or a missing folder lists as empty.
        assertEquals(6, new DocumentFolderSize().getDocumentFolderSize(tree));
        assertEquals(2, DocumentFileUtil.listDocumentFiles(tree).size());
        assertTrue(DocumentFileUtil.listDocumentFiles(tree.findFile("a.txt")).isEmpty());
        assertTrue(DocumentFileUtil.listDocumentFiles(DocumentFile.fromFile(new File(context.getCacheDir(), "missing"))).isEmpty());
    }

    @Test
    public void writingAShorterTextLeavesNoOldBytes() throws Exception {
        DocumentFile file = treeDocument(folder("rw")).findFile("a.txt");
        DocumentFileUtil.writeDocumentFile(context, file, "a longer text");
        // The test does not take the write as done when the call returns: it reads again every 10
        // ms, up to 200 times (about two seconds), until the text appears.
        for (int i = 0; i < 200 && !DocumentFileUtil.readDocumentFile(context, file).equals("a longer text"); i++) {
            Thread.sleep(10);
        }
        // "a longer text" has 13 characters; if the five new ones only overwrote the start, the
        // file would read "shorter text", so "short" alone proves the old bytes are gone.
        DocumentFileUtil.writeDocumentFile(context, file, "short");
        for (int i = 0; i < 200 && !DocumentFileUtil.readDocumentFile(context, file).equals("short"); i++) {
            Thread.sleep(10);
        }
        assertEquals("short", DocumentFileUtil.readDocumentFile(context, file));
    }

    @Test
    public void zipNestsEntriesUnderTheirFolderWithAllOfAStreamThatReportsNothingAvailable() throws Exception {
        DocumentFile sub = treeDocument(folder("a")).findFile("sub");
        // A stream as from a pipe: available() says 0 though the data is there.
        boolean[] closed = {false};
        // The resolver now hands out this stream for b.txt's URI; since available() always says 0,
        // the zip must read until end of stream to get "bb".
        shadowOf(context.getContentResolver()).registerInputStream(sub.findFile("b.txt").getUri(), new FilterInputStream(new ByteArrayInputStream("bb".getBytes())) {
            @Override
            public int available() {
                return 0;
            }

            @Override
            public void close() throws IOException {
                closed[0] = true;
                super.close();
            }
        });
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        assertTrue(DocumentFileUtil.ZipDocumentFile(sub, bytes, context));
        List<String> entries = new ArrayList<>();
        // Reads the entries back in order, pairing each name with its content.
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(bytes.toByteArray()))) {
            for (ZipEntry entry = in.getNextEntry(); entry != null; entry = in.getNextEntry()) {
                entries.add(entry.getName() + "=" + new String(in.readAllBytes()));
            }
        }
        // The folder itself is expected as an empty entry "sub/", with its file nested under it as
        // "sub/b.txt"; names start at the folder that was zipped, not at the tree root.
        assertEquals(List.of("sub/=", "sub/b.txt=bb"), entries);
        assertTrue(closed[0]);
    }

    @Test
    public void sortsByLastModifiedBothWays() {
        File folder = folder("sort");
        // Times are in milliseconds, so a.txt is newer than sub.
        new File(folder, "a.txt").setLastModified(2_000_000L);
        new File(folder, "sub").setLastModified(1_000_000L);
        DocumentFile[] files = treeDocument(folder).listFiles();
        // Going by the results, true puts the older entry first and false the newer.
        DocumentFileUtil.sortDocumentList(files, true);
        assertEquals("sub", files[0].getName());
        DocumentFileUtil.sortDocumentList(files, false);
        assertEquals("a.txt", files[0].getName());
    }

    @Test
    public void treeUriOfAPathWithASpaceAndASubfolderAndItsPermission() {
        String dir = FileUtil.getExternalStorageDir() + "/My Dir/sub";
        Uri uri = DocumentFileUtil.GET_ROOT_TREE_URI(dir);
        // The volume becomes the "primary" root, and ':', ' ' and '/' in the document id are
        // percent-encoded as %3A, %20 and %2F.
        assertEquals("content://com.android.externalstorage.documents/tree/primary%3AMy%20Dir%2Fsub", uri.toString());
        // False before any grant and true after a persistable read and write grant on that same
        // URI, so the check is tied to the exact tree URI built above.
        assertFalse(DocumentFileUtil.checkTreeUriPermissions(context, dir));
        context.getContentResolver().takePersistableUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        assertTrue(DocumentFileUtil.checkTreeUriPermissions(context, dir));
    }
}
