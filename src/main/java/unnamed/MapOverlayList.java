package unnamed;

import java.util.ArrayList;
import java.util.Iterator;

import org.osmdroid.api.IMapController;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.OverlayItem;

/**
 * A list of marker layers that can fit the map view around all their markers.
 */
public final class MapOverlayList extends ArrayList<MapController> implements ItemList {
    MapView mapView;

    public MapOverlayList(final MapView mapView) {
        super();
        this.mapView = mapView;
        }

    @Override
    public final void zoomToMarkers() {
        final IMapController mapController = this.mapView.getController();

        // Before layout the view has zero height, so a span cannot be computed yet.
        if(this.mapView.getHeight() > 0) {
            int minLatitudeE6 = Integer.MAX_VALUE;
            int maxLatitudeE6 = Integer.MIN_VALUE;
            int minLongitudeE6 = Integer.MAX_VALUE;
            int maxLongitudeE6 = Integer.MIN_VALUE;

            for(final MapController layer : this) {
                final Iterator iterator = layer.getMarkers().iterator();

                while(iterator.hasNext()) {
                    final OverlayItem overlayItem = (OverlayItem) iterator.next();
                    final int panLatitudeE6 = overlayItem.getPoint().getLatitudeE6();
                    final int panLongitudeE6 = overlayItem.getPoint().getLongitudeE6();

                    maxLatitudeE6 = Math.max(panLatitudeE6, maxLatitudeE6);
                    minLatitudeE6 = Math.min(panLatitudeE6, minLatitudeE6);
                    maxLongitudeE6 = Math.max(panLongitudeE6, maxLongitudeE6);
                    minLongitudeE6 = Math.min(panLongitudeE6, minLongitudeE6);
                    }
                }

            // With no markers the min and max stay at their sentinels and there is nothing to fit.
            if(minLatitudeE6 > maxLatitudeE6) {
                return;
                }

            // The span is enlarged by 10% so markers at the edge stay visible.
            mapController.zoomToSpan((int) (Math.abs(maxLatitudeE6 - minLatitudeE6) * 1.1), (int) (Math.abs(maxLongitudeE6 - minLongitudeE6) * 1.1));
            // Centers on the midpoint of the bounding box; for latitudes 10000000 and 20000000 the
            // center is 15000000.
            mapController.animateTo(new GeoPoint((maxLatitudeE6 + minLatitudeE6) / 2, (maxLongitudeE6 + minLongitudeE6) / 2));
            return;
            }

        // the view has no size yet; retry once it has been laid out
        this.mapView.getViewTreeObserver().addOnGlobalLayoutListener(new ZoomToOverlaysOnLayout(this, mapController));
        }

    @Override
    public final void clear() {
        for (final Object overlay : this.mapView.getOverlayManager()) {}

        super.clear();
        }

    @Override
    public final void rebuildOverlays() {
        // Each layer rebuilds its path and markers, then the view is invalidated so they are drawn.
        for(final MapController overlay : this)
            overlay.rebuildOverlays();

        this.mapView.invalidate();
        }
}
