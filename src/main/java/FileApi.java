/*
 * Declares the phone's file operations as abstract methods, so code can hold one FileApi whatever
 * vendor file API is behind it. Every concrete subclass must supply all of them. The stream,
 * listing, create, delete, rename and close methods declare IOException, while the attribute
 * queries and listRoots declare none.
 */
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The file operations of the phone, one implementation per vendor file API.
 */
public abstract class FileApi {
    public abstract boolean isClosed();

    public abstract String[] listChildren() throws IOException;

    public abstract boolean exists();

    public abstract long fileSize() throws IOException;

    public abstract InputStream openInputStream() throws IOException;

    public abstract OutputStream openOutputStream() throws IOException;

    public abstract OutputStream openOutputStream(long startOffset) throws IOException;

    public abstract void closeFile() throws IOException;

    public abstract void deleteFile() throws IOException;

    public abstract void createFile() throws IOException;

    public abstract boolean isDirectory();

    public abstract boolean canRead();

    public abstract boolean canWrite();

    public abstract boolean isHidden();

    public abstract long lastModified();

    public abstract void renameFile(String newName) throws IOException;

    public abstract String[] listRoots();

    public abstract long availableSize();
}
