/*
 * Holds a JSONObject, created empty by the public constructor, a mutable public static int key,
 * and a public decodeString that other classes can call. decodeString returns an interned string
 * of t+3 chars: the first is 115-k, and each later char subtracts decodeTable[rl] and adds two,
 * with reading starting at 84-g.
 */
package unnamed;

import org.json.JSONObject;

public final class KeyedJson {
	public final static byte[] decodeTable = new byte[]{118, -105, 0, -3, 0, 5, 13, -0x05, 8, -0x12, 18, 7, 16, -0x0C, 2, 12, -4, 3, 7, 7, -1, -0x0B, 16, 5, -0x11, 17, -0x07, -0x0D, 2, 6, -1, 10, -0x0A, 16, -0x0A, -0x09, 8, 9, 7, -9, 3, -0x2B, 2, 5, -1, 84, -85, 17, 1, -1, 9, 71, -63, 0, 2, 0, -12, 2, 85, -40, -7, 6, 3, 48, -66, 5, -0x11, 21, 41, 28, 0, 11, -4, -2, -4, 15, 7, 1, -8, 10, 5, -0x11, 17, -0x07, 5, -0x11, 17, -0x07, -0x0A, 23, -2, 4, 4, -0x0B};

	public static int key = 0xEF;
	public final JSONObject json;
	
	public KeyedJson()
	{
		this(new JSONObject());
	}
	
	private KeyedJson(JSONObject json)
	{
		this.json = json;
	}

	// Decodes an obfuscated string from decodeTable
	public static String decodeString(int t, int k,int g)
	{
			
		int l =2 + (t +1);
		int first=115-k;
		
		int rl = (0-g)+83;
		byte[] result = new byte[l];
		int i=0;
		
		
		for(;;){
			rl++;
			result[i]=(byte) first;
			// The post-increment compares the slot just written, so the loop stops right after
			// filling slot l-1.
			if(i++ == l-1) break;
			first = (0-decodeTable[rl])+ first + 2;
		} 
		
		return new String(result,0).intern();
	}
}
