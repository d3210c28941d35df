/*
 * Reads a length-prefixed text from a buffer and maps it to a label. Two strings decoded from the
 * encodedData table are compared against the trimmed text, and on a match a different decoded
 * string replaces the default one. The chosen string is kept in the public label field.
 */
package unnamed;

import java.io.Serializable;
import java.nio.ByteBuffer;

public final class EncodedLabel implements Serializable {
	private static final short[] encodedData =
	{
		63, 89, 66, -95, 3, 11, -16, -3, 50, 3, 11, -28, 60, 38, 11, 0
		, 14, 15, -6, 22, -61, -3, 59, 24, 17, 12, 7, 4, 24, -63
		, -3, 61, -4, 24, 3, -14, -3, 46, 7, -14, -3, 45, -15, -3, 55, 28
		, 11, 14, 21, 15, 139, -140, 7, 48, 6, -73, 55, 28, 16, 23
		, -8, 22, 2, 3, 12, 19
	};
	private static int offset = 45;
	private Integer length;
	public String label;
	
	public EncodedLabel(ByteBuffer buffer)
	{
		String normal;
		length = BufferReader.readIntText(buffer);
		normal = BufferReader.readCharsetString(buffer, length).trim(); 
		
		// Masking with 31 keeps this below 32; with the stored 45 it gives 13, so the default
		// label is 14 chars long.
		int offset = EncodedLabel.offset & 31;
		int leng = offset;
		int off = EncodedLabel.offset + 4;
		String orange = decodeText(offset, leng, off);
		
		short leng2 = encodedData[15];
        int off2 = leng2 + 1;
        leng2 = encodedData[15];
		String encEnd = decodeText(leng2, off2, leng2);
		
		boolean isEnd = normal.equals(encEnd);
		if (isEnd)
		{
			leng2 = encodedData[65];
			off2 = -encodedData[60];
			
			orange = decodeText(leng2, off2, off2 | 22);
		}
		else
		{
			leng2 = encodedData[15];
			encEnd = decodeText(leng2, leng2, leng2);
			
			if (normal.equals(encEnd))
				orange = decodeText(30, -encodedData[60], encodedData[15]);
		}
		
		label = orange;
	}
	/**
	 * Builds offsetSub + 1 chars. The first is lengthSub + 65, and each next one adds
	 * encodedData[e] - 9 to the previous, with e starting at off + 4.
	 */
	private static String decodeText(int offsetSub, int lengthSub, int off)
	{
		short[] enc = encodedData;
		int l = offsetSub + 1; // +1 length
		int g = 0; // init global index
        int e = off + 4;
		int o = lengthSub + 65;
		
		byte[] dec = new byte[l];
		int z = dec.length - 1;
		while (true) {
			dec[g] = (byte)o;
			
			if (g == z)
                break;
            g++;
            int x = enc[e] + o;
            e++;
            o = x - 9;
		}
		String j = new String(dec, 0);
		return j.intern();
	}
}
