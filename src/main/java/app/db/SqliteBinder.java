/*
 * Binds typed values or SQL NULL to numbered statement parameters, and can be closed when done.
 */
package app.db;

import java.io.Closeable;

public interface SqliteBinder extends Closeable {
    public void bindString(int index, String value);
    public void bindLong(int index, long value);
    public void bindBlob(int index, byte[] value);
    public void bindDouble(int index, double value);
    public void bindNull(int index);
}
