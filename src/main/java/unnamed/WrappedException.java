/*
 * Checked exception with an empty form and a form that carries a message and a cause.
 */
package unnamed;

public final class WrappedException extends Exception {
	public WrappedException() {
		super();
	}
	
	public WrappedException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}
}
