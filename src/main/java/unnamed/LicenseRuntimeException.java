package unnamed;

/**
 * Unchecked carrier of a licence check's failure; failureCause tells which kind of step failed.
 */
public final class LicenseRuntimeException extends RuntimeException {

	public enum Reason {
		CRYPTO, IO, INVALID_DATA, GENERAL
	}

	/**
	 * Set once here; getCause() holds the exception that failed the step.
	 */
	public final Reason failureCause;

	public LicenseRuntimeException(Reason failureCause, Exception cause) {
		super(cause);
		this.failureCause = failureCause;
	}
}
