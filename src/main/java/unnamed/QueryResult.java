package unnamed;

/**
 * What a ResultListener is handed on success. ResultListener is the only class that names it, and
 * no member of it is read anywhere.
 */
public final class QueryResult {
}
