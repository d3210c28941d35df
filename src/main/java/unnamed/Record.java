/*
 * Parses a record with a fixed layout: a type byte, a version byte, then blocks of 8, 12, 7 and 4
 * bytes. After those comes a payload read by BinaryPayloadV3 or BinaryPayloadV4 for versions 3 and
 * 4, then one trailing byte. Any other version throws a RuntimeException whose message includes
 * the version in hex.
 */
package unnamed;

import java.nio.ByteBuffer;

public final class Record {
	private byte type;
	private byte version;
	private byte[] timestamp=new byte[8];
	private byte[] dataBytes=new byte[12];
	private byte[] reserved=new byte[7];
	private byte[] checksum=new byte[4];
	private byte tail;
	public BinaryPayload body;
	private static final byte[] encodedTable=new byte[]{
		3,-121,28,-88,23,14,-3,12,6,-2,-5,2,-65,38,22,-38,25,37,16,5,-67,-11,55,23,0,
		-66,38,16,-4,-38,10,-4,76,13,-80,81,4,8,-81,78,6,4,11,-6,-74
	};
	private static int key=159;
	public Record(ByteBuffer buffer) {
		
				type=buffer.get();
				version=buffer.get();
			
			
			buffer.get(timestamp);
			buffer.get(dataBytes);
			buffer.get(reserved);
			buffer.get(checksum);
			// When the version is unsupported, the buffer is left just after the 4-byte block.
			switch(version){		
			case 3 : { body=new BinaryPayloadV3(buffer);
					break;
			}
			case 4: { body=new BinaryPayloadV4(buffer);
					break;
			}
			// key&1 is 1, so the first message part is built from startByte 1 and length 1, giving
			// 28 bytes read from index 4.
			default: throw new RuntimeException(decodeString(key&1, key&1, encodedTable[24]).intern()+BinaryRecord.byteToHex( version )+decodeString(encodedTable[24], encodedTable[24], 1+encodedTable[24]).intern() );
		
			}
			tail=buffer.get();
	}
	// decodes an obfuscated string from the table
	private static String decodeString(int startByte, int length, int step)
	{
		
		// The result has length*13+15 bytes. The first byte is 77-step*38, and each next byte adds
		// the table entry from 31-startByte*27 onward, minus 3.
		int i=0, byteValue=77-(step*38);
		int len=length*13+15;
		byte res[]=new byte[len];
		byte d[]=encodedTable;
		int pos=31-(startByte*27);
		while(true){
			res[i++]=(byte)byteValue;
			if(i==len)
				return new String(res,0);
			byteValue=d[pos]+byteValue-3;
			pos++;
		}
	}
}
