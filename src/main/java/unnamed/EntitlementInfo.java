package unnamed;

import java.io.Serializable;
import java.nio.ByteBuffer;

/**
 * The entitlement's free text (\u02ca), one length byte and that many bytes.
 */
public final class EntitlementInfo implements Serializable {
	private final String text;

	public EntitlementInfo(ByteBuffer buffer) {
		// The length byte is read unsigned, so the text can be up to 255 bytes.
		text = ByteUtils.readString(buffer, ByteUtils.toUnsignedShort(buffer.get()));
	}

	public String \u02ca() {
		return text;
	}
}
