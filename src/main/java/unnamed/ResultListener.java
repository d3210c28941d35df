/*
 * Callback for a query: onResult receives the QueryResult when it succeeds, and onError receives
 * the exception when it fails.
 */
package unnamed;

public abstract interface ResultListener
{
	public abstract void onResult(QueryResult queryResult);

	public abstract void onError(final Exception exception);
}
