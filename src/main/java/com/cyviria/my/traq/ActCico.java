package com.cyviria.my.traq;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;

import unnamed.CicoConfirmAction;
import unnamed.CicoRefreshTask;
import unnamed.OverlayOpener;
import unnamed.ParcelableRoute;
import unnamed.TripRecord;

/**
 * The check-in/check-out screen: it locates the user at a stop, and the check-in and check-out
 * buttons ask for the card. Each card transaction's result shows in the info area: the check-in,
 * the check-out or what went wrong.
 */
public class ActCico extends ActCiCoNFCLoc {

	/** Request code of the nearby-stops overlay. */
	static final int REQUEST_STOP = 2481;

	/**
	 * The extra keys this screen hands to OverlayNaheHst and reads back from it: the position and
	 * the chosen stop under the keys OverlayNaheHst showed at run time, and a flag of this screen's
	 * own. OverlayOpener asks decodeString for the position's and the flag's keys, with arguments
	 * made of keySeed and encodedBytes.
	 */
	public static int keySeed = 0;
	public static byte[] encodedBytes = new byte[53];
	private static final String KEY_LOCATION = "LastLoc";
	private static final String KEY_FLAG = "cico";
	private static final String KEY_RESULT = "Name_neue_Hst";

	/** The position handed to the overlay: the latest one shown, null before. */
	public Location overlayExtra;
	private TextView stopView;
	private Timer timer;

	/** The key of OverlayOpener's call: the position for 40, the flag for 52, else none. */
	public static String decodeString(int first, int second, int third) {
		// Only third picks the key; first and second are not read.
		if (third == 40) {
			return KEY_LOCATION;
		}
		return third == 52 ? KEY_FLAG : "";
	}

	@Override
	protected void onBaseReady() {
		setContentView(R.layout.lay_cico);
		stopView = (TextView) findViewById(R.id.tvHaltestelle);
		setConfirmAction(new CicoConfirmAction(this));
		setStopAction(new OverlayOpener(this));
		showInfo(new FragCiCoInfoAreaStart());
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A cancelled Timer cannot be scheduled again, so each resume makes a new one; the first
		// tick runs at once, then one every 1000 ms.
		timer = new Timer();
		timer.schedule(new CicoRefreshTask(this), 0, 1000);
	}

	@Override
	protected void onPause() {
		// Cancelled before pausing so no further ticks run while paused.
		timer.cancel();
		super.onPause();
	}

	/** The stop found is taken: it shows, and the overlay gets its position. */
	public static void onLocalizationConfirmed(ActCico cico) {
		cico.overlayExtra = cico.location.position;
		cico.showStop();
	}

	/** Runs on the timer's thread each second: the stop's distance follows the position. */
	public static void onTimerTick(final ActCico cico) {
		// Timer tasks run on the timer's own thread, and views may only be touched on the UI
		// thread.
		cico.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				cico.showStop();
			}
		});
	}

	private void showStop() {
		if (location == null || location.station == null) {
			stopView.setText(R.string.keine_haltestelle);
			return;
		}
		// The latest published position wins over the one the stop was found at, so the distance
		// shown follows the user.
		Location position = lastLocation != null ? lastLocation : location.position;
		overlayExtra = position;
		// distanceTo gives metres as a float and the fraction is dropped, so 123.9 m shows as 123.
		stopView.setText(getString(R.string.haltestelle_entfernung, location.station.getProvider(),
				(int) position.distanceTo(location.station)));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// location is null while a new localization runs, and a stop chosen then is dropped.
		if (requestCode == REQUEST_STOP && resultCode == RESULT_OK && location != null) {
			ParcelableRoute route = data.getParcelableExtra(KEY_RESULT);
			location.station = route.end;
			showStop();
		}
	}

	public void btnHaltestelleClick(View view) {
		new OverlayOpener(this).onAction();
	}

	public void btnCheckInClick(View view) {
		mode = LocationMode.CHECK_IN;
		scanPending = true;
		recordsById = records();
		startTransaction();
	}

	public void btnCheckOutClick(View view) {
		mode = LocationMode.CHECK_OUT;
		scanPending = true;
		recordsById = records();
		startTransaction();
	}

	/** The check-ins made here, by card; a cancelled prompt drops them. */
	private Map<Long, TripRecord> records() {
		// Created on first use and then kept, so the check-ins made here carry over to later
		// transactions.
		return recordsById != null ? recordsById : new HashMap<Long, TripRecord>();
	}

	/**
	 * A check-in is kept by its card; a check-out shows the stop of the card's check-in made here,
	 * when its own record has none.
	 */
	@Override
	protected void onTransactionResult(boolean success, TripRecord checkState) {
		recordsById = records();
		// flags 1 marks a check-in.
		if (success && checkState.flags == 1) {
			// Keyed by startTime, the key the check-out branch below looks up.
			recordsById.put(checkState.startTime, checkState);
		} else if (success && checkState.location.start == null && recordsById.containsKey(checkState.startTime)) {
			checkState.location.start = recordsById.get(checkState.startTime).location.start;
		}
		if (!success) {
			FragCiCoInfoAreaError error = new FragCiCoInfoAreaError();
			error.data = checkState;
			showInfo(error);
		} else if (checkState.flags == 1) {
			FragCiCoInfoAreaCI checkIn = new FragCiCoInfoAreaCI();
			checkIn.data = checkState;
			showInfo(checkIn);
		} else {
			FragCiCoInfoAreaCO checkOut = new FragCiCoInfoAreaCO();
			checkOut.data = checkState;
			showInfo(checkOut);
		}
	}

	private void showInfo(Fragment info) {
		// A plain commit() throws once the state is saved; this one still lets a late result
		// replace the info area.
		getSupportFragmentManager().beginTransaction().replace(R.id.fragCiCoInfoArea, info).commitAllowingStateLoss();
	}
}
