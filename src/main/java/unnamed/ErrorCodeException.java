/*
 * Checked exception that pairs its message with a short error code held in a final field.
 */
package unnamed;

public final class ErrorCodeException extends Exception {

    private final short errorCode;

    public ErrorCodeException(String msg, short code) {
        super(msg);
        errorCode = code;
    }

}
