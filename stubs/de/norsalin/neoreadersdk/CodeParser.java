// Stand-in for the NeoReader SDK's CodeParser (the scanner library, served by no registry):
// only the URL test that WebCodeParameters calls.
package de.norsalin.neoreadersdk;

import android.util.Patterns;

public class CodeParser {

	public static boolean isURL(String s) {
		return s != null && Patterns.WEB_URL.matcher(s.trim()).matches();
	}
}
