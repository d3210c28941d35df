package unnamed;

import org.json.JSONObject;

/**
 * JSON body of one collected card data record, posted by ServerApi.isSuccess.
 */
public final class CardRecord {
	public final JSONObject json;

	public CardRecord() {
		this.json = new JSONObject();
	}
}
