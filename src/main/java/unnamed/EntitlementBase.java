package unnamed;

import java.io.Serializable;
import java.nio.ByteBuffer;

/**
 * An entitlement's base data, as the application's directory and the entitlement itself hold it:
 * the pointer to its record on the card (\u02ca), its terms (\u02cb) and its status (\u02ce).
 */
public final class EntitlementBase implements Serializable {
	private final DateRecord pointer;
	private final EntitlementTerms terms;
	private final StatusCode status;

	/**
	 * The parts are read in the order they stand in the buffer. Swapping these lines misreads
	 * every later field.
	 */
	public EntitlementBase(ByteBuffer buffer) {
		pointer = new DateRecord(buffer);
		terms = new EntitlementTerms(buffer);
		status = new StatusCode(buffer);
	}

	public DateRecord \u02ca() {
		return pointer;
	}

	public EntitlementTerms \u02cb() {
		return terms;
	}

	public StatusCode \u02ce() {
		return status;
	}
}
