/*
 * Reads a header of an int size and a short flags, then a BinaryRecord, from the same buffer and
 * in that order.
 */
package unnamed;

import java.io.Serializable;
import java.nio.ByteBuffer;

public final class ItemRecord implements Serializable {
	  
	public 	HeaderInfo header;
	public BinaryRecord body;
	public ItemRecord(ByteBuffer buffer)
	{
		header=new HeaderInfo(buffer);
		body=new BinaryRecord(buffer);
	}
}
