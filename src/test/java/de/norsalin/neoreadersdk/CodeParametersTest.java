/*
 * Robolectric tests of value classes in the reader SDK package. Web, SMS and structured-name
 * payloads are parsed from strings, and empty or blank fields are checked to come back as null.
 * Resolution's ordering is also checked.
 */
package de.norsalin.neoreadersdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CodeParametersTest {

	@Test
	public void parsesWebSmsAndNamePayloadsKeepingEmptyFieldsNull() {
		// Spaces around the address: the URL must end with the trimmed text, since a scheme may be
		// put in front of it, and getUri must parse the host from it.
		WebCodeParameters web = new WebCodeParameters("  www.example.org/fahrplan ");
		assertEquals(12, web.getFormat());
		assertTrue(web.getUrl(), web.getUrl().endsWith("www.example.org/fahrplan"));
		assertEquals("www.example.org", web.getUri().getHost());
		assertNull(web.getTitle());

		// An empty SMS body is read back as null, not as an empty string.
		SMSCodeParameters sms = new SMSCodeParameters("+49301234567", "");
		assertEquals(9, sms.getFormat());
		assertEquals("+49301234567", sms.getRecipient());
		assertNull(sms.getBody());

		// A middle name of one space is treated as empty and becomes null.
		StructuredName name = new StructuredName("Muster", "Erika", " ", null, null);
		assertNull(name.getMiddleName());
		String shown = name.toString();
		assertTrue(shown, shown.startsWith("Erika") && shown.endsWith("Muster"));
		// toString joins the given and family names with one separator and nothing else: 5 + 1 + 6
		// = 12 characters.
		assertEquals("Erika".length() + 1 + "Muster".length(), shown.length());
	}

	@Test
	public void resolutionsSortLargestFirst() {
		List<Resolution> list = Arrays.asList(new Resolution(640, 480), new Resolution(1920, 1080), new Resolution(800, 600));
		java.util.Collections.sort(list);
		assertEquals(1920 * 1080, list.get(0).getPixels());
		assertEquals(640 * 480, list.get(2).getPixels());
		// Comparison is by pixel count alone: 4 × 1 and 2 × 2 are both 4 pixels and compare equal,
		// and sorting puts the largest count first.
		assertEquals(0, new Resolution(4, 1).compareTo(new Resolution(2, 2)));
	}
}
