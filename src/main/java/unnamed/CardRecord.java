package unnamed;

import org.json.JSONObject;

/**
 * The JSON body of one uploaded check-in file (ServerApi.isSuccess).
 */
public final class CardRecord {
	public final JSONObject json;

	public CardRecord() {
		this.json = new JSONObject();
	}
}
