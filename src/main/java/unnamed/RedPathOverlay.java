/*
 * Route overlay whose path paint is a semi-transparent muted red (alpha 200, RGB 126, 83, 83).
 */
package unnamed;

import org.osmdroid.views.MapView;

public final class RedPathOverlay extends RouteOverlay {

    public RedPathOverlay(MapView map, RouteOverlay parent, Category category) {
        super(map, parent, category);

        pathOverlay.getPaint().setARGB(200, 126, 83, 83);
    }
}
