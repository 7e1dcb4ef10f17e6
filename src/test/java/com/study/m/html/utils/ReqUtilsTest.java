/*
 * Plain JUnit tests, without Robolectric, of ReqUtils helpers: size text, telling binary from text
 * files, editor language from a file name, dark editor themes and directory listing. Files are
 * made in a TemporaryFolder that JUnit deletes after each test.
 */
package com.study.m.html.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ReqUtilsTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    @Test
    public void readableFileSizePicksTheLargestUnitReached() {
        // Zero prints as a bare "0"; other sizes use the largest unit reached with two decimals,
        // and even 512 bytes show as 0.50KB (512 / 1024), as 1536 shows as 1.50KB.
        assertEquals("0", ReqUtils.getReadableFileSize(0));
        assertEquals("0.50KB", ReqUtils.getReadableFileSize(512));
        assertEquals("1.50KB", ReqUtils.getReadableFileSize(1536));
        assertEquals("3.00MB", ReqUtils.getReadableFileSize(3 * 1048576L));
        assertEquals("2.00GB", ReqUtils.getReadableFileSize(2 * 1073741824L));
    }

    @Test
    public void binaryFileIsJudgedByItsFirstBytesAndAMissingFileCountsAsBinary() throws IOException {
        File text = temp.newFile("a.html");
        // Tabs, carriage returns and newlines are expected to count as text.
        FileUtil.writeFile(text.getPath(), "<p>\ttext</p>\r\n");
        assertFalse(ReqUtils.isBinaryFile(text));
        File binary = temp.newFile("a.png");
        try (FileOutputStream out = new FileOutputStream(binary)) {
            // A byte above 0x7F and zero bytes near the start are expected to mark the file as
            // binary.
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', 0, 1, 2});
        }
        assertTrue(ReqUtils.isBinaryFile(binary));
        // A file that does not exist is counted as binary.
        assertTrue(ReqUtils.isBinaryFile(new File(temp.getRoot(), "missing")));
    }

    @Test
    public void editorLanguageComesFromTheNameSuffix() {
        // Case is ignored for the C and C++ suffixes (CPP, Cxx), which all map to c_cpp; any other
        // suffix, xml and md included, and a name without one fall back to text.
        String[][] cases = {{"a.html", "html"}, {"A.java", "java"}, {"s.css", "css"}, {"s.js", "javascript"},
                {"m.CPP", "c_cpp"}, {"m.cpp", "c_cpp"}, {"m.cxx", "c_cpp"}, {"m.Cxx", "c_cpp"}, {"m.c", "c_cpp"}, {"i.php", "php"},
                {"s.py", "python"}, {"v.swift", "swift"}, {"l.xml", "text"}, {"readme.md", "text"}, {"noext", "text"}};
        for (String[] c : cases) {
            assertEquals(c[0], c[1], ReqUtils.getEditorLanguageFromName(c[0]));
        }
        // A null name is expected to give text rather than fail.
        assertEquals("text", ReqUtils.getEditorLanguageFromName(null));
    }

    @Test
    public void darkThemesAreMonokaiDraculaAndTwilight() {
        List<String> dark = new ArrayList<>();
        for (String theme : ReqUtils.getEditorThemeList()) {
            if (ReqUtils.isDarkTheme(theme)) {
                dark.add(theme);
            }
        }
        // The order follows getEditorThemeList, so the three dark themes must keep that order in
        // the list; a name not in it is not dark.
        assertEquals(List.of("monokai", "dracula", "twilight"), dark);
        assertFalse(ReqUtils.isDarkTheme("unknown"));
    }

    @Test
    public void listDirectoryGivesFoldersFirstByNameAndEmptyWhenItCannotList() throws IOException {
        File root = temp.newFolder("site");
        new File(root, "b.css").createNewFile();
        new File(root, "B.html").createNewFile();
        new File(root, "js").mkdir();
        new File(root, "css").mkdir();
        List<String> names = new ArrayList<>();
        for (File file : ReqUtils.listDirectory(root)) {
            names.add(file.getName());
        }
        // Folders come first, then files, each by name with case counted, so "B.html" sorts before
        // "b.css" because 'B' comes before 'b'.
        assertEquals(List.of("css", "js", "B.html", "b.css"), names);
        assertTrue(ReqUtils.listDirectory(temp.newFolder("empty")).isEmpty());
        // A file given as the folder lists as empty rather than failing.
        assertTrue(ReqUtils.listDirectory(new File(root, "b.css")).isEmpty());
    }
}
