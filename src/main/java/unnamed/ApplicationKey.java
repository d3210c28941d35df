package unnamed;

import java.io.Serializable;
import java.nio.ByteBuffer;

/**
 * The key part of the card application's record: its identifier (\u02ca).
 */
public final class ApplicationKey implements Serializable {
	private final ItemId id;

	public ApplicationKey(ByteBuffer buffer) {
		// Reads from the buffer's current position and leaves it after the identifier.
		id = new ItemId(buffer);
	}

	public ItemId \u02ca() {
		return id;
	}
}
