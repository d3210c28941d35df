/*
 * Reads two string values from a wrapped JSONObject under keys decoded from the data table. Any
 * JSONException becomes a RuntimeException whose message is a decoded prefix followed by the
 * original message.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

public final class JsonStringReader2 {
	private static final byte[] data = {
		119, -97, 11, 90, 7, -43, 2, 5
		, -1, 84, -85, 17, 1, -1, 9, 71
		, -63, 0, 2, 0, -12, 2, 85, -40
		, -7, 6, 3, 48, -66, 5, -17, 21
		, 41, 28, 15, -10, 10
	};
	private final JSONObject json;
	
	public JsonStringReader2()
	{
		this(new JSONObject());
	}
	public JsonStringReader2(JSONObject json)
	{
		this.json = json;
	}
	
	public final String getPrimaryString()
	{
		try
		{
			return json.getString(decodeText(data[17], data[17], data[17] | 36).intern());
		}
		catch(JSONException e)
		{
			throw new RuntimeException(new StringBuilder(decodeText(data[12], data[34] - 1, data[17]).intern()).append(e.getMessage()).toString());
		}
	}
	
	public final String getSecondaryString()
	{
		try
		{
			return json.getString(decodeText(30, data[12], data[32]).intern());
		}
		catch(JSONException e)
		{
			throw new RuntimeException(new StringBuilder(decodeText(data[12], data[34] - 1, data[17]).intern()).append(e.getMessage()).toString());
		}
	}
	
	/**
	 * Yields 2 * length + 2 chars. The first is value + 69, and each next one adds 2 - data[i] to
	 * the previous, with i starting at offset + 4. Chars stay in 0-255 because the high byte
	 * passed to String is 0.
	 */
	private static String decodeText(int offset, int length, int value) {
		byte[] enc = data;
		byte[] dec = new byte[2 * length + 2];
		int z = dec.length - 1;
	        
		int g = 0;
	    for (value += 69, offset += 4; ; offset++) {
	      dec[g] = (byte) value;
	      if (g++ == z)
	        break;
	      value += 2;
	      value += -enc[offset];
		}
		
		return new String(dec, 0);	}
}
