package unnamed;

import java.io.Serializable;
import java.nio.ByteBuffer;

/**
 * Status byte and kind byte of an application or an entitlement; status 19 marks it blocked.
 * Reached by reflection: \u02ca the status, \u02cb the kind.
 */
public final class StatusCode implements Serializable {
	private final Short status;
	private final Short kind;

	/**
	 * Reads exactly two bytes, status then kind, each as an unsigned value from 0 to 255.
	 */
	public StatusCode(ByteBuffer buffer) {
		status = ByteUtils.toUnsignedShort(buffer.get());
		kind = ByteUtils.toUnsignedShort(buffer.get());
	}

	public Short \u02ca() {
		return status;
	}

	public Short \u02cb() {
		return kind;
	}
}
