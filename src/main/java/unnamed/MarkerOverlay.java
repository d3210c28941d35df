/*
 * Icon overlay for a RouteOverlay's items that, on every confirmed single tap, removes the owner's
 * balloon view from the map and then runs the normal item tap handling.
 */
package unnamed;

import android.content.Context;
import android.view.MotionEvent;

import java.util.ArrayList;

import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.ItemizedIconOverlay;
import org.osmdroid.views.overlay.OverlayItem;

final class MarkerOverlay extends ItemizedIconOverlay<OverlayItem> {

    private RouteOverlay owner;

    MarkerOverlay(RouteOverlay owner, Context pContext, ArrayList pList,
                  RouteOverlay pOnItemGestureListener) {

        super(pContext, pList, pOnItemGestureListener);

        this.owner = owner;
    }

    @Override
    public final boolean onSingleTapConfirmed(MotionEvent e, MapView mapView) {
        // Runs before the base handling, so a balloon still closes when the tap hits no item.
        mapView.removeView(owner.balloon);
        return super.onSingleTapConfirmed(e, mapView);
    }
}
