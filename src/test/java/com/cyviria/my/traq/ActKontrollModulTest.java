/*
 * Covers the control module reading a card. Each test runs AsyncTasks inline, puts a card with two
 * entitlements into StandInCard and delivers a mock ISO-DEP tag through onNewIntent. It then
 * inspects the pager of entitlement pages, the dialogs and the details fragment. One test fills
 * the blocklist table before the read, and another writes transaction files and starts
 * AppServerStandIn to test the upload. Without a licence the module first sends the user to the
 * directory; readCard asserts that step before reading.
 */
package com.cyviria.my.traq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.os.Bundle;
import android.os.Parcel;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.TextView;

import android.os.Environment;

import java.io.File;
import java.nio.file.Files;
import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import server.AppServerStandIn;
import unnamed.DatabaseHelper;
import unnamed.LicenseStore;
import unnamed.ParcelablePayload;
import unnamed.StandInCard;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = StandInCard.class)
public class ActKontrollModulTest {

	private Tag tag;

	@Before
	public void holdCard() {
		// AsyncTasks run on the calling thread, so the card read finishes within onNewIntent and
		// the looper idle that follows.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		StandInCard.takeAway();
		// ISO_DEP is tag technology 3.
		tag = Tag.createMockTag(new byte[] {4, 1, 2, 3}, new int[] {3}, new Bundle[] {new Bundle()}, 0L);
		// valid from a year ago for two years
		Calendar now = Calendar.getInstance();
		// Calendar.MONTH is zero-based, hence the +1. The value uses ActCicoTest.date's layout
		// with the year counted from 1991, which makes it the current day one year earlier.
		StandInCard.holdTwoEntitlements(((now.get(Calendar.YEAR) - 1991) << 9) | ((now.get(Calendar.MONTH) + 1) << 5) | now.get(Calendar.DATE));
	}

	/**
	 * The module with the card held to the device. Without a licence its check sends the card to
	 * the directory; the read is the step that a licence's values lead to.
	 */
	private ActKontrollModul readCard() {
		ActKontrollModul modul = Robolectric.buildActivity(ActKontrollModul.class).setup().get();
		// The assertion consumes the redirect intent that an unlicensed start queues.
		assertEquals(ActNFCAppVerz.class.getName(), shadowOf(modul).getNextStartedActivity().getComponent().getClassName());
		// The intent goes straight to onNewIntent rather than through an activity controller, and
		// the idle then shows what the read posted.
		modul.onNewIntent(new Intent(NfcAdapter.ACTION_TECH_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, tag));
		ShadowLooper.idleMainLooper();
		return modul;
	}

	/** The view of the page of the given entitlement. */
	private static View page(ActKontrollModul modul, int index) {
		// Entitlement pages are child fragments of the view fragment. The method returns null when
		// no page has that index, and callers do not check for it.
		Fragment shown = modul.getSupportFragmentManager().findFragmentById(R.id.fragBerechtigungsansicht);
		for (Fragment f : shown.getChildFragmentManager().getFragments()) {
			if (f instanceof FragKontrolleBerechtigungsdetails && ((FragKontrolleBerechtigungsdetails) f).index == index) {
				return f.getView();
			}
		}
		return null;
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** The rows of the latest dialog's list, each as its views' texts. */
	private static String row(int position) {
		ListAdapter list = ShadowAlertDialog.getLatestAlertDialog().getListView().getAdapter();
		View row = list.getView(position, null, null);
		// Rows of the selection list are plain TextViews; transaction rows are turned into "label
		// | place".
		return row instanceof TextView ? ((TextView) row).getText().toString()
				: text(row, R.id.lblTransaktionsBezeichnung) + " | " + text(row, R.id.lblTransaktionsOrt);
	}

	@Test
	public void readsTheCardAndShowsBothEntitlementsTheirDetailsAndTransactions() throws Exception {
		ActKontrollModul modul = readCard();
		ViewPager pager = modul.findViewById(R.id.kartenDetailPager);
		assertEquals(2, pager.getAdapter().getCount());
		// Page titles number the entitlements from 1, while page indexes start at 0.
		assertEquals("2: Tageskarte", pager.getAdapter().getPageTitle(1).toString());
		assertEquals(View.GONE, ActKontrollModul.getContentView(modul).getVisibility());
		View first = page(modul, 0);
		assertEquals("Tageskarte", text(first, R.id.lblBerechtigungsTitle));
		assertEquals("Fahrgast 1", text(first, R.id.lblBerechtigungsInfo));
		assertEquals("101/VRR", text(first, R.id.lblBerId));
		assertEquals("Essen Hauptbahnhof", text(first, R.id.lblTransaktionsOrt));
		assertEquals(View.VISIBLE, first.findViewById(R.id.imgBtnKontrolle).getVisibility());
		// the entitlements read, as the screen's saved state keeps them, go into a parcel and back
		Parcel parcel = Parcel.obtain();
		((FragKontrolleBerechtigungsansicht) modul.getSupportFragmentManager().findFragmentById(R.id.fragBerechtigungsansicht))
				.permissionList.writeToParcel(parcel, 0);
		// Reading starts at the parcel's current position, which the write left at the end, so it
		// is rewound to 0 first.
		parcel.setDataPosition(0);
		assertEquals(2, ParcelablePayload.CREATOR.createFromParcel(parcel).extras.size());

		// The last transaction opens the card's transactions with this entitlement.
		first.findViewById(R.id.letzteTransaktion).performClick();
		ShadowLooper.idleMainLooper();
		// the dialog's loader runs on its own worker thread
		for (int i = 0; i < 200 && ShadowAlertDialog.getLatestAlertDialog().getListView().getAdapter().getCount() == 0; i++) {
			Thread.sleep(10);
			ShadowLooper.idleMainLooper();
		}
		assertEquals(1, ShadowAlertDialog.getLatestAlertDialog().getListView().getAdapter().getCount());
		assertTrue(row(0), row(0).endsWith("| Essen Hauptbahnhof"));

		// Back leaves the entitlements for the module's own view.
		modul.onBackPressed();
		assertEquals(View.VISIBLE, ActKontrollModul.getContentView(modul).getVisibility());
	}

	@Test
	public void detailsShowTheProductDataOfTheCard() {
		ActKontrollModul modul = readCard();
		// Only the first entitlement offers a details button.
		assertEquals(View.GONE, page(modul, 1).findViewById(R.id.btnZeigeDetails).getVisibility());
		View details = page(modul, 0).findViewById(R.id.btnZeigeDetails);
		assertEquals(View.VISIBLE, details.getVisibility());

		details.performClick();
		ShadowLooper.idleMainLooper();
		java.util.List<Fragment> shownFragments = modul.getSupportFragmentManager().getFragments();
		// The details dialog is the last fragment added to the module's fragment manager.
		FragmentEfsDialog dialog = (FragmentEfsDialog) shownFragments.get(shownFragments.size() - 1);
		ExpandableListView list = dialog.getView().findViewById(R.id.expLvContents);
		ExpandableListAdapter sections = list.getExpandableListAdapter();
		StringBuilder shown = new StringBuilder();
		// Each group becomes "headline:" followed by " name=value" for each child and a newline,
		// so the whole text can be matched with one pattern. The .* parts leave the birth date's
		// day and month and the medium free.
		for (int g = 0; g < sections.getGroupCount(); g++) {
			shown.append(text(sections.getGroupView(g, true, null, list), R.id.lblHeadline)).append(':');
			for (int c = 0; c < sections.getChildrenCount(g); c++) {
				View row = sections.getChildView(g, c, false, null, list);
				shown.append(' ').append(text(row, R.id.lblName)).append('=').append(text(row, R.id.lblValue));
			}
			shown.append('\n');
		}
		// the sections worked out from the card's bytes, names from the tariff database
		assertTrue(shown.toString(), shown.toString().matches("Fahrgast: Name \\(gekürzt\\)=Frau Anna Geburtsdatum=.*1985\n"
				+ "Grundlegende Daten: Preis =12,34 € MwSt.=7,00 % Bezahlt mit=bar\n"
				+ "Identifikation: Medium=.* Nummer=12345678\n"
				+ "Linie: Liniennummer=107 Dienstleister=VRR Produktverantwortlicher=VRR\n"
				+ "Örtliche Gültigkeit: Organisation=VRR TP #1=Essen Hauptbahnhof TP #2=Essen Rathaus\n"));
	}

	@Test
	public void aBlockedEntitlementIsInvalidAndTheSelectionTurnsToIt() {
		// the blocklist (table and columns as the running app names them) holds entitlement 102
		SQLiteDatabase db = new DatabaseHelper(Robolectric.setupActivity(ActKontrollModul.class)).getWritableDatabase();
		LicenseStore blocked = new LicenseStore();
		blocked.setLicenseType(102);
		blocked.setSeats(9);
		blocked.setRemainingDays(1);
		blocked.setFeatureFlags(1);
		db.insert("Sperrliste", null, blocked.toContentValues());
		db.close();

		ActKontrollModul modul = readCard();
		View second = page(modul, 1);
		assertEquals(View.GONE, second.findViewById(R.id.imgBtnKontrolle).getVisibility());
		assertEquals(View.VISIBLE, page(modul, 0).findViewById(R.id.imgBtnKontrolle).getVisibility());
		// The blocked entitlement's validity text must differ from the valid one's.
		assertTrue(!text(second, R.id.lblGueltig).equals(text(page(modul, 0), R.id.lblGueltig)));

		// The selection dialog lists the entitlements, and row 1, the blocked one, reads
		// "Tageskarte (3)".
		modul.btnBerechtigungsauswahlClick(null);
		ShadowLooper.idleMainLooper();
		AlertDialog selection = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Tageskarte (3)", row(1));
		// Choosing row 1 turns the pager to the blocked entitlement.
		shadowOf(selection).clickOnItem(1);
		ShadowLooper.idleMainLooper();
		assertEquals(1, ((ViewPager) modul.findViewById(R.id.kartenDetailPager)).getCurrentItem());
	}

	@Test
	public void theUploadReportsItsCounts() throws Exception {
		// the folder and name layout (id_owner_expiry_version) as the running import reads them
		File folder = new File(Environment.getExternalStorageDirectory(), "mytraQ");
		folder.mkdirs();
		// Two names follow the id_owner_expiry_version layout: one holds a single record, the
		// other is blank. notes.csv does not follow the layout.
		Files.write(new File(folder, "17_4711_20261231_1.csv").toPath(), "2026-12-01;11;4129".getBytes());
		Files.write(new File(folder, "18_4711_20261231_1.csv").toPath(), " ".getBytes());
		Files.write(new File(folder, "notes.csv").toPath(), "2026-12-01;12;4130".getBytes());
		// The server is started before the module, and the finally block stops it even when an
		// assertion fails.
		AppServerStandIn.start();
		try {
			ActKontrollModul modul = Robolectric.buildActivity(ActKontrollModul.class).setup().get();
			modul.findViewById(R.id.btnDatenUebertragen).performClick();
			ShadowLooper.idleMainLooper();
			View shown = modul.findViewById(R.id.fragBerechtigungsansicht);
			// Three transactions are counted, one accepted and two not, so the result says the
			// data was only partly transferred.
			assertEquals("3", text(shown, R.id.tvAnzTrans));
			assertEquals("1", text(shown, R.id.tvAnzOK));
			assertEquals("2", text(shown, R.id.tvNichtOK));
			assertEquals(modul.getString(R.string.daten_nur_teilweise_bertragen), text(shown, R.id.tvCheckinerf));
			// the record taken and the one with a wrong name are gone, the refused one stays
			assertEquals(1, folder.list().length);
			// The upload result replaces the module's own view.
			assertEquals(View.GONE, ActKontrollModul.getContentView(modul).getVisibility());
		} finally {
			AppServerStandIn.stop();
		}
	}

	@Test
	public void aCardWithoutTheApplicationIsNotSupported() {
		StandInCard.hasApplication = false;
		ActKontrollModul modul = readCard();
		// The dialog's view is a TextView whose message starts with the not-supported text. The
		// module's view stays visible because no entitlements are shown.
		String message = ((TextView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).getText().toString();
		assertTrue(message.startsWith(modul.getString(R.string.diese_kartenart_wird_leider_nicht_unterst_tzt_)));
		assertEquals(View.VISIBLE, ActKontrollModul.getContentView(modul).getVisibility());
	}
}
