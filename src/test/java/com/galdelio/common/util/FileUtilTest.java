/*
 * Builds a folder holding a 1 KB file and, in a subfolder, a 2 KB file, then checks FileUtil's
 * size, listing, lookup and deletion helpers against it. Sizes add up over subfolders, and listing
 * and lookup also reach into them.
 */
package com.galdelio.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FileUtilTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void folderSizesSearchAndDeletionCoverSubfolders() throws IOException {
        File dir = tmp.newFolder("pics");
        File sub = new File(dir, "sub");
        sub.mkdirs();
        File a = new File(dir, "a.jpg");
        File b = new File(sub, "b.jpg");
        // The stream's bytes end up in the file, so each file's length is its array's length: 1024
        // and 2048.
        FileUtil.writeFile(new ByteArrayInputStream(new byte[1024]), a);
        FileUtil.writeFile(new ByteArrayInputStream(new byte[2048]), b);

        assertEquals(3072, FileUtil.getAutoFileOrFilesSize(dir.getPath()));
        // Size type 1 is bytes and type 2 is kilobytes, so 3072 / 1024 = 3.0.
        assertEquals(3072, FileUtil.getFileOrFilesSize(dir.getPath(), 1), 0);
        assertEquals(3.0, FileUtil.getFileOrFilesSize(dir.getPath(), 2), 0);
        assertEquals(2048, FileUtil.getFileSize(b));
        // GetFiles fills the list it is given and returns it; the file in the subfolder is counted
        // too.
        List<File> files = FileUtil.GetFiles(new ArrayList<File>(), dir.getPath());
        assertEquals(2, files.size());
        assertEquals(b, FileUtil.getFileByDir(dir.getPath(), "b.jpg"));
        // A name that matches no file gives null rather than an exception.
        assertNull(FileUtil.getFileByDir(dir.getPath(), "c.jpg"));

        // only the files directly inside go; the folder and its subfolder stay
        FileUtil.DeleteSingleDirectoryChildFile(dir);
        assertFalse(a.exists());
        assertTrue(b.exists());
        assertTrue(dir.exists());

        // The folder still holds the subfolder and its file, so deleting the folder must remove
        // those first.
        FileUtil.deleteDirWithFile(dir);
        assertFalse(dir.exists());
    }
}
