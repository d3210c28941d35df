package unnamed;

import org.osmdroid.views.MapView;

/**
 * Route overlay for a bike leg, drawn in semi-transparent violet, with alpha 200.
 */
public final class BikeOverlay extends RouteOverlay {

	public BikeOverlay(MapView map, RouteOverlay parent, Category category) {
		super(map, parent, category);
		// Set after the superclass constructor, so this colour is the one drawn. An alpha of 200
		// out of 255 lets the map show through the line.
		pathOverlay.getPaint().setARGB(200, 123, 31, 162);
	}
}
