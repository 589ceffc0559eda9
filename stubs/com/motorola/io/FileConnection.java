// Stand-in for the Motorola file API (com.motorola.io), which no registry serves: only the members
// FileAccess calls. The emulator opens it for "file:" URLs through org.microemu.cldc.file.Connection.
package com.motorola.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public interface FileConnection extends javax.microedition.io.Connection {
    String[] list() throws IOException;

    boolean exists();

    long fileSize() throws IOException;

    InputStream openInputStream() throws IOException;

    OutputStream openOutputStream() throws IOException;

    OutputStream openOutputStream(long byteOffset) throws IOException;

    void delete() throws IOException;

    void create() throws IOException;

    boolean isDirectory();

    boolean canRead();

    boolean canWrite();

    boolean isHidden();

    long lastModified();

    void rename(String newName) throws IOException;

    long availableSize();
}
