/*
 * Contract for a map holder that places titled markers, draws routes from raw point lists and
 * manages a chain of route overlays.
 */
package unnamed;

import java.util.ArrayList;
import java.util.LinkedList;

import org.osmdroid.util.GeoPoint;

public interface MapController {

    public GeoPoint getCenter();

    public void addMarker(String title, String desc, GeoPoint gp);

    public void showRoute(LinkedList tmpGeoPoints);

    public void setNext(RouteOverlay overlay);

    public void rebuildOverlays();

    public ArrayList getMarkers();

}
