package unnamed;

import java.util.List;

/**
 * A list of MapController items that rebuilds their overlays and fits the view around their markers.
 */
public interface ItemList extends List<MapController> {

    public void rebuildOverlays ();

    public void zoomToMarkers ();

}
