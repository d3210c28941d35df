/*
 * Route overlay whose path paint is a semi-transparent green (alpha 200, RGB 72, 163, 72).
 */
package unnamed;

import org.osmdroid.views.MapView;

public final class GreenPathOverlay extends RouteOverlay {

    public GreenPathOverlay(MapView map, RouteOverlay parent, Category category) {
        super(map, parent, category);
        pathOverlay.getPaint().setARGB(200, 72, 163, 72);
    }
}
