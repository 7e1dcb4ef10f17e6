/*
 * Tests ZipMaker and ZipMakerTemp: zipping a folder or a single file, unzipping, and refusing
 * entries that would land outside the target folder. zip() builds an archive whose entries hold
 * their own names as content, and destinationWithLinkOut() makes a target with a symbolic link to
 * a folder outside it, so a name without ".." can still escape. The last test reads the Firebase
 * path "Error Logs/Unzip/" for the message ZipMakerTemp logs when it refuses an entry.
 */
package com.study.m.html.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class ZipMakerTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private File zip(String... entries) throws IOException {
        // newFile gives a fresh, uniquely named empty file on each call.
        File zip = temp.newFile();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            for (String entry : entries) {
                out.putNextEntry(new ZipEntry(entry));
                out.write(entry.getBytes());
            }
        }
        return zip;
    }

    private static List<String> entryNames(File zip) throws IOException {
        try (ZipFile zipFile = new ZipFile(zip)) {
            // Names are sorted so the checks do not depend on the entry order inside the archive.
            return zipFile.stream().map(ZipEntry::getName).sorted().collect(Collectors.toList());
        }
    }

    /** A destination folder holding a symbolic link "link" to a folder outside it. */
    private File destinationWithLinkOut() throws IOException {
        File dest = temp.newFolder("dest");
        // The link points at a sibling folder, so anything written through it lands outside dest.
        Files.createSymbolicLink(new File(dest, "link").toPath(), temp.newFolder("outside").toPath());
        return dest;
    }

    @Test
    public void zipsAFileAndAFolderAndUnzipsTheSameTree() throws IOException {
        File site = temp.newFolder("site");
        FileUtil.writeFile(site + "/index.html", "<p>index</p>");
        FileUtil.writeFile(site + "/css/a.css", "a {}");
        File folderZip = new File(temp.getRoot(), "site.zip");
        assertTrue(ZipMaker.zipFileAtPath(site.getPath(), folderZip.getPath()));
        // A zipped folder keeps its own name at the top of every entry, and only files are listed,
        // with no entries for folders.
        assertEquals(List.of("site/css/a.css", "site/index.html"), entryNames(folderZip));
        File tempZip = new File(temp.getRoot(), "temp.zip");
        // ZipMakerTemp is expected to give the same two entries.
        assertTrue(ZipMakerTemp.zipFileAtPath(site.getPath(), tempZip.getPath()));
        assertEquals(List.of("site/css/a.css", "site/index.html"), entryNames(tempZip));
        File out = temp.newFolder("out");
        ZipMaker.unzipFiles(folderZip, out);
        assertEquals("<p>index</p>", FileUtil.readFile(out + "/site/index.html"));
        assertEquals("a {}", FileUtil.readFile(out + "/site/css/a.css"));

        File fileZip = new File(temp.getRoot(), "index.zip");
        // A single file zips as one entry named after it alone, so unzipping gives just index.html
        // with no site folder.
        assertTrue(ZipMaker.zipFileAtPath(site + "/index.html", fileZip.getPath()));
        File single = temp.newFolder("single");
        ZipMaker.unzipFiles(fileZip, single);
        assertEquals(List.of("index.html"), List.of(single.list()));
    }

    @Test
    public void unzipRefusesAnEntryThatLeavesTheFolderAndKeepsDotDotNamesInside() throws IOException {
        File dest = destinationWithLinkOut();
        try {
            // The name "link/evil.txt" holds no "..", yet resolves outside through the link; a
            // SecurityException is expected, with nothing written outside.
            ZipMaker.unzipFiles(zip("link/evil.txt"), dest);
            fail();
        } catch (SecurityException expected) {
            assertFalse(new File(temp.getRoot(), "outside/evil.txt").exists());
        }
        File inside = temp.newFolder("inside");
        // A ".." part is not refused: the test expects it renamed to "_", so "../up.txt" lands at
        // inside/_/up.txt and nothing appears above inside.
        ZipMaker.unzipFiles(zip("../up.txt"), inside);
        assertTrue(new File(inside, "_/up.txt").isFile());
        assertFalse(new File(temp.getRoot(), "up.txt").exists());
    }

    @Test
    public void tempUnzipRefusesAnEntryThatLeavesTheFolderAndLogsIt() throws IOException {
        try {
            ZipMakerTemp.unzipFiles(zip("link/evil.txt"), destinationWithLinkOut());
            fail();
        } catch (SecurityException expected) {
            assertFalse(new File(temp.getRoot(), "outside/evil.txt").exists());
        }
        List<String> messages = new ArrayList<>();
        // The listener adds each logged errorMessage; the assertion below runs right after
        // registering, reads whatever has been gathered by then, and shows all messages if none
        // matches.
        FirebaseDatabase.getInstance().getReference("Error Logs/Unzip/").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                for (DataSnapshot log : snapshot.getChildren()) {
                    messages.add(((Map<?, ?>) log.getValue()).get("errorMessage").toString());
                }
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        assertTrue(messages.toString(), messages.stream().anyMatch(m -> m.startsWith("Found Zip Path Traversal Vulnerability")));
    }
}
