/*
 * Holds a width and height pair, ranks pairs by pixel count with the larger area first, and
 * formats itself through a format string rebuilt from a private byte table.
 */
package de.norsalin.neoreadersdk;

public class Resolution implements Comparable<Resolution> {	

	private int width;
	private int height;
	private final static byte[] encodedBytes = {44, (byte)134, 59, (byte)105, (byte)73, 30, (byte)183, (byte)73};
	private static int decodeSeed = 101;

	public Resolution (int w, int h) {
		width = w;
		height = h;
	}

	/**
	 * Orders by descending area, so sorting puts the largest first: 1920x1080 against 1280x720
	 * returns -1, and equal areas such as 800x600 and 600x800 compare as 0.
	 */
	@Override
	public int compareTo (Resolution another) {
		if (this.width * this.height == another.width * another.height) {
			return 0;
		} else if (this.width * this.height < another.width * another.height) {
			return 1;
		} else {
			return -1;
		}
	}

	public int getWidth () {
		return this.width;
	}

	public int getHeight () {
		return this.height;
	}

	public int getPixels () {
		return this.width * this.height;
	}

	@Override
	public String toString () {

		return String.format(decodeString(0, 0, 0).intern(), this.width, this.height);
	}
	
	private static String decodeString(int firstPosition, int codeLength, int seed) {
    	
        // Each byte after the first adds the next table entry, minus 10, to the previous byte's
        // value.
        byte[] result = new byte[5 - codeLength * 2];
        int end = result.length - 1;
       
        int pos = 0;
        int index = 3 - seed * 3;
        int codeVal = 37 - firstPosition * 4;
        if (encodedBytes == null) {
        	codeVal = index + codeVal - 10;
        }
                
        while (true) {
        	
        	 result[pos] = (byte)codeVal;
        	 
        	 if (pos++ == end) break;
        	 index++;
        	 codeVal = codeVal + encodedBytes[index] - 10;
        }
        
        return new String(result, 0);   	
    }


}
