package unnamed;

import org.json.JSONObject;

/**
 * JSON part that ParamsJsonBuilder.addLongParam puts into a request body.
 */
public final class LongParam {
	public final JSONObject json;

	public LongParam() {
		this.json = new JSONObject();
	}
}
