package unnamed;

import java.io.Serializable;
import java.nio.ByteBuffer;

/**
 * A status and a code number, as the card keeps them for its application and for each
 * entitlement: status 19 marks one that must not be used. Reached by reflection (see
 * ReflectionHelper): \u02ca() the status, \u02cb() the code.
 */
public final class StatusCode implements Serializable {

	private Short status;
	private Short code;

	/** One status byte, then the code in two bytes. */
	public StatusCode(ByteBuffer buffer) {
		status = ByteUtils.toUnsignedShort(buffer.get());
		code = (short) ByteUtils.toUnsignedInt(buffer.getShort());
	}

	public Short \u02ca() {
		return status;
	}

	public Short \u02cb() {
		return code;
	}
}
