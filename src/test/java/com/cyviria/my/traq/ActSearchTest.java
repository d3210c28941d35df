/*
 * Walks through the start screen and the journey search as a user would; launch, waitFor and
 * pickStop are also used by the other screen tests. Each activity is built from the intent that
 * the previous one queued. Results are fed back by hand with receiveResult, because Robolectric
 * does not pass them between separately built activities. The tests cover the first-launch hint, a
 * search between two typed stops at a chosen time, the recent-stops list, and the rules that
 * refuse a search. Native graphics mode lets the start screen be drawn into a real bitmap.
 */
package com.cyviria.my.traq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.cyviria.my.traq.utils.EFAAutoCompleteTextView;

import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

import kankan.wheel.widget.WheelView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


/** The start and the journey search, as a user goes through them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ActSearchTest extends WithServerStandIn {

	/** Starts the manifest's launcher as the home screen would. */
	static Activity launch() {
		// The class comes from the package manager's launch intent, so whichever activity the
		// manifest marks as launcher is the one started.
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		try {
			return Robolectric.buildActivity(Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class), launcher)
					.setup().get();
		} catch (ClassNotFoundException e) {
			// A launcher class that cannot be loaded fails the test, so no caller has to declare
			// the checked exception.
			throw new AssertionError(e);
		}
	}

	static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
		// Up to 200 rounds, each of 50 ms of main looper time plus 10 ms of real sleep: about 10 s
		// of looper clock and 2 s of wall time. The sleep lets background threads finish, and the
		// idle runs what they posted back. The final assert fails the test if the condition never
		// held.
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(10);
		}
		assertTrue(done.getAsBoolean());
	}

	/** Picks a stop for the start or target field by typing its first letters. */
	static void pickStop(ActSearch search, int field, String typed) throws InterruptedException {
		search.findViewById(field).performClick();
		Intent pick = shadowOf(search).getNextStartedActivity();
		ActHaltestellenAuswahl picker = Robolectric.buildActivity(ActHaltestellenAuswahl.class, pick).setup().get();
		EFAAutoCompleteTextView text = picker.findViewById(R.id.edtHaltestelle);
		text.setText(typed);
		// Suggestions come from a background lookup, so the adapter is polled until it holds at
		// least one.
		waitFor(() -> text.getAdapter().getCount() > 0);
		// the tap on the first suggestion of the drop-down list
		ListView dropDown = new ListView(picker);
		// The drop-down popup is not shown in the test host, so a list view over the same adapter
		// is passed as the parent when the item listener is called for position 0.
		dropDown.setAdapter(text.getAdapter());
		text.getOnItemClickListener().onItemClick(dropDown, null, 0, 0);
		// Picking a suggestion finishes the picker; its result is then handed to the search
		// together with the original request intent.
		assertTrue(picker.isFinishing());
		shadowOf(search).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
	}

	@Test
	public void startOpensTheSearchWithBarsAndAHintShownUntilConfirmed() throws IOException {
		ActSearch search = (ActSearch) launch();
		assertEquals(search.getString(R.string.app_name), search.getActionBar().getTitle().toString());
		assertNotNull(search.findViewById(R.id.btnBottomFavoriten));
		// On a first launch, a hint dialog is shown over the search.
		Dialog hint = ShadowDialog.getLatestDialog();
		assertTrue(hint.isShowing());

		// what the screen shows, and a picture of it
		print(search.getWindow().getDecorView());
		// Prints the visible texts of the screen and of the hint, then writes a PNG of the decor
		// view to target/start.png.
		print(hint.getWindow().getDecorView());
		View root = search.getWindow().getDecorView();
		Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(shot));
		try (FileOutputStream out = new FileOutputStream("target/start.png")) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}

		hint.findViewById(R.id.btnOK).performClick();
		assertFalse(hint.isShowing());
		// Clearing the dialog record before the second launch means the null check proves that no
		// hint was shown once OK had been confirmed.
		ShadowDialog.reset();
		launch();
		assertNull(ShadowDialog.getLatestDialog());
	}

	/**
	 * Walks the view tree depth first and prints each visible text view's text, or its hint when
	 * the text is empty; an invisible view is skipped together with all its children.
	 */
	private static void print(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			CharSequence shown = text.getText().length() > 0 ? text.getText() : text.getHint();
			if (shown != null && shown.length() > 0) {
				System.out.println("[" + view.getClass().getSimpleName() + "] " + shown);
			}
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}

	@Test
	public void searchBetweenTypedStopsAtAChosenTimeListsTheConnectionsFound() throws InterruptedException {
		ActSearch search = (ActSearch) launch();
		pickStop(search, R.id.edtStarthaltestelle, "Haupt");
		pickStop(search, R.id.edtZielhaltestelle, "Zool");
		assertEquals("Hauptbahnhof", ((TextView) search.findViewById(R.id.edtStarthaltestelle)).getText().toString());

		search.findViewById(R.id.btnZeitAuswahl).performClick();
		Intent time = shadowOf(search).getNextStartedActivity();
		OverlayZeitAuswahl overlay = Robolectric.buildActivity(OverlayZeitAuswahl.class, time).setup().get();
		((WheelView) overlay.findViewById(R.id.day)).setCurrentItem(((WheelView) overlay.findViewById(R.id.day)).getCurrentItem() + 1);
		((WheelView) overlay.findViewById(R.id.hour)).setCurrentItem(8);
		((WheelView) overlay.findViewById(R.id.mins)).setCurrentItem(0);
		// The day wheel was moved one item forward and the time set to hour 8, minute 0, before
		// OK.
		overlay.findViewById(R.id.btnOK).performClick();
		// The overlay's result intent is passed with RESULT_OK, and the time button must then show
		// the chosen date in the overlay's format.
		shadowOf(search).receiveResult(time, Activity.RESULT_OK, shadowOf(overlay).getResultIntent());
		assertEquals(OverlayZeitAuswahl.dateFormat.format(overlay.getSelectedDate()),
				((TextView) search.findViewById(R.id.btnZeitAuswahl)).getText().toString());

		search.findViewById(R.id.btnSearchEinzeln).performClick();
		ActConnections connections = Robolectric.buildActivity(ActConnections.class, shadowOf(search).getNextStartedActivity()).setup().get();
		ListView list = connections.findViewById(R.id.lvVerbindungen);
		// The connections list gets its adapter once the search answer arrives.
		waitFor(() -> list.getAdapter() != null);
		assertEquals(4, list.getAdapter().getCount());
		String first = ((TextView) list.getAdapter().getView(0, null, null).findViewById(R.id.lblAb)).getText().toString();
		// the first one leaves at the chosen 08:00 itself
		java.util.Calendar leaves = java.util.Calendar.getInstance();
		// The departure is parsed with the device's time format, so the hour and minute check does
		// not depend on that format.
		leaves.setTime(android.text.format.DateFormat.getTimeFormat(connections).parse(first, new java.text.ParsePosition(0)));
		assertEquals(8, leaves.get(java.util.Calendar.HOUR_OF_DAY));
		assertEquals(0, leaves.get(java.util.Calendar.MINUTE));
	}

	@Test
	public void stopPickerListsRecentStopsWithStarAndDelete() throws InterruptedException {
		ActSearch search = (ActSearch) launch();
		pickStop(search, R.id.edtStarthaltestelle, "Haupt");
		pickStop(search, R.id.edtZielhaltestelle, "Zool");
		search.findViewById(R.id.btnSearchEinzeln).performClick();
		// The connections screen started by the search is taken off the queue, so the next intent
		// read is the picker's.
		shadowOf(search).getNextStartedActivity();

		search.findViewById(R.id.edtStarthaltestelle).performClick();
		ActHaltestellenAuswahl picker = Robolectric.buildActivity(ActHaltestellenAuswahl.class, shadowOf(search).getNextStartedActivity())
				.setup().get();
		ListView recent = picker.findViewById(R.id.lvLetzteHaltestellen);
		// Both stops of the finished search are listed as recent.
		assertEquals(2, recent.getAdapter().getCount());
		android.widget.ImageView star = recent.getAdapter().getView(0, null, recent).findViewById(R.id.last_search_star);
		// Tapping the star must switch its image to the star drawable; the two drawables are
		// compared by the resource each was made from.
		picker.btnFavoritenClick(star);
		assertEquals(shadowOf(picker.getDrawable(R.drawable.ic_action_star)).getCreatedFromResId(),
				shadowOf(star.getDrawable()).getCreatedFromResId());

		final android.view.ContextMenu.ContextMenuInfo first = new android.widget.AdapterView.AdapterContextMenuInfo(null, 0, 0);
		// No context menu is opened; a menu item with the delete id, and position 0 as its menu
		// info, is handed to the handler directly, which removes the first recent stop.
		picker.onContextItemSelected(new org.robolectric.fakes.RoboMenuItem(R.id.menu_loeschen) {
			@Override
			public android.view.ContextMenu.ContextMenuInfo getMenuInfo() {
				return first;
			}
		});
		assertEquals(1, recent.getAdapter().getCount());

		// a recent stop is picked with a tap and goes back to the search
		recent.performItemClick(null, 0, 0);
		assertTrue(picker.isFinishing());
	}

	@Test
	public void searchNeedsTwoDifferentStops() throws InterruptedException {
		ActSearch search = (ActSearch) launch();
		pickStop(search, R.id.edtStarthaltestelle, "Markt");
		// With no target picked, the search shows the empty-search toast and starts nothing.
		search.findViewById(R.id.btnSearchEinzeln).performClick();
		assertEquals(search.getString(R.string.empty_search), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(search).getNextStartedActivity());

		// the same stop picked again for the target
		pickStop(search, R.id.edtZielhaltestelle, "Markt");
		// Picking the same stop as start and target gives its own toast and again starts nothing.
		search.findViewById(R.id.btnSearchEinzeln).performClick();
		assertEquals(search.getString(R.string.start_und_zielhaltestellen_sind_die_gleichen_), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(search).getNextStartedActivity());
	}
}
