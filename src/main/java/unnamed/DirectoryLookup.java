/*
 * Looks up a directory entry through JNDI and turns a binary attribute of the first match into a
 * BinaryRecordReader. searchDirectory builds the environment from decoded keys and values, with
 * the alternate flag choosing one of two values for the same key. It then runs a subtree search
 * whose filter is a decoded prefix, the escaped query after TlvCodec.stripLeadingTag, and a
 * decoded suffix. Any failure is printed and yields null, and the result enumeration and context
 * are closed in finally.
 */
package unnamed;

import java.nio.ByteBuffer;
import java.util.Hashtable;

import javax.naming.NamingEnumeration;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;

public class DirectoryLookup {
    /**
     * Masked or decremented to give some decodeText offsets; it is only read here.
     */
    private static int tableOffset = 175;
    /**
     * Signed steps read by decodeText; call sites also pass single entries as arguments.
     */
    private static final byte[] encodedTable = {23, -7, -48, -25, -7, -2, 16, -53, -10, 1, 62, -7, -2, 16, -66, 74, -17, 19, -72, 61, 7, 0, -63, 71, -14, 8, -6, 15, -13, -1, -52, 55, 2, -53, 53, -37, 40, 2, -8, 22, -20, -50, 65, -12, 13, -3, 6, -6, -56, 67, 3, -2, 8, -12, -4, 2, 14, -67, 72, -2, -5, 2, 0, -8, 60, 12, -48, -7, -2, 16, -53, -10, 1, 72, -17, 19, -71, 71, -14, 15, 2, -69, 71, -14, 8, -6, 15, -13, -1, -52, 55, 2, -42, -6, 6, 2, -9, 53, -37, 40, 2, -8, 22, -20, -50, 65, -12, 13, -3, 6, -6, -56, 63, -7, -2, 16, -65, 52, 20, 1, -1, -8, -6, 20, 0, -14, 15, -68, 53, 8, 6, -12, 18, 8, 12, 20, -50, 35, 14, 3, -10, -2, 4, -5, -1, 20, -14, 13, -1, -62, 70, 3, -6, -63, 61, 5, -9, 6, -58, 63, -7, -2, 16, -65, 31, 25, -2, 16, -44, 50, 5, -49, 28, 3, 18, -4, 4, 8, -1, -29, 35, 14, 3, -10, -2, 4, -5, -1, 20, -14, -41, 40, 8, 6, -12, 18, 8, -8, 22, -20, -50, 65, -12, 13, -3, 6, -6, -56, 57, -4, 3, 18, -4, 4, 8, -74, 60, 6, -4, 12, -10, -7, 12, -8, 22, -20, -50, 65, -12, 13, -3, 6, -6, -56, 70, -13, -1, 19, -2, -8, 12, 6, -74, 52, 21, 0, -11, -2, 10, 7, -10, -5, -1, 20, -10, 7, 0, -33, 3, 35, 14, 3, -10, -2, 4, -5, -1, 20, -14};

    /**
     * Returns null when nothing matches, when neither data attribute is present, or on any
     * Throwable.
     */
    public static BinaryRecordReader searchDirectory(String query, boolean alternate) {
        BinaryRecordReader record = null;
        Hashtable<String, String> hashtable = new Hashtable<String, String>();
        hashtable.put(DirectoryLookup.decodeText(192, encodedTable[142], encodedTable[25]), DirectoryLookup.decodeText(tableOffset & 0x3de, -encodedTable[246], encodedTable[50]));
        // Both branches write the same decoded key; only the decoded value differs, through
        // encodedTable[29] versus encodedTable[10].
        if (alternate) {
            hashtable.put(DirectoryLookup.decodeText(-encodedTable[257], encodedTable[142], -encodedTable[246]), DirectoryLookup.decodeText(encodedTable[29], encodedTable[32], encodedTable[21]));
        } else {
            hashtable.put(DirectoryLookup.decodeText(-encodedTable[257], encodedTable[142], -encodedTable[246]), DirectoryLookup.decodeText(encodedTable[10], encodedTable[32], encodedTable[21]));
        }
        hashtable.put(DirectoryLookup.decodeText(218, encodedTable[142], encodedTable[21]), DirectoryLookup.decodeText(-encodedTable[48], encodedTable[21], encodedTable[164]));
        hashtable.put(DirectoryLookup.decodeText(96, encodedTable[142], encodedTable[9]), DirectoryLookup.decodeText(252, -encodedTable[246], encodedTable[39]));
        hashtable.put(DirectoryLookup.decodeText(96, encodedTable[142], encodedTable[9]), DirectoryLookup.decodeText(tableOffset & 0x3c2, -encodedTable[246], encodedTable[39]));
        hashtable.put(DirectoryLookup.decodeText(96, encodedTable[142], encodedTable[9]), DirectoryLookup.decodeText(tableOffset - 2, -encodedTable[246], encodedTable[27]));
        DirContext context = null;
        NamingEnumeration<SearchResult> results = null;
        try {
            context = new InitialDirContext(hashtable);
            SearchControls searchControls = new SearchControls();
            // 2 is SearchControls.SUBTREE_SCOPE, so the search covers the whole subtree under the
            // empty base name.
            searchControls.setSearchScope(2);
            // The query is stripped first and escaped afterwards, so parentheses, asterisks and
            // backslashes from it match literally instead of changing the filter's structure.
            StringBuilder stringBuilder = new StringBuilder(DirectoryLookup.decodeText(encodedTable[64] - 1, encodedTable[150], encodedTable[164])).append(escapeFilterValue(TlvCodec.stripLeadingTag(query)));
            byte suffixOffset = encodedTable[10];
            int suffixKey = -encodedTable[81];
            results = context.search("", stringBuilder.append(DirectoryLookup.decodeText(suffixOffset, suffixKey, suffixKey >>> 1)).toString(), searchControls);
            // Only the first result is used; any further matches are ignored.
            if (results.hasMore()) {
                Attributes attributes = results.next().getAttributes();
                Attribute attribute = attributes.get(DirectoryLookup.decodeText(tableOffset & 0x3c1, -encodedTable[246], -encodedTable[257]));
                Attribute attribute2 = attributes.get(DirectoryLookup.decodeText(252, -encodedTable[246], encodedTable[39]));
                Attribute attribute3 = attributes.get(DirectoryLookup.decodeText(tableOffset & 0x3c2, -encodedTable[246], encodedTable[39]));
                // fails the lookup when the first attribute is missing
                attribute.get();
                byte[] data = null;
                // attribute2 is taken as raw bytes. Otherwise attribute3 is used, which may arrive
                // as a byte array or as a String; a String is converted through stringToHex and
                // then hexToBytes.
                if (attribute2 != null) {
                    data = (byte[]) attribute2.get();
                } else if (attribute3 != null) {
                    try {
                        data = (byte[]) attribute3.get();
                    }
                    catch (ClassCastException e) {
                        data = BinaryRecord.hexToBytes(BinaryRecord.stringToHex((String) attribute3.get()));
                    }
                }
                if (data != null) {
                    record = new BinaryRecordReader(ByteBuffer.wrap(data), true);
                }
            }
        }
        catch (Throwable e) {
            // Catching Throwable also covers Errors and the ClassCastException from attribute2; in
            // each case record stays null.
            e.printStackTrace();
        }
        finally {
            // Close failures are ignored so that both resources still get a close attempt; the
            // results are closed before the context.
            if (results != null) {
                try {
                    results.close();
                }
                catch (Exception e) {}
            }
            if (context != null) {
                try {
                    context.close();
                }
                catch (Exception e) {}
            }
        }
        return record;
    }

    // Escapes the search filter special characters of RFC 4515 in a value.
    private static String escapeFilterValue(String value) {
        if (value == null) {
            return null;
        }
        StringBuilder escaped = new StringBuilder(value.length());
        for (int pos = 0; pos < value.length(); pos++) {
            char c = value.charAt(pos);
            switch (c) {
                case '\\':
                    escaped.append("\\5c");
                    break;
                case '*':
                    escaped.append("\\2a");
                    break;
                case '(':
                    escaped.append("\\28");
                    break;
                case ')':
                    escaped.append("\\29");
                    break;
                case '\0':
                    escaped.append("\\00");
                    break;
                // Characters other than the five above, including non-ASCII ones, are copied
                // unchanged.
                default:
                    escaped.append(c);
                    break;
            }
        }
        return escaped.toString();
    }

    // Decodes a string from encodedTable.
    private static String decodeText(int offset, int valueKey, int lengthKey) {
        // Builds 35 - lengthKey bytes. The first is 110 - valueKey, and each later one adds
        // encodedTable[index] - 1, starting at index offset + 5. Each byte becomes a char from 0
        // to 255 through the hibyte String constructor, and the result is interned.
        int value = 110 - valueKey;
        byte[] table = encodedTable;
        int index = offset + 4;
        int length = 35 - lengthKey;
        byte[] out = new byte[length];
        if (table == null) {
            value = index + length - 1;
        }
        int pos = 0;
        do {
            out[pos++] = (byte)value;
            if (pos == length) {
                return new String(out, 0).intern();
            }
            ++index;
            value = value + table[index] - 1;
        } while (true);
    }
}
