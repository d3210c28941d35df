/*
 * Static readers for fixed-width fields in a ByteBuffer. Each reader consumes its bytes and
 * advances the buffer's position. Numbers stored as digit text are read in widths of 1, 2 or 4
 * bytes and parsed after trimming. Strings are read with the platform default charset or with a
 * charset whose name getCharsetName builds at runtime.
 */
package unnamed;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.nio.Buffer;
import java.nio.ByteBuffer;

public final class BufferReader implements  Serializable {
	private static final byte[] charsetKey=new byte[]{34,-28,48,127,54,-54,10,12,6};
	
	/**
	 * Negative shorts get 65536 added, so -1 gives 65535.
	 */
	public static int toUnsignedInt(short x) {
		return new Integer( x < 0 ? 0x010000+x : x );
	}
	public static int readInt24(ByteBuffer byteArray)
	{
		// A leading zero byte plus three read bytes, taken as big-endian, give a value from 0 to
		// 16777215.
		ByteBuffer b24=ByteBuffer.allocate(4);
		b24.put((byte)0);
		b24.put(byteArray.get());
		b24.put(byteArray.get());
		b24.put(byteArray.get());
		((Buffer) b24).rewind();
		return b24.getInt();
	}
	
	
	public static String readCharsetString(ByteBuffer b, int len)
	{
		byte[] b1=new byte[len];
		b.get(b1);
		String res="";
		try {
			// If the charset is not supported, the trace is printed and an empty string is
			// returned, but the len bytes have already been consumed.
			res=new String(b1,getCharsetName().intern());
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return res;
	}
	
	
	public static String readAsciiString(ByteBuffer b, int len)
	{
		byte[] b1=new byte[len];
		b.get(b1);
		return new String(b1);
	}
	public static char[] readCharArray(ByteBuffer b)
	{
		byte[] b1=new byte[1];
		b.get(b1);
		return new String(b1).toCharArray();
	}
	public static Integer readIntText(ByteBuffer b)
	{
		byte[] b1=new byte[4];
		b.get(b1);
		// Trim removes padding around the digits; text that is not a number throws
		// NumberFormatException.
		return Integer.parseInt(new String(b1).trim());
	}
	public static Short readShortText(ByteBuffer b)
	{
		byte[] b1=new byte[2];
		b.get(b1);
		return Short.parseShort(new String(b1).trim());
	}

	public static Byte readByteText(ByteBuffer b)
	{
		byte[] b1=new byte[1];
		b.get(b1);
		return Byte.parseByte(new String(b1).trim());
	}
	
	// decodes the charset name from the obfuscated table
	private static String getCharsetName(){
		// Six bytes are built: the first from key, and each next one by adding a table entry from
		// pos upward and subtracting 9. The String constructor with a high byte of 0 turns them
		// into characters.
		int pos=4,i=0,key=67;
		byte[] res=new byte[6];
		while(true){
			res[i]=(byte) key;
			if(i==5)
				return new String(res,0);
			key=charsetKey[pos]+key;
			++pos; key-=9;
			i++;
		}

	}
}
