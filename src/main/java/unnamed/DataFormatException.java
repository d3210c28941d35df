/*
 * Checked exception with an optional message and nothing added beyond Exception.
 */
package unnamed;

public final class DataFormatException extends Exception {

    public DataFormatException() {
        super();
    }

    public DataFormatException(final String message) {
        super(message);
    }
}
