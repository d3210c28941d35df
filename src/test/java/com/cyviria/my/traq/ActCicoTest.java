/*
 * Drives the check-in/check-out screen end to end under Robolectric. Each test starts the screen
 * at a GPS fix and lets the stop search settle on the paused main looper. It then writes a card
 * image into StandInCard and delivers an NFC intent as a card tap. Results are read back from the
 * fragment in the info area, from dialogs and toasts, from StandInCard.opened, from files under
 * external storage and from the sessions AppServerStandIn acknowledged. setUp must run before
 * every test because the card, the fare flag, the NFC feature and the mock-location setting are
 * static state that the screen reads.
 */
package com.cyviria.my.traq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNfcAdapter;
import org.robolectric.shadows.ShadowToast;

import server.AppServerStandIn;
import unnamed.DatabaseHelper;
import unnamed.DevFlagHelper;
import unnamed.StandInCard;
import unnamed.TransactionRecord3;

/**
 * Check-in/check-out, started as the licence check starts it once the module is let through; the
 * position comes as the check's step (BottomLocationAction) hands it on. The stops are the tariff
 * database's, the card is StandInCard, the fare is the server stand-in's.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = StandInCard.class)
public class ActCicoTest extends WithServerStandIn {

	/** The card application's owner: id and organisation. */
	private static final int OWNER = 123456, OWNER_ORG = 5;

	/**
	 * Kept by startAt so that tap can send new intents through the same activity's lifecycle; cico
	 * is that activity.
	 */
	private ActivityController<ActCico> controller;
	private ActCico cico;

	@Before
	public void setUp() {
		// Clears whatever an earlier test left on the card, before this test writes its own image
		// through card(...).
		StandInCard.takeAway();
		// The fare counts as paid by default, and only one round of the refusal test turns it off.
		AppServerStandIn.setFarePaid(true);
		ShadowNfcAdapter.setNfcHardwareExists(true);
		// NFC is reported present both as hardware and as a package manager system feature.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
		// the setting startTransaction reads: simulated positions not allowed
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), "mock_location", "0");
	}

	@After
	public void tearDown() {
		// Restores the unpaid default, because the flag is static and would otherwise carry into
		// later tests.
		AppServerStandIn.setFarePaid(false);
	}

	/**
	 * Polls up to 200 times. Each round advances the paused main looper by 50 ms of simulated time
	 * and sleeps 10 ms of real time, so background threads can post their results; that is about 2
	 * s of real time at most. A final idle runs anything posted after the last round, and the
	 * assertion fails the test if the condition never became true.
	 */
	private static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(10);
		}
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(done.getAsBoolean());
	}

	/**
	 * Builds a GPS fix with 8 m accuracy, stamped with the current time, for startAt and
	 * setLastLocation.
	 */
	static Location fix(double latitude, double longitude) {
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(latitude);
		fix.setLongitude(longitude);
		fix.setAccuracy(8);
		fix.setTime(System.currentTimeMillis());
		return fix;
	}

	/** Starts the screen at the position. */
	private void startAt(Location position) {
		// setup() runs create, start and resume, so the screen is already waiting when the
		// position arrives; a null position leaves it waiting.
		controller = Robolectric.buildActivity(ActCico.class).setup();
		cico = controller.get();
		ActLocalizationBottom.setLastLocation(cico, position);
	}

	/** Starts at Essen Hauptbahnhof and takes the stop found. */
	private void startAtTheStation() throws InterruptedException {
		startAt(fix(51.4513, 7.0138));
		// Waits until the screen has stored a location, then confirms the stop in the latest
		// dialog. Draining the looper lets the confirmation take effect before the test goes on.
		waitFor(() -> cico.location != null);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Holds the card to the device and waits for the transaction's end. */
	private void tap() throws InterruptedException {
		// The technology list {3} is ISO-DEP, the same mock tag ActKontrollModulTest holds. The
		// intent goes through the controller so the activity's new-intent path runs, and
		// scanPending turning false marks the end of the transaction.
		Tag tag = Tag.createMockTag(new byte[] {4, 1, 2, 3}, new int[] {3}, new Bundle[] {new Bundle()}, 0L);
		controller.newIntent(new Intent(NfcAdapter.ACTION_TECH_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, tag));
		waitFor(() -> !cico.scanPending);
	}

	private Fragment info() {
		return cico.getSupportFragmentManager().findFragmentById(R.id.fragCiCoInfoArea);
	}

	private String text(int id) {
		return ((TextView) info().getView().findViewById(id)).getText().toString();
	}

	private static String title(AlertDialog dialog) {
		return shadowOf(dialog).getTitle().toString();
	}

	/** Two bytes of FAT date. */
	private static short date(int year, int month, int day) {
		// Puts the year counted from 1990 in bits 9 and up, the month in bits 5 to 8 and the day
		// in bits 0 to 4; date(2020, 1, 1) = (30 << 9) | (1 << 5) | 1 = 15393. For 2099-12-31 the
		// value 56223 exceeds Short.MAX_VALUE, so the cast makes it negative, but putShort still
		// writes the same two bytes.
		return (short) (((year - 1990) << 9) | (month << 5) | day);
	}

	/**
	 * An entitlement's header: record n, the id of the organisation, the product of organisation 5
	 * (20 is the tariff database's check-in/check-out product), valid 2020 to 2099, with the status.
	 */
	private static ByteBuffer header(ByteBuffer card, int n, int id, int organisation, int product, int status) {
		// ByteBuffer writes big-endian by default. The header is 25 bytes: three leading bytes
		// ending in n, the four-byte id, eight shorts (organisation, product, the constant 5,
		// zero, start date, zero, end date, zero), then the status byte and a closing 1.
		return card.put(new byte[] {(byte) 0xC0, 1, (byte) n}).putInt(id).putShort((short) organisation).putShort((short) product)
				.putShort((short) 5).putShort((short) 0).putShort(date(2020, 1, 1)).putShort((short) 0)
				.putShort(date(2099, 12, 31)).putShort((short) 0).put((byte) status).put((byte) 1);
	}

	private static void card(int ownerStatus, int entitlementStatus) throws Throwable {
		// A second organisation of 0 means the card holds entitlement 9001 alone.
		card(ownerStatus, entitlementStatus, 0);
	}

	/** The header of the card's entitlement n, as card(ownerStatus, entitlementStatus, secondOrganisation) puts it. */
	private static ByteBuffer entitlementHeader(ByteBuffer card, int n, int entitlementStatus, int secondOrganisation) {
		// Only entitlement 1 takes the caller's status. Entitlement 2 always has status 1 and
		// product 99, so a status can block only the first.
		return n == 1 ? header(card, 1, 9001, 5, 20, entitlementStatus) : header(card, 2, 9002, secondOrganisation, 99, 1);
	}

	/**
	 * Puts the application (the owner with its status, its entitlements, counter 5) and the
	 * entitlements (their last transaction a check-out) on the card: 9001 of organisation 5 for
	 * the check-in/check-out product with the status and, unless the second organisation is 0,
	 * 9002 of that organisation for another product.
	 */
	private static void card(int ownerStatus, int entitlementStatus, int secondOrganisation) throws Throwable {
		// One entitlement, or two when a second organisation is given.
		int count = secondOrganisation == 0 ? 1 : 2;
		// Byte 1 is a length placeholder, filled in once the entitlements are written. The fourth
		// byte of the 18-byte block is 2 only when there are two entitlements. The 96 bytes leave
		// room for both: the content ends at 56 bytes with one entitlement and at 81 with two.
		ByteBuffer application = ByteBuffer.allocate(96).put(new byte[] {(byte) 0xE0, 0})
				.putInt(OWNER).putShort((short) OWNER_ORG).put((byte) ownerStatus).put((byte) 7)
				.put(new byte[] {(byte) 0x90, 16, 1, (byte) (count == 2 ? 2 : 0), 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}).put((byte) count);
		for (int n = 1; n <= count; n++) {
			entitlementHeader(application, n, entitlementStatus, secondOrganisation);
		}
		// The trailing short is the counter 5. Byte 1 then gets the count of bytes after the
		// two-byte prefix, 54 for one entitlement and 79 for two, so it must be written last.
		application.putShort((short) 5).put(1, (byte) (application.position() - 2));
		// The array is cut to the written position, so the card does not hold the buffer's unused
		// zero tail.
		StandInCard.put(0xF0, 0xE0, 0, Arrays.copyOf(application.array(), application.position()));

		for (int n = 1; n <= count; n++) {
			// Each entitlement record starts with a four-byte prefix whose last byte is a length
			// placeholder, followed by the same header as in the application and then five fixed
			// bytes.
			ByteBuffer entitlement = entitlementHeader(ByteBuffer.allocate(160).put(new byte[] {0x7F, 0x21, (byte) 0x81, 0}), n,
					entitlementStatus, secondOrganisation).put(new byte[] {(byte) 145, 3, 1, 2, 3});
			// The last transaction is an ENTRY record with transaction type 12 and sequence number
			// 41, handed to inputBytes at the buffer's current position; the length below is
			// measured after that call.
			TransactionRecord3 last = new TransactionRecord3();
			last.type = TransactionRecord3.TransactionType.ENTRY;
			last.header.transactionType = 12;
			last.detail.sequenceNumber = 41;
			last.inputBytes(entitlement);
			// After a closing zero byte, index 3 gets the number of bytes past the four-byte
			// prefix, so it is set only once every other byte is in place. The record is stored
			// under index n.
			entitlement.put((byte) 0).put(3, (byte) (entitlement.position() - 4));
			StandInCard.put(0xF0, 0xE8, n, Arrays.copyOf(entitlement.array(), entitlement.position()));
		}
	}

	@Test
	public void theBottomBarLeavesTheModuleToTheLicence() {
		// Without a licence, the bottom bar's check-in/check-out button starts no activity and
		// only asks the user to register.
		android.app.Activity start = ActSearchTest.launch();
		start.findViewById(R.id.btnBottomCico).performClick();
		assertEquals(null, shadowOf(start).getNextStartedActivity());
		assertEquals(start.getString(R.string.do_register), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void checksACardInAndThenOutAtTheStopFound() throws Throwable {
		startAtTheStation();
		// For this fix the stop is listed with a distance of 0 m.
		assertEquals("Essen Hauptbahnhof (0 m)", ((TextView) cico.findViewById(R.id.tvHaltestelle)).getText().toString());
		assertTrue(info() instanceof FragCiCoInfoAreaStart);
		card(1, 1);
		// Sessions are counted before the taps because the acknowledged list is shared. The end of
		// the test expects exactly two more, after the check-in and the check-out.
		int ended = AppServerStandIn.acknowledgedSessions().size();

		cico.findViewById(R.id.btnCheckIn).performClick();
		// Pressing check-in first shows the prompt to hold the card, and the tap then runs the
		// transaction.
		assertEquals(cico.getString(R.string.cicoaufforderung),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		tap();
		assertTrue(info() instanceof FragCiCoInfoAreaCI);
		assertEquals("Essen Hauptbahnhof", text(R.id.tvAnzTrans));
		assertEquals(OWNER_ORG + "-" + OWNER, text(R.id.tvAnzOK));
		// the card took the signed check-in (code 11) as its newest transaction
		assertEquals(1, StandInCard.opened.size());
		// the transaction's hash file: its lines, then the hash of them
		List<File> files = Files.walk(Environment.getExternalStorageDirectory().toPath()).filter(Files::isRegularFile)
				.map(java.nio.file.Path::toFile).collect(Collectors.toList());
		// Every regular file under external storage is collected, and exactly one is expected: the
		// check-in's.
		assertEquals(1, files.size());
		String content = new String(Files.readAllBytes(files.get(0).toPath()));
		// If "sighash;" were missing, indexOf would give -1 and substring would throw, which fails
		// the test before the assertion.
		int hash = content.indexOf("sighash;");
		// The hash line must cover every byte before the marker and end with CRLF.
		assertEquals("sighash;" + DevFlagHelper.digestHex(content.substring(0, hash).getBytes()) + "\r\n", content.substring(hash));

		cico.findViewById(R.id.btnCheckOut).performClick();
		tap();
		assertTrue(info() instanceof FragCiCoInfoAreaCO);
		// The check-out text names the start stop and the end stop, both Essen Hauptbahnhof here,
		// with anything between them; the text itself serves as the failure message.
		assertTrue(text(R.id.tvAnzTrans), text(R.id.tvAnzTrans).matches("Essen Hauptbahnhof.+Essen Hauptbahnhof"));
		assertEquals(2, StandInCard.opened.size());
		assertEquals(ended + 2, AppServerStandIn.acknowledgedSessions().size());
	}

	@Test
	public void checkOutBeforeCheckInOffersToCheckInAndASecondCheckInOffersToCheckOut() throws Throwable {
		startAtTheStation();
		card(1, 1);

		// card() leaves a check-out as the last transaction, so a check-out is refused with a
		// dialog and nothing is written.
		cico.findViewById(R.id.btnCheckOut).performClick();
		tap();
		AlertDialog noCheckIn = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(cico.getString(R.string.noch_kein_check_in_durchgef_hrt_), title(noCheckIn));
		assertEquals(0, StandInCard.opened.size());
		// Confirming switches the screen to check-in mode, so the next tap checks in without
		// pressing btnCheckIn.
		noCheckIn.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(ActLocalizationBottom.LocationMode.CHECK_IN, cico.mode);
		tap();
		assertTrue(info() instanceof FragCiCoInfoAreaCI);

		// A second check-in on a card that is already checked in is refused the same way.
		// Confirming switches the screen to check-out, and the following tap writes the second
		// transaction.
		cico.findViewById(R.id.btnCheckIn).performClick();
		tap();
		AlertDialog checkedIn = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(cico.getString(R.string.checkin_bereits_vorhanden_), title(checkedIn));
		checkedIn.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(ActLocalizationBottom.LocationMode.CHECK_OUT, cico.mode);
		tap();
		assertTrue(info() instanceof FragCiCoInfoAreaCO);
		assertEquals(2, StandInCard.opened.size());
	}

	@Test
	public void theCardsAndTheServersRefusalsShowAsErrors() throws Throwable {
		startAtTheStation();
		// The rounds run in order. Each one sets up the condition it tests and undoes the previous
		// round's, and expected[i] is the message round i must show.
		String[] expected = {cico.getString(R.string.applikation_befindet_sich_auf_der_sperrliste_),
				cico.getString(R.string.cico_berechtigung_ist_gesperrt), cico.getString(R.string.kartenlesefehler),
				cico.getString(R.string.bei_schreiben_der_transaktion_ist_ein_fehler_aufgetreten),
				cico.getString(R.string.cico_berechtigung_ist_gesperrt)};
		// the application on the blocklist, the entitlement blocked (status 19), no application,
		// the fare unpaid, the entitlement on the blocklist beside another of the card's
		ContentValues blocked = new ContentValues();
		// A blocklist row for the owner's application, type 0; it stays until round 1 deletes
		// every row.
		blocked.put("Sperrliste_sperrrNr", OWNER);
		blocked.put("Sperrliste_orgID", OWNER_ORG);
		blocked.put("Sperrliste_typ", 0);
		blocked.put("Sperrliste_syncNr", 8);
		new DatabaseHelper(cico).getWritableDatabase().insert("Sperrliste", null, blocked);
		card(1, 1);
		for (int i = 0; i < expected.length; i++) {
			if (i == 1) {
				new DatabaseHelper(cico).getWritableDatabase().delete("Sperrliste", null, null);
				// Entitlement status 19 blocks the entitlement itself.
				card(1, 19);
			} else if (i == 2) {
				// Round 1's card image stays in place, but the card now reports no application.
				StandInCard.hasApplication = false;
			} else if (i == 3) {
				StandInCard.hasApplication = true;
				// The card is rewritten with status 1, so only the unpaid fare can cause the
				// refusal.
				card(1, 1);
				AppServerStandIn.setFarePaid(false);
			} else if (i == 4) {
				AppServerStandIn.setFarePaid(true);
				// The same ContentValues is reused: number, organisation and type are overwritten
				// while syncNr 8 stays. The row blocks entitlement 9001 of organisation 5 while
				// the card also holds 9002 of organisation 6.
				blocked.put("Sperrliste_sperrrNr", 9001);
				blocked.put("Sperrliste_orgID", 5);
				blocked.put("Sperrliste_typ", 1);
				new DatabaseHelper(cico).getWritableDatabase().insert("Sperrliste", null, blocked);
				card(1, 1, 6);
			}
			cico.findViewById(R.id.btnCheckIn).performClick();
			tap();
			// Every round must end in the error fragment, with the failed check-in heading and its
			// message.
			assertTrue(info() instanceof FragCiCoInfoAreaError);
			assertEquals(cico.getString(R.string.check_in_gescheitert_), text(R.id.tvCheckinerf));
			assertTrue(text(R.id.tvError), text(R.id.tvError).contains(expected[i]));
		}
		// No refused round opened a transaction on the card.
		assertEquals(0, StandInCard.opened.size());
	}

	@Test
	public void theAbortButtonEndsTheWaitForAPosition() throws Throwable {
		// With no position, the waiting dialog shows both the GPS line and the stop line.
		startAt(null);
		AlertDialog waiting = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(waiting.findViewById(R.id.tvGPS).isShown() && waiting.findViewById(R.id.tvHst).isShown());
		assertEquals(cico.getString(R.string.abort), waiting.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
		waiting.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(!waiting.isShowing());
		// a position now finds no task waiting for it
		ActLocalizationBottom.setLastLocation(cico, fix(51.4513, 7.0138));
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(waiting, ShadowAlertDialog.getLatestAlertDialog());
		assertTrue(cico.location == null && !cico.isFinishing());
	}

	@Test
	public void noStopNearbyAndSimulatedPositionsAreRefused() throws Throwable {
		// No stop lies in range of this fix, as the dialog's stop line says once the search ends.
		startAt(fix(51.40, 7.00));
		TextView stop = ShadowAlertDialog.getLatestDialog().findViewById(R.id.tvHst);
		waitFor(() -> stop.getText().toString().equals(cico.getString(R.string.keine_g_ltige_haltestelle_im_umkreis_gefunden_)));
		card(1, 1);
		cico.findViewById(R.id.btnCheckIn).performClick();
		// A check-in without a valid stop is refused with the no-stop message.
		tap();
		assertTrue(text(R.id.tvError), text(R.id.tvError).contains(
				cico.getString(R.string.keine_g_ltige_haltestelle_im_umkreis_transaktion_nicht_m_glich_)));

		// Once the mock-location setting is switched to 1, pressing check-in shows the
		// false-location toast and finishes the screen.
		Settings.Secure.putString(cico.getContentResolver(), "mock_location", "1");
		cico.findViewById(R.id.btnCheckIn).performClick();
		assertEquals(cico.getString(R.string.falscheStandorteFehler), ShadowToast.getTextOfLatestToast());
		assertTrue(cico.isFinishing());
	}
}
