/*
 * Wraps a JSONObject and reads one of two string fields whose keys are built at run time by
 * decodeString. Both getters use JSONObject.getString, so a missing key throws JSONException. That
 * exception is rethrown as an unchecked RuntimeException whose message is a built prefix followed
 * by the original message. The no-argument constructor wraps an empty object, on which either
 * getter throws.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

public final class JsonStringReader3 {
	private final static byte[] decodeTable = {1, -57, -66, -40, -4, -19, 11, 3, -20, 0, 15, -13, 4, -3, 2, -15, 10, -15, -5, 17, -21, 43, -2, -5, 1, -84, 85, -17, -1, 1, -9, -71, 63, 0, -2, 0, 12, -2, -85, 40, 7, -6, -3, -48, 66, -5, 17, -21, -41, -28, -4, -19, 11, 3, -20, 0, 15, -13, 4, -3, 2, -15, 10, -15, -5, 17, -21, 10, -14, 0};
	private final JSONObject json;
	
	public JsonStringReader3(JSONObject json){
		this.json = json;
	}
	
	public JsonStringReader3(){
		this(new JSONObject());
	}
	
	public String getValue(){
		String fail = "";
		try {
			fail = json.getString((decodeString(46, decodeTable[9], decodeTable[0]).intern()));
		} catch (JSONException e) {
			throw new RuntimeException((decodeString(29, decodeTable[12], decodeTable[9]).intern())+e.getMessage());
		}
		
		return fail;
	}
	
	public String getValueAlternate(){
		String fail = "";
		try {
			// The same error prefix as getValue, but built from a different key.
			fail = json.getString((decodeString(decodeTable[9], decodeTable[0], decodeTable[0]).intern()));
		} catch (JSONException e) {
			throw new RuntimeException((decodeString(29, decodeTable[12], decodeTable[9]).intern())+e.getMessage());
		}
		
		return fail;
	}
	
	// Decodes an obfuscated string from decodeTable
	private final static String decodeString(int dif, int len, int key)
	{
		// Output length is 18+len*3. The first byte is 69+key*47, and each later byte adds
		// decodeTable[index] plus two. Reading starts at 50-dif, because index is incremented
		// before it is used.
		int value = 69 + (key * 47);
		int length = 18 + (len * 3);
		int index = 49 - dif;
		
		byte[] result = new byte[length];
		int i = -1;
		
		for(;;)
		{
			i++;
			result[i] = (byte) value;
			index++;
			if(i == length - 1)
			{
				break;
			}
			value = decodeTable[index] + value + 2;
		}
		
		return new String(result, 0);
	}
	
}
