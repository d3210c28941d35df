// Stand-in for the NeoReader SDK's CodeParameters (the scanner library, served by no registry):
// the base of the parsed payload kinds, with only the members that the project's parsers call.
package de.norsalin.neoreadersdk;

public abstract class CodeParameters {

	public abstract int getFormat();

	/** A field that is missing or blank is kept as null. */
	static String checkIfNotEmpty(String s) {
		return s == null || s.trim().length() == 0 ? null : s;
	}
}
