/*
 * Tests the four copy methods of DocumentCopyUtil, one for each pairing of a document tree and a
 * plain folder as source and target. Each copy gets a freshly written source tree of two files,
 * one in a subfolder, and its own empty destination, and reports progress into one shared list
 * that assertCopied checks and then clears.
 */
package com.study.m.html.utils;

import static com.study.m.html.TestUtilAccess.treeDocument;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DocumentCopyUtilTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Gathers every progress value a copy reports; cleared after each checked copy so runs do not
     * mix.
     */
    private final List<Integer> progress = new ArrayList<>();

    private File source() {
        // Rewritten on each call, so every copy starts from the same two files: eight bytes in
        // a.txt and two in sub/b.txt.
        File source = new File(context.getCacheDir(), "source");
        FileUtil.writeFile(source + "/a.txt", "aaaaaaaa");
        FileUtil.writeFile(source + "/sub/b.txt", "bb");
        return source;
    }

    private File destination(String name) {
        File destination = new File(context.getCacheDir(), name);
        destination.mkdirs();
        return destination;
    }

    private void assertCopied(File destination) {
        assertEquals("aaaaaaaa", FileUtil.readFile(destination + "/a.txt"));
        assertEquals("bb", FileUtil.readFile(destination + "/sub/b.txt"));
        // Only the last reported value is checked: a finished copy is expected to end on 100.
        assertEquals(100, (int) progress.get(progress.size() - 1));
        progress.clear();
    }

    @Test
    public void copiesATreeInEachDirectionReportingProgressUpTo100() {
        File docToDoc = destination("docToDoc");
        // treeDocument wraps a cache folder as a document tree, so a document target can still be
        // checked as plain files.
        new DocumentCopyUtil().copyDocumentFolder(treeDocument(source()), treeDocument(docToDoc), context, progress::add);
        assertCopied(docToDoc);
        File docToFile = destination("docToFile");
        new DocumentCopyUtil().copyFolderFromDocumentFile(treeDocument(source()), docToFile, context, progress::add);
        assertCopied(docToFile);
        File fileToDoc = destination("fileToDoc");
        new DocumentCopyUtil().copyFolderToDocumentFile(source(), treeDocument(fileToDoc), context, progress::add);
        assertCopied(fileToDoc);
        File fileToFile = destination("fileToFile");
        new DocumentCopyUtil().copyFolderToFile(source(), fileToFile, context, progress::add);
        assertCopied(fileToFile);
    }

    @Test
    public void anEmptySourceCopiesNothing() {
        File empty = destination("empty");
        File target = destination("target");
        // Copying an empty folder, as documents or as files, is expected to create nothing and
        // report no progress at all, not even 100.
        new DocumentCopyUtil().copyDocumentFolder(treeDocument(empty), treeDocument(target), context, progress::add);
        new DocumentCopyUtil().copyFolderToFile(empty, target, context, progress::add);
        assertEquals(0, target.list().length);
        assertTrue(progress.isEmpty());
    }
}
