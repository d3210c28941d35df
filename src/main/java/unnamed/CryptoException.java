/*
 * Checked security exception with no-argument, message and cause constructors, each passing
 * straight to GeneralSecurityException.
 */
package unnamed;

import java.security.GeneralSecurityException;

public final class CryptoException extends GeneralSecurityException {
    public CryptoException() {
        super();
    }

    public CryptoException(String message) {
        super(message);
    }

    public CryptoException(GeneralSecurityException ex) {
        super(ex);
    }
}
