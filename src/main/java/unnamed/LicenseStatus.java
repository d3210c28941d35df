package unnamed;

/**
 * A licence's state as the licence server reports it (JsonSettings.getIntValue()). The first six
 * are the states of a registration; the others are the answers to a request that failed. The
 * numbers are this project's own: the licence server's are not known.
 */
public enum LicenseStatus {
	/**
	 * Codes must stay unique, since fromCode returns the first status whose code matches.
	 */
	ACTIVE(1),
	RELEASED(2),
	BLOCKED(3),
	EXPIRED(4),
	DEVICE_MISMATCH(5),
	REVOKED(6),
	VALID(7),
	CARD_BLOCKED(8),
	DEVICE_BLOCKED(9),
	FAILED_AUTHORIZATION(10),
	FAILED_MANDANT_NOT_FOUND(11),
	FAILED_MISSING_PARAMETER(12),
	FAILED_LICENSE_NOT_FOUND(13),
	FAILED_NOT_ENOUGH_LICENSES(14),
	NO_LICENSE(15),
	FAILED_UNKNOWN(16);

	public final int code;

	LicenseStatus(int code) {
		this.code = code;
	}

	/**
	 * The status with this code, or null for a null or unknown code.
	 */
	public static LicenseStatus fromCode(Integer code) {
		if (code != null) {
			for (LicenseStatus status : values()) {
				// code is unboxed only after the null check.
				if (status.code == code.intValue()) {
					return status;
				}
			}
		}
		// Null, not FAILED_UNKNOWN, so callers handle an unknown code themselves.
		return null;
	}
}
