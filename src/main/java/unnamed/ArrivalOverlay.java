/*
 * Draws a route overlay as a dashed, mostly opaque blue line by restyling the paint of the path
 * overlay that the superclass sets up.
 */
package unnamed;

import android.graphics.DashPathEffect;
import android.graphics.Paint;

import org.osmdroid.views.MapView;

public final class ArrivalOverlay extends RouteOverlay
{
    public ArrivalOverlay(MapView mapView, RouteOverlay overlay, Category marker)
    {
        super(mapView, overlay, marker);
        Paint paint = this.pathOverlay.getPaint();
        // Dashes are 5 units long with 10-unit gaps, starting at phase 0. The alpha of 200 out of
        // 255 keeps the line slightly see-through.
        paint.setPathEffect(new DashPathEffect(new float[]{5.0F, 10.0F}, 0.0F));
        paint.setARGB(200, 78, 134, 254);
    }
}
