package unnamed;

import java.io.Serializable;
import java.nio.ByteBuffer;

/**
 * The card application's own record: its key (\u02ca) and its status (\u02cb).
 */
public final class ApplicationRecord implements Serializable {
	private final ApplicationKey key;
	private final StatusCode status;

	public ApplicationRecord(ByteBuffer buffer) {
		// The key is read before the status; the buffer is read in sequence, so swapping these two
		// lines misreads both.
		key = new ApplicationKey(buffer);
		status = new StatusCode(buffer);
	}

	public ApplicationKey \u02ca() {
		return key;
	}

	public StatusCode \u02cb() {
		return status;
	}
}
