package unnamed;

import java.util.List;

/**
 * A list of MapController items with two extra overlay and centring operations.
 */
public interface ItemList extends List<MapController> {

    public void clearOverlays ();

    public void getCenter ();

}
