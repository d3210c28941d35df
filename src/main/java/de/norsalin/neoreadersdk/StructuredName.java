/*
 * Holds the five parts of a personal name, each passed through CodeParameters.checkIfNotEmpty.
 * toString joins the parts that are present into one string, using a one-byte separator decoded
 * from a private table.
 */
package de.norsalin.neoreadersdk;

public class StructuredName {

	private String familyName;
	private String givenName;
	private String middleName;
	private String namePrefix;
	private String nameSuffix;
	private final static byte[] encodedBytes = {83, -52, 29, -28};
	private static int decodeSeed = 74;

	StructuredName (String familyName, String givenName, String middleName, String namePrefix, String nameSuffix) {

		this.familyName = CodeParameters.checkIfNotEmpty(familyName);
		this.givenName = CodeParameters.checkIfNotEmpty(givenName);
		this.middleName = CodeParameters.checkIfNotEmpty(middleName);
		this.namePrefix = CodeParameters.checkIfNotEmpty(namePrefix);
		this.nameSuffix = CodeParameters.checkIfNotEmpty(nameSuffix);
	}

	public String getFamilyName () {

		return this.familyName;
	}

	public String getGivenName () {

		return this.givenName;
	}

	public String getMiddleName () {

		return this.middleName;
	}

	public String getNamePrefix () {

		return this.namePrefix;
	}

	public String getNameSuffix () {

		return this.nameSuffix;
	}

	@Override
	public String toString () {

		StringBuffer con = new StringBuffer("");

		// Parts go in prefix, given, middle, family, suffix order, and any null part is skipped
		// along with its separator.
		if (this.namePrefix != null) {
			con.append(this.namePrefix).append(decodeString(-1, 0, 0).intern());
		}
		if (this.givenName != null) {
			con.append(this.givenName).append(decodeString(-1, 0, 0).intern());
		}
		if (this.middleName != null) {
			con.append(this.middleName).append(decodeString(-1, 0, 0).intern());
		}
		if (this.familyName != null) {
			con.append(this.familyName).append(decodeString(-1, 0, 0).intern());
		}
		if (this.nameSuffix != null) {
			con.append(this.nameSuffix).append(decodeString(-1, 0, 0).intern());
		}
		// Every appended part is followed by the separator, so the last one is dropped. With all
		// parts null the buffer stays empty and an empty string is returned. For example, with
		// only prefix and family set the result is prefix, separator, family.
		if (con.length() > 0) {
			con.deleteCharAt(con.length() - 1);
		}

		return con.toString();
	}
	
	private static String decodeString(int firstPosition, int codeLength, int seed) {
    	
        // codeLength 0 gives a one-byte result, so the loop stores the start value and breaks
        // before it reads the table.
        byte[] result = new byte[1 - codeLength * 4];
        int end = result.length - 1;
       
        int pos = 0;
        int index = firstPosition + 4;
        int codeVal = seed * 2 + 32;
        if (encodedBytes == null) {
        	codeVal = index + codeVal;
        }
                
        while (true) {
        	
        	 index++;
        	 result[pos] = (byte)codeVal;
        	 
        	 if (pos == end) break;
        	 pos++;
        	 codeVal = codeVal + encodedBytes[index];
        }
        
        return new String(result, 0);   	
    }


}
