package app.db;

/**
 * A query for SqliteDatabase.rawQuery: its SQL text and the values for its placeholders.
 */
public interface SqliteQuery {

    /**
     * Returns the SQL text of the query.
     * @return SQL text
     */
    public String getSql();

    /**
     * Binds the values of the query's placeholders to the given binder.
     * @param binder binder of the compiled query
     */
    public void bindTo(SqliteBinder binder);
}
