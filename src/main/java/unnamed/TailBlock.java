package unnamed;

import java.nio.ByteBuffer;

public final class TailBlock {
	public byte[] data;
	public Integer length;
	public TailBlock(ByteBuffer buffer){
		// The length byte is read as unsigned, so a byte of 0x80 or more gives a length of
		// 128 to 255.
		int l=buffer.get()&0xFF;
		
		data=new byte[length=l];
		buffer.get(data);
	}
}
