// Stand-in for the Motorola file API on MicroEmulator: the class the emulator's Connector looks up
// for "file:" URLs. file:///e:/music/a.mp3 is the real file e:/music/a.mp3 under the folder named
// by the system property fileconn.dir (default: the working directory).
package org.microemu.cldc.file;

import com.motorola.io.FileConnection;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.channels.Channels;
import org.microemu.cldc.ClosedConnection;

public class Connection implements ClosedConnection, FileConnection {
    private String path;
    private File file;

    public javax.microedition.io.Connection open(String name) throws IOException {
        path = name.substring(name.indexOf("///") + 3);
        file = new File(System.getProperty("fileconn.dir", "."), path);
        return this;
    }

    public String[] list() throws IOException {
        File[] children = file.listFiles();
        if (children == null) {
            throw new IOException(path + " is not a directory");
        }
        String folder = path.endsWith("/") ? path : path + "/";
        String[] names = new String[children.length];
        for (int i = 0; i < names.length; i++) {
            names[i] = folder + children[i].getName() + (children[i].isDirectory() ? "/" : "");
        }
        return names;
    }

    public boolean exists() {
        return file.exists();
    }

    public long fileSize() {
        return file.length();
    }

    public InputStream openInputStream() throws IOException {
        return new FileInputStream(file);
    }

    public OutputStream openOutputStream() throws IOException {
        return new FileOutputStream(file);
    }

    // Writes from byteOffset on, keeping the bytes before and after what is written.
    public OutputStream openOutputStream(long byteOffset) throws IOException {
        RandomAccessFile out = new RandomAccessFile(file, "rw");
        out.seek(byteOffset);
        return Channels.newOutputStream(out.getChannel());
    }

    public void delete() throws IOException {
        if (!file.delete()) {
            throw new IOException("cannot delete " + path);
        }
    }

    public void create() throws IOException {
        if (!file.createNewFile()) {
            throw new IOException(path + " exists");
        }
    }

    public boolean isDirectory() {
        return file.isDirectory();
    }

    public boolean canRead() {
        return file.canRead();
    }

    public boolean canWrite() {
        return file.canWrite();
    }

    public boolean isHidden() {
        return file.isHidden();
    }

    public long lastModified() {
        return file.lastModified();
    }

    public void rename(String newName) throws IOException {
        File renamed = new File(file.getParentFile(), newName);
        if (!file.renameTo(renamed)) {
            throw new IOException("cannot rename " + path);
        }
        file = renamed;
    }

    public long availableSize() {
        return file.getUsableSpace();
    }

    public void close() {
    }
}
