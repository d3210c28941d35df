/*
 * Base activity that obtains a device location while also taking NFC tags through foreground
 * dispatch. onCreate stores the provider name in a static field, and each onResume enables NFC
 * dispatch, calls startLocating, then registers this listener with two providers. startLocating
 * asks the user to enable the provider if it is off; otherwise it publishes the last known
 * location. When lastLocation is still null, it runs LocationLookupTask, whose progress dialog
 * stays up until onLocationChanged sets hasFix. onLocationChanged decides which fixes reach
 * publishLocation, and onPause undoes the registrations and cancels the task.
 */
package com.cyviria.my.traq;

import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.nfc.NfcAdapter;
import android.nfc.tech.IsoDep;
import android.nfc.tech.MifareClassic;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import unnamed.DialogCancelListener;
import unnamed.DevFlagHelper;
import unnamed.LicenseVerifier;
import unnamed.LocalizationClickListener;
import unnamed.SetFixedLocationAction;

public abstract class ActLocalization extends FragmentActivity implements LocationListener  {
	
	/**
	 * Signed deltas read by decodeString for the service name, provider names and NFC intent
	 * action used below.
	 */
	private static final byte[] STRING_DATA = {51, 21, -128, -29, 8, -15, 9, -8, -11, -10, -59, 59, -13, -8, -58, 50, 14, -9, -7,
			-22, -56, 33, -24, 1, 4, -2, 4, -2, -14, 10, -2, -13, -2, -12, -4, -8, 14, -19, -2, -17, -7, 14, -16, 1, -6};
	
	private LocationLookupTask locationTask;
	
	/**
	 * Volatile because LocationLookupTask reads it on a background thread while onLocationChanged
	 * writes it on the main thread.
	 */
	volatile boolean hasFix = false;
	private LocationManager locationManager;
	private boolean gpsEnabled = false;
	/**
	 * Static and set in onCreate, so it is in place before startLocating and the update
	 * registrations in onResume use it.
	 */
	private static String locationProvider;
	/**
	 * Written in this class only by setLastLocation and by the debug branch of publishLocation.
	 */
	public Location lastLocation;
	public String locationSource = "";
	
	private IntentFilter[] nfcFilters; //für nfcbenötigt
	private String[][] nfcTechLists; //für nfcbenötigt
	private NfcAdapter nfcAdapter;
	private PendingIntent nfcPendingIntent;
	
	public static void setLastLocation(ActLocalization localization, Location location) {
		localization.lastLocation = location;
	}
	
	/**
	 * Startet die Positionsbestimmung.
	 */
	private void startLocating() {
		// Cleared so a newly started LocationLookupTask waits for a fresh update instead of ending
		// at once.
		hasFix = false;
		
		// Also assigns the manager that onResume uses right after and that onPause uses to remove
		// updates.
		locationManager = (LocationManager)getSystemService(decodeString(STRING_DATA[23] - 1, STRING_DATA[23] - 1 + 5, (STRING_DATA[23] - 1 + 5) | 0x20));
		
		gpsEnabled = locationManager.isProviderEnabled(decodeString(-STRING_DATA[44], STRING_DATA[23] - 1, (STRING_DATA[23] - 1) | 0x20));
		// The dialog cannot be cancelled, so only its yes and no buttons close it; in this case no
		// last location is published and no wait task starts.
		if (!gpsEnabled) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			
			builder.setTitle(getResources().getString(R.string.gps_deaktiviert));
			builder.setMessage(getResources().getString(R.string.um_das_cico_taxi_zu_benutzten_ben_tigen_sie_gps_wollen_sie_nun_gps_aktivieren_))
			.setCancelable(false)
			.setPositiveButton(getResources().getString(R.string.ja), new LocalizationClickListener(this))
			.setNegativeButton(getResources().getString(R.string.nein), new DialogCancelListener(this));
			builder.create().show();
		}
		else{
			// getLastKnownLocation may return null, and publishLocation still runs its license
			// check with it.
			publishLocation(locationManager.getLastKnownLocation(locationProvider));
			
			// The wait task only starts while no location is stored; in debug mode publishLocation
			// has already set one.
			if (lastLocation == null) {
				locationTask = new LocationLookupTask(this);
				locationTask.execute();
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		locationProvider = decodeString(-STRING_DATA[44], STRING_DATA[23] - 1, (STRING_DATA[23] - 1) | 0x20);
	}
	
	@Override
	public void onLocationChanged(Location location) {
		// Stays on this branch for each update until something stores lastLocation, since
		// publishLocation does so only in debug mode.
		if (lastLocation == null) {
			publishLocation(location);
		}
		// The first fix is only published, as the license check may hold it back. A newer fix
		// replaces the old one once it is more than 10000 ms (10 s) later. Otherwise it only
		// replaces the old one if its accuracy radius is smaller.
		else if ( (lastLocation.getTime()+10000 < location.getTime()) ) {
			// For example, a stored fix at 1000 ms and a new one at 12000 ms give 11000 < 12000,
			// so this branch runs. publishLocation is called both before and after locationSource
			// is updated.
			publishLocation(location);
			if (location.getProvider().equals(decodeString(-STRING_DATA[44], STRING_DATA[23] - 1, (STRING_DATA[23] - 1) | 0x20)) ) {
				// removeUpdates drops every registration of this listener, including the second
				// provider from onResume. Only locationProvider is re-registered, with a 400 ms
				// minimum interval and no minimum distance.
				locationManager.removeUpdates(this);
				locationManager.requestLocationUpdates(locationProvider, 400L, 0, this);
				locationSource = decodeString(-STRING_DATA[18], STRING_DATA[23] - 1, STRING_DATA[23] - 1);
			}
			else {
				// Any other provider is labelled with the network text resource.
				locationSource = getString(R.string.netzwerk);
			}
			publishLocation(location);
		}
		else if ( lastLocation.getAccuracy() > location.getAccuracy() ){
			// Accuracy is a radius in metres, so a stored 50 m fix is replaced by a new 20 m fix;
			// provider handling matches the time branch.
			if (location.getProvider().equals(decodeString(-STRING_DATA[44], STRING_DATA[23] - 1, (STRING_DATA[23] - 1) | 0x20)) ) {
				locationManager.removeUpdates(this);
				locationManager.requestLocationUpdates(locationProvider, 400L, 0, this);
				locationSource = decodeString(-STRING_DATA[18], STRING_DATA[23] - 1, STRING_DATA[23] - 1);
			}
			else {
				locationSource = getString(R.string.netzwerk);
			}
			publishLocation(location);
		}
		
		// Set on every update, even one that replaced nothing, which ends the wait in
		// LocationLookupTask.
		hasFix = true;
	}

	@Override
	protected void onPause() {
		// Updates and the wait for a fix must end on pause, because onResume registers and starts
		// them again each time and they would otherwise pile up.
		locationManager.removeUpdates(this);
		// cancel(true) makes isCancelled end the background loop, and onCancelled then dismisses
		// the progress dialog.
		if (locationTask != null) {
			locationTask.cancel(true);
			locationTask = null;
		}
		
		if(nfcAdapter != null)
			nfcAdapter.disableForegroundDispatch(this);
		
		super.onPause();
	}
	
	@Override
	public void onProviderDisabled(String provider) {
		
	}

	@Override
	public void onProviderEnabled(String provider) {
		
	}

	@Override
	protected void onResume() {
		// Re-read on each resume; without NFC a toast appears every time, and location handling
		// still proceeds.
		nfcAdapter = NfcAdapter.getDefaultAdapter(this);
		if( nfcAdapter == null ){
			Toast.makeText(this, getResources().getString(R.string.no_nfc_dev), Toast.LENGTH_SHORT).show();
		}
		else {
	//		 create an intent with tag data and deliver to this activity
			nfcPendingIntent = PendingIntent.getActivity(this, 0, 
					new Intent(this, this.getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
			
			// Tags matching this decoded action or the MifareClassic or IsoDep tech lists arrive
			// through the pending intent above. That intent relaunches the concrete subclass with
			// SINGLE_TOP, so an existing instance receives them.
			nfcFilters = new IntentFilter[] {new IntentFilter(decodeString(-STRING_DATA[39], -STRING_DATA[39] + 1, (-STRING_DATA[39] + 1) | 8)) };
	
			nfcTechLists = new String[][] { new String[] {MifareClassic.class.getName()}, new String[] { IsoDep.class.getName() } };
			if(nfcAdapter != null)
				nfcAdapter.enableForegroundDispatch(this, nfcPendingIntent, nfcFilters, nfcTechLists);
		}
		
		super.onResume();
		
		// startLocating must run first because it assigns the locationManager used by the two
		// registrations below.
		startLocating();
		
		// Registers for a decoded provider and for locationProvider with zero interval and
		// distance, so every update reaches onLocationChanged; onPause removes both.
		locationManager.requestLocationUpdates(decodeString(STRING_DATA[24] + 1, STRING_DATA[24], STRING_DATA[24] | 0x23), 0L, 0.0F, this);
		locationManager.requestLocationUpdates(locationProvider, 0L, 0.0F, this);
	}
	
	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}
	
	/**
	 * Prüft die Lizenz mit der Location und setzt im Debug-Modus eine feste Position.
	 * @param location
	 */
	public final void publishLocation(Location location) {
		// A license check runs for every location passed in, including null, with
		// SetFixedLocationAction receiving this activity and the location.
		LicenseVerifier.create().check(this, new SetFixedLocationAction(this, this, location), false);

		// In debug mode the check above is still started, and lastLocation is then set to fixed
		// coordinates under a decoded provider name.
		if (DevFlagHelper.isDebugFlagSet(this.getResources())) {
			final Location newLocation = new Location(decodeString(-STRING_DATA[25], -STRING_DATA[25], -STRING_DATA[3]));
			newLocation.setLatitude(49.14278);
			newLocation.setLongitude(9.210423);
			
			this.lastLocation = newLocation;
		}
	}// Ende publishLocation()

	// Setzt einen Text aus der verschlüsselten Zeichentabelle zusammen
	private static String decodeString(int start, int length, int first) {
		// Builds a string of length + 3 bytes. The first byte is first + 71, and each next byte
		// adds the next table byte plus 5, reading from index 38 - 2 * start onward. For start 2
		// the deltas begin at STRING_DATA[34], and a length of 5 gives 8 bytes. Results are
		// interned.
		int dataIndex = 38 - start * 2;
		int value = first + 71;
		int index = 0;
		int size = length + 3;
		byte[] data = STRING_DATA;
		byte[] result = new byte[size];
		int last = size - 1;
		while (true) {
			result[index] = (byte) value;
			if (index++ == last) {
				return new String(result, 0).intern();
			}
			byte step = data[dataIndex];
			dataIndex++;
			value = step + value + 5;
		}
	}
	
	/**
	 * Holds the activity explicitly and shows a progress dialog from onPreExecute until a fix
	 * arrives or the task is cancelled.
	 */
	final class LocationLookupTask extends AsyncTask<Void, Void, Boolean>  {
		private ActLocalization localization;
		private ProgressDialog progressDialog;
		
		/**
		 * @param localization Activity, die auf eine Position wartet
		 */
		public LocationLookupTask(ActLocalization localization) {
			this.localization = localization;
			// Built in the constructor, which startLocating calls on the main thread.
			progressDialog = new ProgressDialog(localization);
		}

		@Override
		protected final void onPreExecute() {
			super.onPreExecute();
			this.progressDialog.setTitle(localization.getString(R.string.bitte_warten_));
			this.progressDialog.setMessage(localization.getString(R.string.position_wird_gesucht_));
			this.progressDialog.show();
		}
		
		@Override
		protected Boolean doInBackground(Void... params) {
			boolean success = false;
			// This busy-polls hasFix with no pause. The loop ends once onLocationChanged has run
			// or the task is cancelled.
			while (!success && !isCancelled()) {
				success =  this.localization.hasFix;
			}
			return success;
		}

		@Override
		protected final void onPostExecute(Boolean success) {
			// isShowing guards against dismissing a dialog that is no longer shown.
			if (this.progressDialog.isShowing()) {
				this.progressDialog.dismiss();
			}
	
			super.onPostExecute(success);
		}

		@Override
		protected void onCancelled() {
			// Dismisses without the isShowing check used in onPostExecute.
			this.progressDialog.dismiss();
		}
	}
}
