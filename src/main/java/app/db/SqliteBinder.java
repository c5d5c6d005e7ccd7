package app.db;

import java.io.Closeable;

/**
 * Binds values to the numbered parameters of a compiled SQL statement.
 */
public interface SqliteBinder extends Closeable {
    public void bindString(int enumSmsFeedback, String origNumber);
    public void bindLong(int id, long i);
    public void bindBlob(int enumSmsFeedback, byte[] bodyAsBytes);
    public void bindDouble(int enumSmsFeedback, double v);
    public void bindNull(int enumSmsFeedback);
}
