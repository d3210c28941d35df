/*
 * Holds a JSONObject, creating an empty one when the no-arg constructor is used.
 */
package unnamed;

import org.json.JSONObject;

public final class JsonHolder2 {
	private final JSONObject json;
	
	public JsonHolder2()
	{
		this(new JSONObject());
	}
	public JsonHolder2(JSONObject json)
	{
		this.json = json;
	}
}
