package unnamed;

import org.json.JSONObject;

public final class JsonDataHolder {
    public final JSONObject json;

	public static final byte[] strTable = {112, -37, 28, 79, 6, -11, -11,
			11, -11, -7, 43, -2, -5, 1, -84, 85, -17, -1, 1, -9, -71, 63, 0,
			-2, 0, 12, -2, -85, 40, 7, -6, -3, -48, 66, -5, 17, -21, -41, -28,
			6, -11, -11, 11, -2, -5, -5, -2, -9};
	
    public JsonDataHolder() {
        this(new JSONObject());
    }

    private JsonDataHolder(JSONObject json) {
        this.json = json;
    }	
	
	// Builds a string of length + 7 chars, each derived from the previous one and the encoded bytes
	public static String decodeString(int i, int skip, int length) {
		byte bytes[] = new byte[length + 7];
		// The first char is 111 - i * 42, then each next one adds a table entry plus 2.
		int charInt = 111 - i * 42;
		for (int j = 0; ; j++) {
			bytes[j] = (byte) charInt;
			if (j == (length + 7) - 1)
				return new String(bytes, 0);
			// The read index starts at 39 - skip, so skip and length must keep it inside
			// strTable.
			charInt += strTable[(38 - skip) + j + 1] + 2;
		}
	}		
}
