package unnamed;

import java.nio.ByteBuffer;

public final class TailBlock {
	public byte[] data;
	public Integer length;
	public TailBlock(ByteBuffer buffer){
		// The length byte is signed, so a byte of 0x80 or more gives a negative length and the
		// allocation throws.
		int l=(int)buffer.get();
		
		data=new byte[length=l];
		buffer.get(data);
	}
}
