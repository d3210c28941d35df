/*
 * Extracts a URL and an optional title from raw code text and reports format code 12. The
 * constructor splits the text at the earliest of five decoded separators. It takes the first side
 * that passes CodeParser.isURL as the URL and keeps the other side as the title. The URL is then
 * normalized through getURL and addProtocol.
 */
package de.norsalin.neoreadersdk;

import android.net.Uri;

public class WebCodeParameters extends CodeParameters {
	
	private final static byte[] encodedBytes = {127, 12, 28, -70, -34, -22, -18, 32, -11, -22, -34, -22, -18, 32, -34, -22, -18, -25, 35, -11, -19, -19, -16, 28, -34, -22, -18, 32, -11, -34, -22, -18, -25, 35, -34, -22, -18, -25, 35, -11, -22};
	private static int decodeSeed = 10;
		
	private String url;
	private String title;    
    
	WebCodeParameters(String s) {
		
		this.url = null;
		this.title = null;
		
		String[] tmp;
		
		// With no separator the whole text is taken as the URL. If neither side is a URL, url and
		// title both stay null.
		if ((tmp = split(s)) != null) {
			if (CodeParser.isURL(tmp[0])) {
				this.url = this.getURL(tmp[0]);
				this.title = tmp[1];
			} else if (CodeParser.isURL(tmp[1])) {
				this.url = this.getURL(tmp[1]);
				this.title = tmp[0];
			}
		} else {
			this.url = this.getURL(s);
		}
	}
	
	@Override
	public int getFormat() {
		
		return 12;
	}
	
	public Uri getUri() {
		
		if (this.url != null) {
			return Uri.parse(this.url);
		} else {
			return null;
		}
	}
		
	static String[] split(String s) {
		
		String[] sa = new String[5];
				
		sa[0] = decodeString(decodeSeed-4, -encodedBytes[22], 104);
		sa[1] = decodeString(decodeSeed-3, decodeSeed-4, 104);
		sa[2] = decodeString(decodeSeed-3, decodeSeed-4, decodeSeed | 0x61);
		sa[3] = decodeString(decodeSeed-3, decodeSeed-4, 108);
		sa[4] = decodeString(decodeSeed-3, decodeSeed-4, 109);
				
		String[] result = null;		
		int index = Integer.MAX_VALUE;
		int tmp;
		int which = 0;
		
		// Keeps the earliest match, and ties keep the lower array index because the comparison is
		// strict. For example, separators found at positions 10 and 4 make the split at 4.
		for (int i = 0; i < sa.length; i++) {
			if ((tmp = s.indexOf(sa[i])) != -1) {
				if (tmp < index) {
					index = tmp;
					which = i;
				}
			}
		}
		// Returns null when no separator occurs; otherwise the separator itself is left out of
		// both halves.
		if (index != Integer.MAX_VALUE) {		
			result = new String[2];
			result[0] = s.substring(0, index);
			result[1] = s.substring(index + sa[which].length());
		}
		
		return result;
	}
	
	public String getUrl () {
		
		return this.url;
	}

	public String getTitle () {
		
		return this.title;
	}
	
	private String getURL(String s) {
		
		s = s.trim();
		
		// decodeString(4, ...) yields four bytes, which matches the four characters removed.
		if (s.toLowerCase().startsWith(decodeString(4, 17, 0))) {
			s = s.substring(4);
		}
		
		return this.addProtocol(s);
	}
	
	private String addProtocol (String s) {

		StringBuffer sb = new StringBuffer();
		
		// Output length of decodeString is 8 - firstPosition, so each substring cut equals the
		// matched prefix length: firstPosition 1 gives 7, 2 gives 6, 3 gives 5 and 0 gives 8. The
		// outer tests are case-sensitive, while the inner ones lowercase the input.
		if (s.startsWith(decodeString(3, 6, decodeSeed + 3))) {
			sb.append(decodeString(1, 0, 13));
			if (s.toLowerCase().startsWith(decodeString(1, 0, 13))) {
				sb.append(s.trim().substring(7));
			} else if (s.toLowerCase().startsWith(decodeString(decodeSeed >>> 2, decodeSeed << 1, decodeSeed + 3))) {
				sb.append(s.trim().substring(6));
			} else if (s.toLowerCase().startsWith(decodeString(3, 6, decodeSeed + 3))) {
				sb.append(s.trim().substring(5));
			}
		} else if (s.startsWith(decodeString(decodeSeed >>> 2, -encodedBytes[17], decodeSeed + 3))) {
			sb.append(decodeString(0, 30, decodeSeed + 3));
			if (s.toLowerCase().startsWith(decodeString(0, 30, decodeSeed + 3))) {
				sb.append(s.trim().substring(8));
			} else if (s.toLowerCase().startsWith(decodeString(1, decodeSeed, decodeSeed + 3))) {
				sb.append(s.trim().substring(7));
			} else if (s.toLowerCase().startsWith(decodeString(decodeSeed >>> 2, -encodedBytes[17], decodeSeed + 3))) {
				sb.append(s.trim().substring(6));
			}
		} else {
			// Input that starts with neither prefix gets the 7-byte decodeString(1, 0, 13)
			// prepended.
			sb.append(decodeString(1, 0, 13)).append(s.trim());
		}

		return sb.toString();
	}
	
	private static String decodeString(int firstPosition, int codeLength, int seed) {
    	
        // The first byte is 117 - seed; each later byte subtracts the next table entry and 22,
        // starting at index codeLength + 4.
        byte[] result = new byte[8 - firstPosition];
        int end = result.length - 1;
       
        int pos = 0;
        int index = codeLength + 4;
        int codeVal = 117 - seed;
        if (encodedBytes == null) {
        	int previous = index;
        	index++;
        	codeVal = previous + -codeVal - 22;
        }
                
        while (true) {
        	
        	 result[pos] = (byte)codeVal;
        	 
        	 if (pos++ == end) break;
        	 codeVal = codeVal + -encodedBytes[index] - 22;
        	 index++;
        }
        
        return new String(result, 0).intern();     	
    }
}
