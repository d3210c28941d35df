package unnamed;

import org.json.JSONObject;

/**
 * The second child object of a NestedObjectWrapper, held as its JSONObject like JsonResponse holds
 * the first.
 */
public final class ObjectRecord {
	private final JSONObject json;

	public ObjectRecord(JSONObject json) {
		// The object is kept as passed, not copied.
		this.json = json;
	}
}
