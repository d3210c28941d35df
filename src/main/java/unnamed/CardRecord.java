/*
 * Builds the JSON body of one card data record, with each setter putting one fixed key into the
 * shared json object.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON body of one collected card data record, posted by ServerApi.isSuccess.
 */
public final class CardRecord {
	/**
	 * Callers read this same object after using the setters; calling a setter again replaces the
	 * earlier value of its key.
	 */
	public final JSONObject json;

	public CardRecord() {
		this.json = new JSONObject();
	}

	public void setRawData(String rawData) throws JSONException {
		// Under org.json, putting a null value removes the key instead of storing null.
		json.put("rawData", rawData);
	}

	public void setId(Integer id) throws JSONException {
		json.put("id", id);
	}

	public void setType(Integer type) throws JSONException {
		json.put("type", type);
	}

	public void setKey(String key) throws JSONException {
		json.put("key", key);
	}

	public void setOwner(String owner) throws JSONException {
		json.put("owner", owner);
	}

	public void setExpiry(Integer expiry) throws JSONException {
		json.put("expiry", expiry);
	}

	public void setVersion(Integer version) throws JSONException {
		json.put("version", version);
	}
}
