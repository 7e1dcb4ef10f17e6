package com.study.m.html;

import androidx.documentfile.provider.DocumentFile;

import org.robolectric.RuntimeEnvironment;

import java.io.File;

/** Test helper: the document tree of a local folder, for the utils' tests in another package. */
public final class TestUtilAccess {

    private TestUtilAccess() {
    }

    /**
     * Wraps TestDocumentsProvider's tree URI for the folder as a DocumentFile of the test
     * application.
     */
    public static DocumentFile treeDocument(File folder) {
        return DocumentFile.fromTreeUri(RuntimeEnvironment.getApplication(), TestDocumentsProvider.treeUri(folder));
    }
}
