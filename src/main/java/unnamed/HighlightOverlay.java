/*
 * Route overlay that reuses RouteOverlay's setup and only recolours its path paint to ARGB 200,
 * 184, 107, 14.
 */
package unnamed;

import org.osmdroid.views.MapView;

public final class HighlightOverlay extends RouteOverlay {
	public HighlightOverlay(MapView mapView, RouteOverlay routeOverlay, Category category) {
		super(mapView, routeOverlay, category);
		this.pathOverlay.getPaint().setARGB(200, 184, 107, 14);
	}
}
