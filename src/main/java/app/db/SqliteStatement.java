/*
 * A bindable statement that runs as an update/delete (int result) or an insert (long result).
 */
package app.db;

public interface SqliteStatement extends SqliteBinder {
    public int executeUpdateDelete();

    public long executeInsert();
}
