/*
 * Builds a JSONObject holding a long, an int and a byte under keys decoded from the data table.
 * The three-argument constructor starts from an empty object and puts the values in that order.
 * Each put turns a JSONException into a RuntimeException with a shared decoded prefix.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

public final class JsonValueWriter {
	private static final byte[] data = {
		96, 39, -85, 117, 16, -12, 2, 12
		, -4, 3, 7, 7, -6, 11, 11, -11
		, 11, 7, -43, 2, 5, -1, 84, -85
		, 17, 1, -1, 9, 71, -63, 0, 2
		, 0, -12, 2, 85, -40, -7, 6, 3
		, 48, -66, 5, -17, 21, 41, 28, -6
		, 11, 11, -11, 2, 5, 5, 2, 9
	};
	/**
	 * Public, so callers read the built object directly after the puts.
	 */
	public final JSONObject json;
	
	public JsonValueWriter()
	{
		this(new JSONObject());
	}
	private JsonValueWriter(JSONObject json)
	{
		this.json = json;
	}
	
	public JsonValueWriter(Long longValue, Integer intValue, Byte byteValue)
	{
		this();
		
		putLong(longValue);
		putInteger(intValue);
		putByte(byteValue);
	}
	
	public final void putLong(Long lohngross)
	{
		try
		{
			JSONObject jjsonObject = json;
			
			String bAsChar = decodeText(-data[18], 23, data[6]).intern();
			// With org.json, a null value removes any existing mapping for the key instead of
			// storing null; the same holds in the other puts.
			jjsonObject.put(bAsChar, lohngross);
		}
		catch(JSONException e) {
			byte c = data[30];
			throw new RuntimeException(new StringBuilder(decodeText(data[46] + 1, c, c | 23).intern()).append(e.getMessage()).toString());
		}
	}

	public final void putInteger(Integer i)
	{
		try
		{
			JSONObject jjsonObject = json;
			
			String bAsChar = decodeText(35, data[44], data[30]).intern();
			jjsonObject.put(bAsChar, i);
		}
		catch(JSONException e) {
			byte c = data[30];
			throw new RuntimeException(new StringBuilder(decodeText(data[46] + 1, c, c | 23).intern()).append(e.getMessage()).toString());
		}
    }

	public final void putByte(Byte i)
	{
		try
		{
			JSONObject jjsonObject = json;
			
			String bAsChar = decodeText(data[30], data[44], data[9]).intern();
			jjsonObject.put(bAsChar, i);
		}
		catch(JSONException e) {
			byte c = data[30];
			throw new RuntimeException(new StringBuilder(decodeText(data[46] + 1, c, c | 23).intern()).append(e.getMessage()).toString());
		}
    }
	
	/**
	 * Yields 7 + lengthGet chars. It starts at lengthAdd * 2 + 69 and adds 2 - data[i] per step,
	 * with i running from 47 - offsetAdd.
	 */
	private static String decodeText(int offsetAdd, int lengthAdd, int lengthGet) {
		byte[] enc = data;
	    byte[] dec = new byte[7 + lengthGet];
	    int g = 0;
	    offsetAdd = 47 - offsetAdd;
	    for (lengthAdd = lengthAdd * 2 + 69; ; offsetAdd++)
	    {
	      dec[g] = (byte)lengthAdd;
	      if (++g == dec.length)
	        break;
	      lengthAdd += -enc[offsetAdd] + 2;
	    }
	    return new String(dec, 0);	}
}
