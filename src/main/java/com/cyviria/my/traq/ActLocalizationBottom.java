package com.cyviria.my.traq;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import com.cyviria.my.traq.actionbar.BottomActionActivity;

import unnamed.BottomLocationAction;
import unnamed.CancelOnCancelListener;
import unnamed.CancelOnClickListener;
import unnamed.DialogCancelListener;
import unnamed.EncryptedDbHelper;
import unnamed.LicenseVerifier;
import unnamed.LocationFoundRunnable;
import unnamed.NoStationFoundRunnable;
import unnamed.ParcelableRoute;
import unnamed.StartActivityListener;
import unnamed.StationLocation;
import unnamed.StopFoundRunnable;
import unnamed.WrongLocationToast;

/**
 * Screen with the bottom bar that locates the user at a stop: it follows GPS and network fixes,
 * and a LocalizationTask waits for the position, then takes the nearest stop of the tariff
 * database's stop table (OrtNummer: stop number, organisation, name, latitude, longitude) within
 * reach. The stops near the position are kept in GlobVars for OverlayNaheHst.
 */
public abstract class ActLocalizationBottom extends BottomActionActivity implements LocationListener {

	/** What the next card transaction is meant to be. */
	public enum LocationMode {
		NONE, CHECK_IN, CHECK_OUT
	}

	/** Called when the user confirms the stop found. */
	public interface ConfirmAction {
		void onConfirm();
	}

	/** Called when the user wants to choose another stop. */
	public interface Listener {
		void onAction();
	}

	/** The position and the stop the user stands at. */
	public static final class Localization {
		/**
		 * position stays the one the stop was found at; station is replaced when the user picks
		 * another stop.
		 */
		public final Location position;
		public StationLocation station;

		public Localization(Location position, StationLocation station) {
			this.position = position;
			this.station = station;
		}
	}

	/** Stops farther than this from the position, in metres, are not offered. */
	static final float MAX_DISTANCE = 500;
	/** How long the task waits for a position, in milliseconds. */
	static final long FIX_TIMEOUT = 30000;

	/** The stop found, or null while none is. */
	public Localization location;
	/** Whether the last fix came from GPS rather than the network. */
	public boolean gpsFound = false;
	/** The last position the licence check let through; read by the task's thread. */
	volatile Location lastLocation;

	private LocationManager locationManager;
	private LocalizationTask localizationTask;
	private ConfirmAction confirmAction;
	private Listener stopAction;

	public static void setLastLocation(ActLocalizationBottom bottom, Location location) {
		bottom.lastLocation = location;
	}

	public final void setConfirmAction(ConfirmAction action) {
		confirmAction = action;
	}

	public final void setStopAction(Listener action) {
		stopAction = action;
	}

	/** Called at the end of onCreate, once the screen is set up. */
	protected abstract void onBaseReady();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
		// Runs after locationManager is set; subclasses set their content view here.
		onBaseReady();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// With GPS off no updates are requested and no localization starts; the dialog's answer
		// decides what follows.
		if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			new AlertDialog.Builder(this)
			.setTitle(R.string.gps_deaktiviert)
			.setMessage(R.string.um_das_cico_taxi_zu_benutzten_ben_tigen_sie_gps_wollen_sie_nun_gps_aktivieren_)
			.setCancelable(false)
			.setPositiveButton(R.string.ja, new StartActivityListener(this))
			.setNegativeButton(R.string.nein, new DialogCancelListener(this))
			.create().show();
			return;
		}
		// Both providers are asked at 0 ms and 0 m, so every fix arrives and onLocationChanged
		// filters them.
		locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0L, 0.0F, this);
		locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0L, 0.0F, this);
		// A stop found earlier survives pause and resume; the search restarts only when there is
		// none.
		if (location == null) {
			startLocalization();
		}
	}

	@Override
	protected void onPause() {
		// Updates and the task end on every pause, and a cancelled task closes its dialog in
		// onCancelled.
		locationManager.removeUpdates(this);
		if (localizationTask != null) {
			// cancel(true) interrupts the sleep, so doInBackground returns at once.
			localizationTask.cancel(true);
			localizationTask = null;
		}
		super.onPause();
	}

	/** Forgets the stop and locates the user again. */
	public final void startLocalization() {
		location = null;
		localizationTask = new LocalizationTask(this);
		localizationTask.execute();
	}

	@Override
	public void onLocationChanged(Location fix) {
		// A GPS fix is kept over a network one unless the GPS fix is more than 10 s older.
		Location last = lastLocation;
		// With the last GPS fix at 50000 ms, a network fix at 58000 is ignored, and one at 60000
		// or later is taken.
		if (last != null && LocationManager.NETWORK_PROVIDER.equals(fix.getProvider())
				&& LocationManager.GPS_PROVIDER.equals(last.getProvider()) && fix.getTime() < last.getTime() + 10000) {
			return;
		}
		// Only fixes that pass the filter change gpsFound.
		gpsFound = LocationManager.GPS_PROVIDER.equals(fix.getProvider());
		publishLocation(fix);
	}

	/** Every position passes the licence check, which sets it (or a fixed one) as the last one. */
	public final void publishLocation(Location fix) {
		LicenseVerifier.create().check(this, new BottomLocationAction(this, this, fix), false);
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	/**
	 * The stops of the tariff database within MAX_DISTANCE of the position, nearest first: each as
	 * a route whose end is the stop, with its name as label and its distance in index.
	 */
	final ArrayList<ParcelableRoute> findStops(Location position) {
		ArrayList<ParcelableRoute> stops = new ArrayList<ParcelableRoute>();
		SQLiteDatabase db = new EncryptedDbHelper(this).getReadableDatabase();
		try {
			Cursor cursor = db.query("OrtNummer", new String[] { "OrtsNr", "OrgID", "Ort", "Breite", "Laenge" },
					null, null, null, null, null);
			try {
				// One reused result array; distanceBetween writes the distance in metres to
				// element 0.
				float[] distance = new float[1];
				while (cursor.moveToNext()) {
					Location.distanceBetween(position.getLatitude(), position.getLongitude(), cursor.getDouble(3),
							cursor.getDouble(4), distance);
					// Inclusive: a stop exactly 500 m away is offered.
					if (distance[0] <= MAX_DISTANCE) {
						StationLocation stop = new StationLocation(cursor.getString(2), cursor.getInt(0), cursor.getInt(1));
						stop.setLatitude(cursor.getDouble(3));
						stop.setLongitude(cursor.getDouble(4));
						ParcelableRoute route = new ParcelableRoute();
						// The start is a copy of the position, named after its provider.
						route.start = new StationLocation(position.getProvider(), 0, 0);
						route.start.set(position);
						route.end = stop;
						route.label = stop.getProvider();
						// Truncated to whole metres: 499.7 m is stored as 499.
						route.index = (int) distance[0];
						stops.add(route);
					}
				}
			} finally {
				cursor.close();
			}
		} finally {
			db.close();
		}
		Collections.sort(stops, new Comparator<ParcelableRoute>() {
			@Override
			public int compare(ParcelableRoute a, ParcelableRoute b) {
				// Distances lie in 0..500, so the subtraction cannot overflow. Collections.sort is
				// stable, so equal distances keep their table order.
				return a.index - b.index;
			}
		});
		return stops;
	}

	/**
	 * Waits for a position, then finds the nearest stop. The dialog shows both steps; a position
	 * from a mock provider is refused.
	 */
	public static final class LocalizationTask extends AsyncTask<Void, Void, ArrayList<ParcelableRoute>> {
		private final ActLocalizationBottom activity;
		private final AlertDialog dialog;
		private TextView gpsText, stopText;
		private ProgressBar gpsProgress, stopProgress;
		private ImageView gpsIcon, stopIcon;
		private Location position;

		public LocalizationTask(ActLocalizationBottom activity) {
			this.activity = activity;
			this.dialog = new AlertDialog.Builder(activity).setView(R.layout.custom_progressdialog)
			.setNegativeButton(R.string.abort, new CancelOnClickListener(this)).create();
		}

		public static ActLocalizationBottom getContext(LocalizationTask task) {
			return task.activity;
		}

		public static TextView getStatusText(LocalizationTask task) {
			return task.gpsText;
		}

		public static ProgressBar getProgressView(LocalizationTask task) {
			return task.gpsProgress;
		}

		public static ImageView getResultView(LocalizationTask task) {
			return task.gpsIcon;
		}

		public static TextView getStopText(LocalizationTask task) {
			return task.stopText;
		}

		public static ProgressBar getStopProgress(LocalizationTask task) {
			return task.stopProgress;
		}

		public static ImageView getStopResult(LocalizationTask task) {
			return task.stopIcon;
		}

		@Override
		protected void onPreExecute() {
			dialog.setOnCancelListener(new CancelOnCancelListener(this));
			dialog.show();
			gpsText = (TextView) dialog.findViewById(R.id.tvGPS);
			gpsText.setText(R.string.position_wird_gesucht_);
			gpsProgress = (ProgressBar) dialog.findViewById(R.id.progBarGPS);
			gpsIcon = (ImageView) dialog.findViewById(R.id.ivGPS);
			gpsIcon.setVisibility(ImageView.GONE);
			stopText = (TextView) dialog.findViewById(R.id.tvHst);
			stopText.setText(R.string.haltestelle_wird_gesucht_);
			stopProgress = (ProgressBar) dialog.findViewById(R.id.progBarHst);
			stopIcon = (ImageView) dialog.findViewById(R.id.ivHst);
			stopIcon.setVisibility(ImageView.GONE);
		}

		@Override
		protected ArrayList<ParcelableRoute> doInBackground(Void... params) {
			// The deadline is 30 s from the start, with a poll every 100 ms, so about 300 checks
			// at most.
			long end = System.currentTimeMillis() + FIX_TIMEOUT;
			// lastLocation is volatile and read once per pass into position, which the later steps
			// use.
			while ((position = activity.lastLocation) == null) {
				if (isCancelled() || System.currentTimeMillis() > end) {
					return null;
				}
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					return null;
				}
			}
			activity.runOnUiThread(new LocationFoundRunnable(this));
			// A mocked fix ends the search before the stop table is read.
			if (position.isFromMockProvider()) {
				activity.runOnUiThread(new WrongLocationToast(this));
				return null;
			}
			ArrayList<ParcelableRoute> stops = activity.findStops(position);
			// This runs in the background, so the dialog's progress views are updated through the
			// UI thread.
			activity.runOnUiThread(stops.isEmpty() ? new NoStationFoundRunnable(this) : new StopFoundRunnable(this));
			return stops;
		}

		@Override
		protected void onPostExecute(ArrayList<ParcelableRoute> stops) {
			// When no position came within the timeout, the dialog closes. When a position came
			// but no usable stop, or a mocked one, the dialog stays open showing that outcome
			// until its button is used.
			if (stops == null || stops.isEmpty()) {
				if (position == null) {
					dialog.dismiss();
				}
				return;
			}
			((GlobVars) activity.getApplication()).items = stops;
			// stops is sorted nearest first, so entry 0 is the nearest stop.
			activity.location = new Localization(position, stops.get(0).end);
			dialog.dismiss();
			new AlertDialog.Builder(activity).setTitle(R.string.haltestelle_gefunden)
			.setMessage(stops.get(0).label)
			.setPositiveButton(R.string.ok, new ConfirmClick(activity))
			.setNeutralButton(R.string.andere_haltestelle, new StopClick(activity))
			.show();
		}

		@Override
		protected void onCancelled() {
			// onPostExecute is not called after a cancel, so the dialog is closed here.
			dialog.dismiss();
		}
	}

	private static final class ConfirmClick implements DialogInterface.OnClickListener {
		private final ActLocalizationBottom activity;

		ConfirmClick(ActLocalizationBottom activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// The action is optional; without one the button only closes the dialog.
			if (activity.confirmAction != null) {
				activity.confirmAction.onConfirm();
			}
		}
	}

	private static final class StopClick implements DialogInterface.OnClickListener {
		private final ActLocalizationBottom activity;

		StopClick(ActLocalizationBottom activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			if (activity.stopAction != null) {
				activity.stopAction.onAction();
			}
		}
	}
}
