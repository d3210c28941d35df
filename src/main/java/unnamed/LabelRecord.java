/*
 * Reads a 4-byte textual id and a 1-byte textual code from a buffer. The code 0, 1 or 2 selects an
 * identifier string, and the identifier then picks one of three labels. Every string is built by
 * decodeString from encodedShorts.
 */
package unnamed;

import java.io.Serializable;
import java.nio.ByteBuffer;

public final class LabelRecord implements Serializable {
	private  String label;
	private  Integer id;
	private static final short[] encodedShorts=new short[]{ 
			66,-107,-12,88,3,11,-16,-3,50,3,11,-28,60,38,11,0,14,15,-6,22,-61,-3,59,24,17,12,7,4,24,-63,-3,61,-4,24,
			3,-14,-3,46,7,-14,-3,45,-15,-3,55,28,11,14,21,15,139,-140,7,48,6,-73,55,28,16,23,-8,22,2,3,12,19
	};
	
	public LabelRecord(ByteBuffer buffer)
	{	
		id=BufferReader.readIntText(buffer);
		byte n=BufferReader.readByteText(buffer);
		String identifier="";
			// Any code other than 0, 1 or 2 leaves the identifier empty, so the label keeps the
			// value set below.
			switch( n )
			{
			case 0: 
			identifier=decodeString(encodedShorts[5],30,29);
			break;
			case 1:
			identifier=decodeString(encodedShorts[25],encodedShorts[25]|0x12,encodedShorts[15]-1);
			break;
			case 2:
			identifier=decodeString(encodedShorts[16]-1,30,encodedShorts[15]-1);
			break;
			default:
			break;	
			}
		
		label=decodeString(encodedShorts[15],encodedShorts[24],encodedShorts[53]);
			// The identifiers for codes 1 and 2 are rebuilt here with the same arguments, so a
			// code of 1 matches the first test.
			if( identifier.equals( decodeString(encodedShorts[25],encodedShorts[25]|0x12,encodedShorts[15]-1))  )
				label=decodeString(encodedShorts[54]-1,encodedShorts[5],encodedShorts[45]+1);
			else if( identifier.equals( decodeString(encodedShorts[16]-1,30,encodedShorts[15]-1) )  ) 
				label=decodeString(encodedShorts[54]-1,encodedShorts[15],encodedShorts[15]-1);
			
	}
	// decodes an obfuscated string from the table
	private static String decodeString(int startByte, int length, int step)
	{
		// The result has 31-length bytes. The first byte is 78-startByte. Because pos is advanced
		// before each read, the first entry used is at step+5, and each next byte adds that entry
		// minus 9.
		byte res[]=new byte[31-length];
		int byteValue=78-startByte;
		short d[]=encodedShorts;
		int pos=step+4,i=0;
		while(true){
			res[i]=(byte)byteValue;
			pos++;
			if(i==res.length-1)
				return (new String(res,0)).intern();
			i++;
			byteValue=d[pos]+byteValue-9;
		}
	}
	
}
