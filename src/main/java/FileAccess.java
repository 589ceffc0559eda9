/*
 * Wraps a single platform FileConnection: a file URL is opened once in the constructor, and each
 * instance method then forwards to that connection. Listing results, for a directory and for the
 * file system roots, pass through stripPaths, so callers see bare names with a trailing '/'
 * marking directories.
 */
import com.motorola.io.FileConnection;
import com.motorola.io.FileSystemRegistry;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;

/**
 * File access adapter for the {@code com.motorola.io} file API.
 */
public final class FileAccess extends FileApi
{
  /**
   * Stays null for an instance built with the no-argument constructor, so every forwarding method
   * except isClosed then throws NullPointerException.
   */
  private FileConnection connection;

  /**
   * Creates an unbound adapter instance.
   */
  public FileAccess() {
  }

  /**
   * Opens a file URI through the device {@link Connector} implementation.
   *
   * @param url  file URI to open.
   * @param mode connection mode, typically {@link Connector#READ} or
   *             {@link Connector#READ_WRITE}.
   */
  public FileAccess(String url, int mode) throws IOException {
    // The field is always null at this point, so the URL is always opened; a failed open
    // propagates as IOException and no instance is created.
    if (isClosed()) {
      connection = (FileConnection) Connector.open(url, mode);
    }
  }

  public final boolean isClosed() {
    return this.connection == null;
  }

  public final String[] listChildren() throws IOException {
    return stripPaths(connection.list());
  }

  public final boolean exists() {
    return connection.exists();
  }

  public final long fileSize() throws IOException {
    return connection.fileSize();
  }

  public final InputStream openInputStream() throws IOException {
    return connection.openInputStream();
  }

  public final OutputStream openOutputStream() throws IOException {
    return connection.openOutputStream();
  }

  public final OutputStream openOutputStream(long startOffset) throws IOException {
    return connection.openOutputStream(startOffset);
  }

  /**
   * After this, isClosed still returns false because the field is not cleared.
   */
  public final void closeFile() throws IOException {
    connection.close();
  }

  public final void deleteFile() throws IOException {
    connection.delete();
  }

  public final void createFile() throws IOException {
    connection.create();
  }

  public final boolean isDirectory() {
    return connection.isDirectory();
  }

  public final boolean canRead() {
    return connection.canRead();
  }

  public final boolean canWrite() {
    return connection.canWrite();
  }

  public final boolean isHidden() {
    return connection.isHidden();
  }

  public final long lastModified() {
    return connection.lastModified();
  }

  public final void renameFile(final String newName) throws IOException {
    connection.rename(newName);
  }

  /**
   * Does not use the connection, so it works on an unbound instance too.
   */
  public final String[] listRoots() {
    return stripPaths(FileSystemRegistry.listRoots());
  }

  public final long availableSize() {
    return connection.availableSize();
  }

  // Reduces each path to its last segment, keeping a trailing '/' on directories.
  private static final String[] stripPaths(final String[] folders) {
    // The array is rewritten in place and the same array is returned.
    for (int i = 0; i < folders.length; i++) {
      String input = folders[i];
      boolean isFile = !input.endsWith("/");
      if (!isFile) {
        // The trailing '/' is removed first, so the backward scan finds the parent separator
        // instead of the directory's own.
        input = input.substring(0, input.length() - 1);
      }

      String name = input;
      // Scans backward to the last '/'. Example: "a/b/c/" becomes "c/", and "x/y.txt" becomes
      // "y.txt"; a name without '/' is kept as is.
      for (int j = input.length() - 1; j >= 0; j--) {
        if (name.charAt(j) == '/') {
          name = name.substring(j + 1, name.length());
          break;
        }
      }

      if (!isFile) {
        name += '/';
      }
      folders[i] = name;
    }

    return folders;
  }
}
