/*
 * Holds a record header of an int size and a short flags, read in the buffer's byte order. It also
 * offers a static helper that inflates a zlib-format byte array into a new array.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.nio.ByteBuffer;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

public final class HeaderInfo implements Serializable{
	  
	public  Integer size;
	public  Short flags;
	public HeaderInfo(){
	}
	public HeaderInfo(ByteBuffer buffer)
	{
		size=buffer.getInt();
		flags=buffer.getShort();
	}
	public static byte[] inflate( byte[] inputData ) throws IOException, DataFormatException {
		Inflater decompresser = new Inflater();
		decompresser.setInput(inputData);
		// The input length is only the starting capacity; the stream grows as output is written.
		ByteArrayOutputStream bos = new ByteArrayOutputStream(inputData.length);

		byte[] buf = new byte[1024];
		while (!decompresser.finished()) {
			int count = decompresser.inflate(buf);
			bos.write(buf, 0, count);
			// A zero count means the inflater needs more input or a dictionary, so the loop stops
			// and returns what was inflated so far.
			if(count==0)
				break;
		}
		bos.close();

		return bos.toByteArray();
		}
}
