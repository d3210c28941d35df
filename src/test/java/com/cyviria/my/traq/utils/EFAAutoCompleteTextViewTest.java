/*
 * One Robolectric test of the suggestions in EFAAutoCompleteTextView, run against the server that
 * WithServerStandIn starts for the class. The field is placed alone in a bare Activity, text is
 * typed, the main looper is idled and the field's own adapter is read.
 */
package com.cyviria.my.traq.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.ListAdapter;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.cyviria.my.traq.WithServerStandIn;
import unnamed.JsonStringReader;

@RunWith(RobolectricTestRunner.class)
public class EFAAutoCompleteTextViewTest extends WithServerStandIn {

	@Test
	public void typedFirstLettersSuggestOnlyTheStopsBeginningWithThem() throws InterruptedException {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		EFAAutoCompleteTextView field = new EFAAutoCompleteTextView(activity, null);
		activity.setContentView(field);
		ListAdapter suggestions = field.getAdapter();

		// three letters are too few to ask the server
		field.setText("Mar");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		// After three letters the adapter stays empty, even after half a second of looper time.
		assertEquals(0, suggestions.getCount());
		// Index 2 of getCompoundDrawables is the right-hand drawable, which the field shows at
		// this point.
		assertNotNull(field.getCompoundDrawables()[2]);

		// Four letters in lower case ask the server; the answer "Marienplatz" shows that the match
		// ignores case.
		field.setText("mari");
		// The answer comes back off the main thread, so each round idles the looper and also
		// sleeps; the loop runs at most 100 rounds and stops at the first suggestion.
		for (int i = 0; i < 100 && suggestions.getCount() == 0; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(20);
		}
		assertEquals(1, suggestions.getCount());
		// Suggestions are JsonStringReader items whose getStringValue is the stop's name.
		assertEquals("Marienplatz", ((JsonStringReader) suggestions.getItem(0)).getStringValue());
	}
}
