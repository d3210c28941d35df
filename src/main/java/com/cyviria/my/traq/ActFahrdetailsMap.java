/*
 * Shows one stored or passed-in trip on an osmdroid map, together with the user's location and a
 * compass. A static block registers an extra tile source once, when the class loads. onCreate
 * takes the trip from the database by id, or parses it from a JSON string extra, then hands it to
 * showTrip. showTrip chains one route overlay per notice, adding markers and route lines. After
 * that the map zooms to the markers. Location and compass updates are switched off in onPause and
 * back on in onResume.
 */
package com.cyviria.my.traq;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.osmdroid.tileprovider.tilesource.TileSourceFactory;
import org.osmdroid.tileprovider.tilesource.XYTileSource;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.compass.CompassOverlay;
import org.osmdroid.views.overlay.mylocation.MyLocationNewOverlay;

import unnamed.ArrivalOverlay;
import unnamed.BikeOverlay;
import unnamed.CartItem;
import unnamed.Category;
import unnamed.DatabaseHelper;
import unnamed.GreenPathOverlay;
import unnamed.HighlightOverlay;
import unnamed.JsonDateRecord;
import unnamed.JsonDoubleReader;
import unnamed.JsonEnvelope;
import unnamed.MapOverlayList;
import unnamed.RedPathOverlay;
import unnamed.RouteOverlay;
import unnamed.ServerRecord;

/**
 * Activity for rendering a map (OSM) and displaying information of a connection.
 *
 */
public class ActFahrdetailsMap extends Activity {

    /**
     * Source bytes for every text constant produced by decodeString; each constant is read from a
     * run of consecutive entries, so changing one entry alters each string whose run covers it.
     */
    private static final byte[] encodedBytes = new byte[]{
        109,11,-67,-49,-2,1,-2,22,16,-14,15,-8,-6,9,-18,6,6,-67,1,6,-1,13,-52,-1,16,-14,15,-8,-6,9,-18,6,6,7,-21,-2,18,-18,-3,-6,-68,5,46,-2,
        2,-1,7,-11,4,38,-3,-11,4,-13,-1,3,53,10,-1,-63,11,-16,-4,68,-59,-2,1,-2,-10,66,-55,-2,53,-65,-5,5,61
    };
    /**
     * Extra input to some decodeString calls; it is never assigned in this class, so each decoded
     * value stays the same across calls.
     */
    private static int seed = 14;

    static {
        // Runs once at class load, so the tile source is known to TileSourceFactory before any
        // MapView of this activity looks it up.
        String name = decodeString(20, Byte.valueOf(encodedBytes[20]), Byte.valueOf(encodedBytes[63]));
        String imageFilenameEnding = decodeString(-Byte.valueOf(encodedBytes[34]), seed - 2, Byte.valueOf(encodedBytes[57]));
        String[] baseUrl = {decodeString(Byte.valueOf(encodedBytes[5]) - 1, Byte.valueOf(encodedBytes[5]) - 1 | 0x30, Byte.valueOf(encodedBytes[63]))};
        // Arguments are name, no resource id, zoom levels 0 to 18, 256-pixel tiles, the tile
        // filename ending and a one-element array of base URLs.
        XYTileSource tileSource = new XYTileSource(name, null, 0, 18, 256, imageFilenameEnding, baseUrl);
        TileSourceFactory.addTileSource(tileSource);
    }

    private MapView mapView;
    /**
     * Location of the user on the map.
     */
    private MyLocationNewOverlay locationOverlay;
    /**
     * A Compass overlay.
     */
    private CompassOverlay compassOverlay;
    /**
     * Holds the route overlays of the shown trip.
     */
    private MapOverlayList tripOverlay;

    /**
     * Reads the stored trip with the given id and converts it to a ServerRecord. Returns null
     * when no row matches or the stored data cannot be parsed as JSON. Cursor and database are
     * always closed on return.
     */
    private ServerRecord loadTrip(Long id) {
        DatabaseHelper helper = new DatabaseHelper(this.getApplicationContext());
        SQLiteDatabase db = helper.getReadableDatabase();

        // Asks for CartItem's columns from the decoded table; the decoded selection takes one
        // argument, which is the id as text, and the result is sorted by the decoded order clause.
        Cursor trips = db.query(decodeString(Byte.valueOf(encodedBytes[10]), Byte.valueOf(encodedBytes[55]),
        82), CartItem.getColumns(), decodeString(20,42,-Byte.valueOf(encodedBytes[64])), new String[]{id.toString()}, null, null, decodeString(Byte.valueOf(encodedBytes[13]), seed + 5, 82));

        try{
            // An empty result means no trip has this id; the finally block still closes the cursor
            // and database.
            if (!trips.moveToFirst()){
                return null;
            }

            ServerRecord afp;
            try{
                CartItem item = new CartItem(trips);
                afp = item.toConnectionEntry();
            }
            catch(JSONException ex){
                getResources().getString(R.string.db_read_error);
                return null;
            }
            return afp;

        }
        finally{
            trips.close();
            db.close();
        }
    }

    /**
     * Clears earlier trip overlays and then builds one RouteOverlay per notice, in notice order.
     * Each new overlay is given the one created before it, so the overlays form a chain. Every
     * item of a notice becomes a marker, and the notice's entries become a route line.
     * rebuildOverlays runs once, after the whole chain is in tripOverlay.
     */
    private void showTrip(ServerRecord fahrtplanauskunft) {
        tripOverlay.clear();
        int index = 0;

        /*
            Create route overlay and start / end markers
         */
        RouteOverlay routeOverlay = null;
        for (JsonEnvelope fahrt : fahrtplanauskunft.getNotices()) {
            List<JsonDateRecord> fahrtabschnitte = new LinkedList<JsonDateRecord>(fahrt.getItems());

            Category kategorie = Category.lookup(fahrt.getCount());

            // The overlay subclass is picked from the Category looked up from getCount().
            // NeighbourMatch and Verspaetung both use the red path, and every other category not
            // listed gets the plain RouteOverlay.
            switch (kategorie) {
                case Ankunft:
                    routeOverlay = new ArrivalOverlay(mapView, routeOverlay, kategorie);
                    break;
                case WALK:
                    routeOverlay = new GreenPathOverlay(mapView, routeOverlay, kategorie);
                    break;
                case Match:
                    routeOverlay = new HighlightOverlay(mapView, routeOverlay, kategorie);
                    break;
                case Bike:
                    routeOverlay = new BikeOverlay(mapView, routeOverlay, kategorie);
                    break;
                case NeighbourMatch:
                case Verspaetung:
                    routeOverlay = new RedPathOverlay(mapView, routeOverlay, kategorie);
                    break;
                default:
                    routeOverlay = new RouteOverlay(mapView, routeOverlay, kategorie);
                    break;
            }

            tripOverlay.add(routeOverlay);
            //Draw markers of each notice (FahrtAbschnitt) which describes the way point in this trip
            for (index = 0; index < fahrtabschnitte.size(); index++){
                JsonDateRecord abschnitt = fahrtabschnitte.get(index);

                // The format pattern is decoded again for every item; it only formats times for
                // the marker text.
                SimpleDateFormat sdf = new SimpleDateFormat(decodeString(20, Byte.valueOf(encodedBytes[10]), 36));
                //Default
                String bahnsteigInfo = decodeString(24,encodedBytes[10], 27);
                try{
                    // A creation time later than 50,000 ms after the epoch gives a departure label
                    // with that time. Anything at or before it, such as new Date(0), gives an
                    // arrival label formatted from the updated time instead.
                    if (abschnitt.getCreatedAt().after(new Date(50000)))
                        bahnsteigInfo = getString(R.string.abfahrt_) + sdf.format(abschnitt.getCreatedAt());
                    else
                        bahnsteigInfo = getString(R.string.ankunft_) + sdf.format(abschnitt.getUpdatedAt());
                }catch (Exception ex){
                    //Fallback
                }

                // osmdroid's GeoPoint takes latitude first, so getFallbackDouble supplies latitude
                // and getDoubleValue supplies longitude.
                GeoPoint location = new GeoPoint(abschnitt.getOwner().getFallbackDouble(), abschnitt.getOwner().getDoubleValue());

                routeOverlay.addMarker(abschnitt.getTitle(), bahnsteigInfo, location);
            }

            Collection<JsonDoubleReader> abschnitt = fahrt.getEntries();
            // A route line is drawn only when the notice has at least one entry; notices with none
            // get markers only.
            if (abschnitt != null && abschnitt.size() > 0) {
                LinkedList<GeoPoint> geoPoints = new LinkedList<GeoPoint>();
                for (JsonDoubleReader wegPkt : abschnitt) {
                    geoPoints.add(new GeoPoint(wegPkt.getFallbackDouble(), wegPkt.getDoubleValue()));
                }
                routeOverlay.showRoute(geoPoints);
            }

        }
        tripOverlay.rebuildOverlays();
    }

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Android requires window features to be requested before setContentView, or it throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.lay_fahrdetails_map);

        mapView = (MapView)findViewById(R.id.map);
        mapView.setBuiltInZoomControls(true);
        mapView.setMultiTouchControls(true);
        
        this.locationOverlay = new MyLocationNewOverlay(this, mapView);
        this.locationOverlay.enableMyLocation();
        this.locationOverlay.setDrawAccuracyEnabled(true);

        this.compassOverlay = new CompassOverlay(this, mapView);
        this.compassOverlay.enableCompass();

        // Trip overlays go through this list, not straight into mapView, so showTrip and
        // zoomToMarkers work on the same set.
        this.tripOverlay = new MapOverlayList(this.mapView);

        mapView.getOverlays().add(this.locationOverlay);
        mapView.getOverlays().add(this.compassOverlay);

        ServerRecord trip = null;
        // An id extra takes precedence; the JSON string extra is only read when no id extra is
        // present.
        if (getIntent().hasExtra(decodeString(Byte.valueOf(encodedBytes[7]), encodedBytes[42], -Byte.valueOf(encodedBytes[64])))){
            // The default of 0 is never used, because hasExtra has just confirmed the key.
            Long id = getIntent().getLongExtra(decodeString(Byte.valueOf(encodedBytes[7]), encodedBytes[42], -Byte.valueOf(encodedBytes[64])), 0);
            trip = loadTrip(id);
        }
        else if(getIntent().hasExtra(decodeString(Byte.valueOf(encodedBytes[8]), 34, Byte.valueOf(encodedBytes[5]) - 1))){
            try {
                // The extra's text must parse to a JSON object; a JSONException is printed and
                // leaves trip null, so no route is drawn.
                JSONObject json = (JSONObject) new JSONTokener(getIntent().getStringExtra(decodeString(Byte.valueOf(encodedBytes[8]), 34, Byte.valueOf(encodedBytes[5]) - 1))).nextValue();
                trip = new ServerRecord(json);
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        }

        if (trip != null){
            showTrip(trip);
        }
        // Runs even when no trip was loaded, so the zoom then covers whatever markers tripOverlay
        // holds.
        this.tripOverlay.zoomToMarkers();

    }
    @Override
    protected void onPause() {
        super.onPause();
        // Location and compass listening stop while the activity is not in the foreground, and
        // onResume turns them back on.
        this.locationOverlay.disableMyLocation();
        this.compassOverlay.disableCompass();
    }

    @Override
    protected void onResume() {
        super.onResume();
        this.locationOverlay.enableMyLocation();
        this.compassOverlay.enableCompass();
    }

    public void onKompletteRouteClick(View view) {
        // Resets the view to fit every marker of the shown trip.
        this.tripOverlay.zoomToMarkers();
    }

    private static String decodeString(int lengthKey, int offset, int startKey) {
        // Length is 25 minus lengthKey; for example, lengthKey 20 gives a 5-character string. The
        // result is interned.
        return decodeString(encodedBytes, 25 - lengthKey, offset, startKey).intern();
    }

    private static String decodeString(byte[] bytes, int length, int offset, int startKey) {
        // The first character is startKey + 36. Each later character is the previous value minus 1
        // minus the next byte, and bytes are read from offset + 5 onward. For example, a value of
        // 100 followed by byte -3 gives 99 + 3 = 102.
        int current = startKey + 36;
        int position = offset + 4;
        byte[] result = new byte[length];
        int last = length - 1;
        int index;
        for (index = 0; index != result.length; index++) {
            int value = current;
            result[index] = (byte) value;
            // The last character needs no further byte
            if (index == last) {
                break;
            }
            position++;
            current = (value-1) + (-bytes[position]);
        }
        // The hibyte constructor turns each byte into a char whose high byte is 0, so every
        // character falls between 0 and 255.
        return new String(result, 0);
    }
}
