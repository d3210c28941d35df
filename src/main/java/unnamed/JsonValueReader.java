/*
 * Reads seven typed values from a wrapped JSONObject, each under its own key decoded from the data
 * table. On a missing or mistyped value, each getter rethrows as a RuntimeException whose text is
 * one shared decoded prefix plus the JSONException message.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

public final class JsonValueReader {
	private static final byte[] data = {
		90, 116, 108, 119, -16, 12, -2, -12
		, 4, -3, -7, -7, -17, 11, -7, -6
		, 3, -15, 9, 6, 3, -11, -17, 11
		, -7, -6, 3, -15, 9, 1, 1, -13
		, 0, -7, -1, -21, 17, -1, -4, 43
		, -2, -5, 1, -84, 85, -17, -1, 1
		, -9, -71, 63, 0, -2, 0, 12, -2
		, -85, 40, 7, -6, -3, -48, 66, -5
		, 17, -21, -41, -28, 14, -20, 10, 1
		, -10, 11, -4, -19, 11, 3, -20, 8
		, 7, -13, 4, -3, 3, -6, -1, -13
		, 11, -19, 17, -7, 1, -11, -7, -17
		, 11, -7, -6, 3, -15, 9, 0, 5
		, -10, -2, -10, 11
	};
	private final JSONObject json;
	
	public JsonValueReader()
	{
		this(new JSONObject());
	}
	public JsonValueReader(JSONObject json)
	{
		this.json = json;
	}
	
	public final Long getLong()
	{
		try
		{
			Long n = json.getLong(decodeText(-data[35], data[0] + 1, data[29]));
			return n;
		}
		catch(JSONException e) {
			byte c = data[32];
			throw new RuntimeException(new StringBuilder(decodeText(c, c | 56, 47)).append(e.getMessage()).toString());
		}
	}
	
	public final Byte getByte()
	{
		try
		{
			int i = json.getInt(decodeText(24, 61, data[29]));
			Integer ii = new Integer(i);
	        // byteValue keeps only the low 8 bits, so a stored 200 comes back as -56 and 300 as
	        // 44.
	        Byte b = ii.byteValue();
	        return b;
		}
		catch(JSONException e) {
			byte c = data[32];
			throw new RuntimeException(new StringBuilder(decodeText(c, c | 56, 47)).append(e.getMessage()).toString());
		}
	}
	
	public final String getString()
	{
		try
		{
			String t = json.getString(decodeText(26, 27, data[36]));
			return t;
		}
		catch(JSONException e){
			byte c = data[32];
			throw new RuntimeException(new StringBuilder(decodeText(c, c | 56, 47)).append(e.getMessage()).toString());
		}
	}
	
	public final Byte getByteValue()
	{
		try
		{
			int i = json.getInt(decodeText(-data[75], -data[75] | 64, data[32]));
			Integer ii = new Integer(i);
	        // Uses the same narrowing as getByte, so values outside -128..127 wrap around.
	        Byte b = ii.byteValue();
	        return b;
		}
		catch(JSONException e) {
			byte c = data[32];
			throw new RuntimeException(new StringBuilder(decodeText(c, c | 56, 47)).append(e.getMessage()).toString());
		}
	}
	
	public final Integer getInteger()
	{
		try
		{
			int i = json.getInt(decodeText(-data[4], data[32], data[32]));
			return i;
		}
		catch(JSONException e) {
			byte c = data[32];
			throw new RuntimeException(new StringBuilder(decodeText(c, c | 56, 47)).append(e.getMessage()).toString());
		}
	}
	
	public final Integer getSecondInteger()
	{
		try
		{
			int i = json.getInt(decodeText(data[36], 73, data[32]));
			return i;
		}
		catch(JSONException e) {
			byte c = data[32];
			throw new RuntimeException(new StringBuilder(decodeText(c, c | 56, 47)).append(e.getMessage()).toString());
		}
    }
	
	public final Integer getThirdInteger()
	{
		try
		{
			int i = json.getInt(decodeText(data[103], 24, data[79]));
			return i;
		}
		catch(JSONException e) {
			byte c = data[32];
			throw new RuntimeException(new StringBuilder(decodeText(c, c | 56, 47)).append(e.getMessage()).toString());
		}
    }
	
	/**
	 * Yields 30 - offsetAdd chars. The first is 116 - lengthGet, and each next one is the previous
	 * plus data[e] + 2.
	 */
	private static String decodeText(int offsetAdd, int lengthAdd, int lengthGet) {
		byte[] enc = data;
	    byte[] x = new byte[30 - offsetAdd];
	    int z = x.length - 1, g = 0;
	    int o = 116 - lengthGet;

	    for (int e = 94 - lengthAdd; ; ) {
	      x[g] = (byte)o;
	      // e is advanced before the break check, so the first delta read is data[95 - lengthAdd],
	      // not data[94 - lengthAdd].
	      e++;
	      if (g == z)
	        break;
	      g++;
	      lengthAdd = enc[e] + o + 2;
	      o = lengthAdd;
	    }
	    
	    // intern returns the pooled copy, so every call for the same key yields the same String
	    // instance.
	    return new String(x, 0).intern();	}
}
