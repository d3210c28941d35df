/*
 * Parses one table cell from a buffer. The row, column, row span and column span are each 2 bytes
 * of digit text, followed by a 1-byte style, a 4-byte text length and that many bytes of text.
 * Every instance first fills its own lookup for style codes 0 to 7, with strings built by
 * decodeString from encodedTable.
 */
package unnamed;

import java.io.Serializable;
import java.nio.ByteBuffer;
import java.util.HashMap;

public final class TableRow implements Serializable{
	    public Short row,column,rowSpan;
		public Short columnSpan;
		/**
		 * A raw map keyed by boxed Byte values of 0 to 7.
		 */
		private HashMap lookup=new HashMap();
		public Integer textLength;
		public String text;
		public byte style;
		private static final byte[] encodedTable=new byte[]{
				29,3,34,120,5,5,-1,24,-5,12,-2,-8,15,4,-72,15,-7,70,17,1,-4,17,1,-4,-64,
				10,-2,77,15,-15,15,1,-2,-2,-8,15,4,-72,74,13,3,10,-80,12,80,-8,1,-65,6,
				19,6,3,-1,61,13,3,10,-78,2,77,9,-74,54,-11,21,-35,9,-5,15,-15,15,1,-2,-2,
				-8,15,4,-72,15,-7,77,15,-15,15,1,-2,17,1,-4,-2,-8,15,4,-72,15,-7,70,17,1,
				-4,-64,15,-7,77,15,-15,15,1,-2
		};
		/**
		 * key&240 is 32 here, so the second put asks decodeString for 36-32 = 4 bytes.
		 */
		private static int key=42;
		public TableRow(ByteBuffer buffer){
			lookup.put( (byte)0, decodeString(85, encodedTable[0],encodedTable[12] ) );
			
			lookup.put( (byte)1, decodeString(encodedTable[1], key&240, encodedTable[18] ));
			
			lookup.put( (byte)2, decodeString(encodedTable[64], encodedTable[0]+1, encodedTable[25] ));
			
			lookup.put( (byte)3, decodeString(68, encodedTable[7]-1, encodedTable[18] ));
			
			lookup.put( (byte)4, decodeString(56, encodedTable[19]-1, encodedTable[19]-1));
			
			lookup.put( (byte)5, decodeString(encodedTable[44]-1, encodedTable[7], encodedTable[19]-1));
			
			// Minus binds tighter than |, so this is (17-1)|6 = 22, giving 14 bytes.
			lookup.put( (byte)6, decodeString(encodedTable[18]-1, encodedTable[18]-1|6, encodedTable[19]-1));
			
			lookup.put( (byte)7, decodeString(encodedTable[19]-1, encodedTable[12], encodedTable[19]-1));
			
			// The fixed fields take 8+1+4 = 13 bytes before the text starts.
			row=BufferReader.readShortText(buffer);
			column=BufferReader.readShortText(buffer);
			rowSpan=BufferReader.readShortText(buffer);
			columnSpan=BufferReader.readShortText(buffer);
			
			style=BufferReader.readByteText(buffer);
			textLength=BufferReader.readIntText(buffer);
			// parseInt accepts a leading minus sign, and a negative length makes the byte array
			// throw NegativeArraySizeException.
			text=BufferReader.readAsciiString(buffer, textLength);
	}
		
		// decodes an obfuscated string from the table
		private static String decodeString(int startByte, int length, int step)
		{
			// The result has 36-length bytes. The first byte is 115-step, and pos is
			// pre-incremented, so reads start at index 89-startByte. Each next byte adds the entry
			// minus 4.
			byte res[]=new byte[36-length];
			int byteValue=115-step;
			byte d[]=encodedTable;
			int pos=88-startByte,i=0;
			while(true){
				res[i]=(byte)byteValue;
				if(i==res.length-1)
					return (new String(res,0)).intern();
				i++;
				byteValue=d[++pos]+byteValue-4;
			}
		}
		
}
