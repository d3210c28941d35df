/*
 * Shows a list of stops whose direction and distance are recomputed from the device's motion
 * sensors and a given location. onCreate takes the location from the intent extra, or from a
 * fallback at latitude 0 and longitude 0. It binds the application's shared route list to the
 * adapter and starts a timer that runs the refresh task every 200 ms. onResume and onPause
 * register and unregister the sensor listener, and onDestroy stops the timer. Static accessors
 * take the instance as a parameter, so other classes can read and write its sensor arrays and
 * ready flag, call computeBearing for a route, and return a chosen route with returnItem.
 */
package com.cyviria.my.traq;

import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Timer;

import unnamed.CompassListAdapter;
import unnamed.NaheHstItemClickListener;
import unnamed.NaheHstRefreshTask;
import unnamed.OverlaySensorListener;
import unnamed.ParcelableRoute;

/**
* Diese Activity zeigt eine Liste von Haltestellen an. Richtung und Entfernung
* zu jeder Haltestelle werden aus dem übergebenen Standort sowie aus Lage- und
* Magnetfeldsensor des Geräts berechnet.
*/
public class OverlayNaheHst extends ActLocalization{	
	
	/**
	 * Byte table read only by decode; every call site picks its arguments from entries of this
	 * same array, so editing any entry changes all strings derived from it.
	 */
	private static final byte[] ENCODED = {34, 76, 8, -68, -45, 12, 4, -8, 18, -5, -1, 8, 1, -17, -14, 3, 44, -31, 16, -15,
			-8, 12, 10, -11, 13, -12, 20, 10, 27, -39, 3};

	private ListView listView;
	private GlobVars globVars;

	private TextView headerView;
	private TextView accuracyView;

	private SensorManager sensorManager;
	/**
	 * Start as zero arrays; setGravity and setGeomagnetic replace these references rather than
	 * filling them, and computeBearing reads whatever arrays were last set.
	 */
	private float[] gravity    = new float[3];
	private float[] geomagnetic= new float[3];
	
	private float[] rotation = new float[4]; 
	private boolean ready = false;

	public CompassListAdapter adapter;
	/**
	 * Replaced in onCreate by the application's shared list, so the adapter and returnItem work on
	 * that same list object.
	 */
	public ArrayList<ParcelableRoute> items = new ArrayList<ParcelableRoute>();
	private OverlaySensorListener sensorListener = new OverlaySensorListener(this);

	private NaheHstRefreshTask refreshTask = new NaheHstRefreshTask(this);
	private Timer refreshTimer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		// Activity-Controller initialisieren
		super.onCreate(savedInstanceState);
		setContentView(R.layout.overlay_nahehst);
		
		for( int i=0; i<rotation.length; i++ )
			rotation[i]=0;
		
		// Oberflächenobjekte suchen
		listView		= (ListView) findViewById(R.id.lvNaheHst);
		headerView		= (TextView) findViewById(R.id.tvHeader);
		accuracyView	= (TextView) findViewById(R.id.tvGenauigkeit);
		
		// The service name is built at runtime by decode; the cast requires it to resolve to the
		// sensor service.
		sensorManager	= (SensorManager) getSystemService( decode(ENCODED[12], ENCODED[12] | 0x2e, -ENCODED[23]).intern() );
		
		String str1 = getResources().getString(R.string.haltestelle_w_hlen);
		headerView.setText( str1 );
		
		Intent intent = getIntent();
		// The same key is decoded once for the presence check and again for the read.
		if( intent.hasExtra(decode(ENCODED[15] - 1, ENCODED[2], ENCODED[2] - 2).intern()) )
			publishLocation((Location)getIntent().getParcelableExtra(decode(ENCODED[15] - 1, ENCODED[2], ENCODED[2] - 2).intern()));
		else{
			// Fallback so publishLocation is always given a Location object, here at latitude 0
			// and longitude 0.
			Location loc = new Location(decode(ENCODED[12] - 1, ENCODED[12] - 1, -ENCODED[19]).intern());
			loc.setLatitude (0); 
			loc.setLongitude(0);
			publishLocation(loc);
		}

		// Liste initialisieren
		globVars	= (GlobVars)getApplication();
		items		= globVars.items;
		adapter		= new CompassListAdapter( this, items );
		listView.setAdapter( adapter );
		listView.setClickable(true);
		listView.setOnItemClickListener(new NaheHstItemClickListener(this));
		listView.setItemsCanFocus(false);

		// Aktualisieurng der Liste anstoßen
		refreshTimer = new Timer();
		// Delay 0 and period 200 ms; the task runs on the Timer's own thread, not the UI thread,
		// and a TimerTask can be scheduled only once.
		refreshTimer.schedule( refreshTask, 0, 200 );
	}

	@Override
	protected void onPause() {
		// Paired with the registration in onResume, so no sensor events arrive while the activity
		// is in the background.
		sensorManager.unregisterListener(sensorListener);
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Without cancel the timer thread would keep running the refresh task after the activity
		// is destroyed.
		refreshTimer.cancel();
		super.onDestroy();
	}
	
	@Override
	protected void onResume() {
		super.onResume();

		Sensor mGravity		= sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		Sensor mGeomagnetic	= sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);

		sensorManager.registerListener( sensorListener, mGravity	, SensorManager.SENSOR_DELAY_UI );
		sensorManager.registerListener( sensorListener, mGeomagnetic, SensorManager.SENSOR_DELAY_UI );
	}
	
	
	/**
	 * Die gewählte Haltestelle wird als Result-Extra an die aufrufende Activity
	 * zurückgemeldet und diese Activity beendet.
	 */
	public static void returnItem( OverlayNaheHst activity, int index ) {

		// The launching intent is reused as the result; index must be a valid position in items or
		// get throws IndexOutOfBoundsException.
		Intent lastResult = activity.getIntent();
		lastResult.putExtra(decode(ENCODED[2], ENCODED[22], ENCODED[12] - 1).intern(), (ParcelableRoute)activity.items.get(index));
		
		// When the activity is embedded in a parent activity, the result has to be set on the
		// parent to reach the caller.
		if( activity.getParent()==null )
			activity.setResult(RESULT_OK, lastResult);
		else
			activity.getParent().setResult(RESULT_OK, lastResult);

		activity.finish();
	}

	public static void setGravity(OverlayNaheHst inst, float[] value) {
		  inst.gravity = value;
	}

	public static void setGeomagnetic(OverlayNaheHst inst, float[] value) {
		  inst.geomagnetic = value;
	}

	public static GlobVars getGlobVars(OverlayNaheHst inst) {
		return inst.globVars;
	}

	public static void setReady(OverlayNaheHst inst, boolean value) {
		inst.ready = value;
	}

	public static boolean isReady(OverlayNaheHst inst) {
		return inst.ready;
	}

	public static TextView getAccuracyView(OverlayNaheHst inst) {
		return inst.accuracyView;
	}

	private float bearingOffset;
	/**
	 * Azimuth comes from the rotation matrix, and distance and final bearing come from
	 * distanceBetween. Example: an azimuth of 90° and a final bearing of 30° give count 60, and
	 * 152.7 m gives index 152 after int truncation.
	 */
	public static void computeBearing(OverlayNaheHst inst, Location loc, ParcelableRoute router) {

		float[] inR = new float[9];
		float[] outR = new float[9];
		float[] I = null;

		// rotation matrix lesen und auf Geräteorientierung anpassen
		SensorManager.getRotationMatrix(inR, I, inst.gravity, inst.geomagnetic);
		// Maps device X to world Y and device Y to minus X, a quarter-turn rotation of the
		// reference frame before the orientation is read.
		SensorManager.remapCoordinateSystem(inR, SensorManager.AXIS_Y, SensorManager.AXIS_MINUS_X, outR);

		// Gerätausrichtung in azimut / pitch / roll Einheit...
		float[] results = new float[3];
		SensorManager.getOrientation(outR, results);

		// ... Grad umrechnen...
		results[SensorManager.DATA_X] = (float) Math.toDegrees(results[SensorManager.DATA_X]);
		results[SensorManager.DATA_Y] = (float) Math.toDegrees(results[SensorManager.DATA_Y]);
		results[SensorManager.DATA_Z] = (float) Math.toDegrees(results[SensorManager.DATA_Z]);

		float[] results2 = new float[3];
		double alpha = router.end.getLatitude();
		double beta = router.end.getLongitude();
		double gamma = loc.getLatitude();
		double delta = loc.getLongitude();

		Location.distanceBetween(gamma, delta, alpha, beta, results2);
		
		// results[0] is azimuth in degrees; results2[2] is the final bearing filled in by
		// distanceBetween because the array has three slots.
		inst.bearingOffset = results[SensorManager.DATA_X] - results2[2];
		router.count = (int) inst.bearingOffset;
		router.index = (int) results2[SensorManager.DATA_X];
	}

	// Entschlüsselt eine im Byte-Array abgelegte Zeichenkette
	private static String decode(int lengthOffset, int start, int indexOffset) {
		byte[] data = ENCODED;
		int length = lengthOffset + 5;
		int index = 18 - indexOffset;
		int value = start + 68;
		int pos = 0;
		byte[] out = new byte[length];
		int last = length - 1;
		while (true) {
			out[pos] = (byte) value;
			index++;
			if (pos == last) {
				return new String(out, 0);
			}
			byte b = data[index];
			pos++;
			value = -b + value + 4;
		}
	}

}
