/*
 * Tests ZipUtil.unZipToPath on a zip built in a temporary folder: file contents, a directory
 * entry, a file whose folder has no entry of its own, and a ../ entry that must not land outside
 * the destination. A second test checks that an empty path, a null destination or a file that is
 * no zip gives false.
 */
package com.obdevio.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ZipUtilTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Null data writes an entry with no bytes, used for the directory entry sub/.
     */
    private static void put(ZipOutputStream zip, String name, byte[] data) throws Exception {
        zip.putNextEntry(new ZipEntry(name));
        if (data != null) {
            zip.write(data);
        }
        zip.closeEntry();
    }

    @Test
    public void unpacksFilesAndFoldersAndSkipsEntriesThatClimbOut() throws Exception {
        // 20000 bytes cross the 8 KB buffer twice; the rest of the last fill must be written too.
        byte[] big = new byte[20000];
        // A fixed seed gives the same bytes on every run.
        new Random(7).nextBytes(big);
        File zipFile = tmp.newFile("set.zip");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(zipFile))) {
            put(zip, "a.png", big);
            // A name ending in / is a directory entry in zip format.
            put(zip, "sub/", null);
            put(zip, "sub/b.txt", "paster".getBytes("UTF-8"));
            // No deep/ entry comes first, so unpacking must create the parent folder itself.
            put(zip, "deep/c.txt", "no folder entry".getBytes("UTF-8"));
            // Resolved against out this would land in the temporary root, which the last assertion
            // checks is absent.
            put(zip, "../evil.txt", "x".getBytes("UTF-8"));
        }
        File dest = tmp.newFolder("out");

        // The result is still true although the ../ entry was skipped.
        assertTrue(ZipUtil.unZipToPath(zipFile.getPath(), dest.getPath()));

        assertArrayEquals(big, Files.readAllBytes(new File(dest, "a.png").toPath()));
        assertArrayEquals("paster".getBytes("UTF-8"), Files.readAllBytes(new File(dest, "sub/b.txt").toPath()));
        assertTrue(new File(dest, "deep/c.txt").exists());
        assertFalse(new File(tmp.getRoot(), "evil.txt").exists());
    }

    @Test
    public void refusesEmptyPathsAndFilesThatAreNoZip() throws Exception {
        File dest = tmp.newFolder("out");
        assertFalse(ZipUtil.unZipToPath("", dest.getPath()));
        // x.zip is an empty file and the destination is null.
        assertFalse(ZipUtil.unZipToPath(tmp.newFile("x.zip").getPath(), null));
        File notZip = tmp.newFile("broken.zip");
        Files.write(notZip.toPath(), "not a zip".getBytes("UTF-8"));
        // Text that is no zip archive must give false rather than an exception.
        assertFalse(ZipUtil.unZipToPath(notZip.getPath(), dest.getPath()));
    }
}
