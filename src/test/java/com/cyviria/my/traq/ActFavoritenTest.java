/*
 * Covers the favourites screen. Setup makes two searches through the ActSearchTest helpers and
 * opens favourites from the bottom bar. The tests then read rows through the list adapter, reopen
 * a search, star, delete through the context menu and try an unknown id. The two searches share a
 * destination, and the newer one is listed first.
 */
package com.cyviria.my.traq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;


/** Favourites: the searches made from the start, starred, deleted and reopened. */
@RunWith(RobolectricTestRunner.class)
public class ActFavoritenTest extends WithServerStandIn {

	private ActFavoriten favourites;
	private ListView list;

	@Before
	public void searchTwiceAndOpenTheFavourites() throws InterruptedException {
		ActSearch search = (ActSearch) ActSearchTest.launch();
		// The first search goes from Haupt to Zool. The second changes only the start, to Mari, so
		// both favourites end at Zoologischer Garten.
		ActSearchTest.pickStop(search, R.id.edtStarthaltestelle, "Haupt");
		ActSearchTest.pickStop(search, R.id.edtZielhaltestelle, "Zool");
		search.findViewById(R.id.btnSearchEinzeln).performClick();
		ActSearchTest.pickStop(search, R.id.edtStarthaltestelle, "Mari");
		search.findViewById(R.id.btnSearchEinzeln).performClick();

		search.findViewById(R.id.btnBottomFavoriten).performClick();
		Intent next = shadowOf(search).getNextStartedActivity();
		// The searches queue other started activities, and the loop discards them until it reaches
		// ActFavoriten's intent. If none is queued, next becomes null and the loop throws.
		while (!ActFavoriten.class.getName().equals(next.getComponent().getClassName())) {
			next = shadowOf(search).getNextStartedActivity();
		}
		favourites = Robolectric.buildActivity(ActFavoriten.class, next).setup().get();
		list = ActFavoriten.getListView(favourites);
	}

	private String row(int position) {
		// Each row view is built fresh from the adapter, so it shows the adapter's current order.
		View row = list.getAdapter().getView(position, null, list);
		return ((TextView) row.findViewById(R.id.tvFavoritVon)).getText() + " > " + ((TextView) row.findViewById(R.id.tvFavoritNach)).getText();
	}

	@Test
	public void bothSearchesAreListedAndOneReopensTheSearchWithItsStops() {
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("Marienplatz > Zoologischer Garten", row(0));
		assertEquals("Hauptbahnhof > Zoologischer Garten", row(1));

		// Clicking row 1 sends a CLEAR_TOP intent, and a search screen built from it must show
		// that favourite's two stops.
		list.performItemClick(null, 1, list.getAdapter().getItemId(1));
		Intent reopen = shadowOf(favourites).getNextStartedActivity();
		assertTrue((reopen.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		ActSearch search = Robolectric.buildActivity(ActSearch.class, reopen).setup().get();
		assertEquals("Hauptbahnhof", ((TextView) search.findViewById(R.id.edtStarthaltestelle)).getText().toString());
		assertEquals("Zoologischer Garten", ((TextView) search.findViewById(R.id.edtZielhaltestelle)).getText().toString());
	}

	@Test
	public void starMovesAFavouriteUpAndDeleteRemovesIt() {
		// The star view's tag is what btnFavoritClick reads as the favourite's id, as the 99 case
		// below shows. Clicking the same view twice toggles it: the first click lifts the
		// favourite to the top, the second puts it back.
		ImageView star = list.getAdapter().getView(1, null, list).findViewById(R.id.ivFavoritStar);
		favourites.btnFavoritClick(star);
		assertEquals("Hauptbahnhof > Zoologischer Garten", row(0));
		favourites.btnFavoritClick(star);
		assertEquals("Marienplatz > Zoologischer Garten", row(0));

		// The anonymous subclass supplies the menu info for position 0 that the delete item acts
		// on; true means the item was handled.
		final ContextMenu.ContextMenuInfo first = new AdapterView.AdapterContextMenuInfo(null, 0, list.getAdapter().getItemId(0));
		assertTrue(favourites.onContextItemSelected(new RoboMenuItem(R.id.menu_loeschen) {
			@Override
			public ContextMenu.ContextMenuInfo getMenuInfo() {
				return first;
			}
		}));
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("Hauptbahnhof > Zoologischer Garten", row(0));

		// a favourite that is no longer stored
		ImageView gone = new ImageView(favourites);
		// Id 99 matches no stored favourite, so the toast reports it.
		gone.setTag(Integer.valueOf(99));
		favourites.btnFavoritClick(gone);
		assertEquals(favourites.getString(R.string.favorit_zu_id_nicht_gefunden, 99), ShadowToast.getTextOfLatestToast());
	}
}
