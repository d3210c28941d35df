/*
 * Maps a single byte to a replacement string. The map is filled once in the static initializer,
 * and every key and value in it is built by decodeString from encodedTable. Bytes with no entry
 * get a fallback string from the same table, rebuilt on each call.
 */
package unnamed;

import java.util.HashMap;

public final class CharLookup {
	private static final short[] encodedTable={
		90,-73,-15,-30,14,3,146,-146,-9,11,-19,18,-4,2,-20,2,8,19,11,-1,-6,-3,-15,
	    9,-13,18,-4,2,-20,2,8,31,-1,-19,-1,7,4,-17,7,-15,18,-4,2,-20,2,8,-136,
	    -4,6,-43,28,40,-9,-12,-1,7,-5,-12,15,0,-17,17,2,8,-16,9,-17,16,-2,23,-14,
	    1,4,-12,11,-2,4,-17,11,-84,50,35,-11,32,7,-5,-14,-4,15,-16,-70,66,-1,11,
	    -84,66,-1,14,-3,-3,-18,3,-5,7,-80,41,37,-15,-3,3,9,1,-16,7,0,-3,-18,3,
	    -9,3,12,-86,6,59,-4,-69,41,20,15,0,-17,-62,15,5,-9,-1,7,-3,-2,5,-10,-2,
	    -10,11,37,-15,-3,3,9,-11,-12,15,0,-17,26,9,-19,-10,9,2,-17,16,-2
	};
	/**
	 * Used only as key>>>1, which gives 124.
	 */
	private static int key=248;
	/**
	 * A raw map from one-character strings to replacement strings. A later put with an equal key
	 * overwrites the earlier one.
	 */
	private static final HashMap replacements=new HashMap();

	static {
	// If any decodeString call here reads past the table, the array exception surfaces as
	// ExceptionInInitializerError when the class is first used.
	replacements.put(decodeString(encodedTable[6]-1,117,encodedTable[59]),decodeString(143,-encodedTable[104],encodedTable[80]-1));
	replacements.put(decodeString(139,117,encodedTable[59]),decodeString(139,encodedTable[17],-encodedTable[140]));
	replacements.put(decodeString(encodedTable[59],encodedTable[59],encodedTable[59]),decodeString(encodedTable[59],
			encodedTable[59]|117,encodedTable[58]));
	replacements.put(decodeString(134,117,encodedTable[59]),decodeString(134,encodedTable[6],encodedTable[4]));
	replacements.put(decodeString(132,117,encodedTable[59]),decodeString(132,102,encodedTable[16]));
	replacements.put(decodeString(130,117,encodedTable[59]),decodeString(130,encodedTable[31],encodedTable[120]));
	replacements.put(decodeString(key>>>1,117,encodedTable[59]),decodeString(131, encodedTable[23], encodedTable[23]));
	replacements.put(decodeString(131,117,encodedTable[59]),decodeString(131,159,-encodedTable[24]));
	replacements.put(decodeString(149,117,encodedTable[59]),decodeString(131,132,encodedTable[58]));	
	}
	
	public static String lookupChar( byte s ) {
		String s1=String.valueOf((char) s );
		if( replacements.containsKey( s1 ) ) return (String) replacements.get( s1 );
		return decodeString(129, 94, encodedTable[4]);  
	}
	// decodes an obfuscated string from the table
	private static String decodeString(int step, int position,int length)
	{
		// The result has length+1 bytes. The first byte is 214-step, and each next byte adds the
		// table entry at pos, starting at 163-position, plus 2. The bytes are turned into a string
		// with a high byte of 0 and interned.
		short[] r=encodedTable;
		int i=0,byteValue=214-step,pos=163-position;
		byte[] res=new byte[length+1];
		while(true)
		{
			res[i]=(byte)byteValue;
			if(i==res.length-1)
				return (new String(res,0)).intern();
			i++;
			byteValue=r[pos++]+byteValue+2;
		}
	}	
}
