/*
 * Exercises FileAccess against a temporary directory named by the fileconn.dir system property,
 * where a subdirectory "e:" serves as the root e:/. It checks that roots and children are listed,
 * with directories ending in "/". It then checks the attributes of an existing three-byte file.
 * Finally it creates, writes, reads, appends at an offset, renames and deletes a new file,
 * checking the host disk after the steps that change it.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import javax.microedition.io.Connector;
import org.junit.Test;

public class FileAccessTest {
    @Test
    public void filesUnderRootsThroughFileAccess() throws Exception {
        File dir = Files.createTempDirectory("fileconn").toFile();
        new File(dir, "e:/music").mkdirs();
        Files.write(new File(dir, "e:/music/a.mp3").toPath(), new byte[] {1, 2, 3});
        // Set before any FileAccess is built, since each one resolves its path under this
        // directory.
        System.setProperty("fileconn.dir", dir.getPath());

        assertArrayEquals(new String[] {"e:/"}, new FileAccess().listRoots());
        String[] children = new FileAccess("file:///e:/", Connector.READ).listChildren();
        assertArrayEquals(new String[] {"music/"}, children);
        assertArrayEquals(new String[] {"a.mp3"}, new FileAccess("file:///e:/music/", Connector.READ).listChildren());

        FileAccess file = new FileAccess("file:///e:/music/a.mp3", Connector.READ_WRITE);
        assertTrue(file.exists() && file.canRead() && file.canWrite() && !file.isDirectory() && !file.isHidden());
        // The three bytes written above.
        assertEquals(3, file.fileSize());
        // The timestamp must equal the host file's, to the millisecond.
        assertEquals(new File(dir, "e:/music/a.mp3").lastModified(), file.lastModified());
        assertTrue(file.availableSize() > 0);

        FileAccess text = new FileAccess("file:///e:/b.txt", Connector.READ_WRITE);
        assertFalse(text.exists());
        text.createFile();
        try (OutputStream out = text.openOutputStream()) {
            out.write("hello".getBytes());
        }
        try (InputStream in = text.openInputStream()) {
            byte[] read = new byte[5];
            new DataInputStream(in).readFully(read);
            assertEquals("hello", new String(read));
        }
        // Offset 5 is the end of "hello", so "!" is appended rather than overwriting.
        try (OutputStream out = text.openOutputStream(5)) {
            out.write("!".getBytes());
        }
        assertEquals("hello!", new String(Files.readAllBytes(new File(dir, "e:/b.txt").toPath())));
        // A bare new name keeps the file in the same directory, as the e:/ listing that follows
        // shows.
        text.renameFile("c.txt");
        String[] names = new FileAccess("file:///e:/", Connector.READ).listChildren();
        // Sorted because the listing order is not fixed by the test.
        Arrays.sort(names);
        assertArrayEquals(new String[] {"c.txt", "music/"}, names);
        // Deleted before closeFile, and the host file must then be gone.
        text.deleteFile();
        text.closeFile();
        assertFalse(new File(dir, "e:/c.txt").exists());
    }
}
