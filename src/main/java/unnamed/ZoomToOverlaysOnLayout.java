/*
 * Runs after the map's layout pass. It computes the bounding box of every marker in all groups of
 * MapOverlayList, zooms to that span with a 10% margin and animates to its centre, then
 * unregisters itself so it runs only once.
 */
package unnamed;

import android.view.ViewTreeObserver;

import org.osmdroid.api.IMapController;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.overlay.OverlayItem;

final class ZoomToOverlaysOnLayout implements ViewTreeObserver.OnGlobalLayoutListener {
	
	private MapOverlayList overlayMap;
	private final IMapController controller;
	
	ZoomToOverlaysOnLayout(MapOverlayList overlayMap, IMapController controller) {
		this.overlayMap = overlayMap;
		this.controller = controller;
	}
	
	@Override public final void onGlobalLayout() {
		// Each bound starts at the opposite extreme, so the first marker sets all four.
		int topLatitude = Integer.MIN_VALUE, bottomLatitude = Integer.MAX_VALUE, rightLongitude = Integer.MIN_VALUE, leftLongitude = Integer.MAX_VALUE;			
		// Zoom is set to level 5 first, so with no markers the map stays at that level.
		this.controller.setZoom(5);
		OverlayItem item;
		int latitude, longitude;
		for (MapController group : this.overlayMap) {
			for (Object obj : group.getMarkers()) {
				item = (OverlayItem) obj;
				latitude = item.getPoint().getLatitudeE6();
				longitude = item.getPoint().getLongitudeE6();
				topLatitude = Math.max(latitude, topLatitude);
				bottomLatitude = Math.min(latitude, bottomLatitude);
				rightLongitude = Math.max(longitude, rightLongitude);
				leftLongitude = Math.min(longitude, leftLongitude); 
			}			
		}
		// True only when at least one marker was seen; with none, top is still MIN_VALUE and
		// bottom is still MAX_VALUE.
		if (topLatitude >= bottomLatitude) {
			// Spans are in microdegrees and widened by 10%: a span of 2,000,000 becomes 2,200,000.
			this.controller.zoomToSpan((int)(Math.abs(topLatitude - bottomLatitude) * 1.1), (int)(Math.abs(rightLongitude - leftLongitude) * 1.1));
			// Centre is the midpoint of the box; latitudes 48,000,000 and 50,000,000 give
			// 49,000,000.
			this.controller.animateTo(new GeoPoint((topLatitude + bottomLatitude)/2, (rightLongitude + leftLongitude)/2));		
		}
		// Removing the listener stops the zoom from repeating on each later layout pass.
		this.overlayMap.mapView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
	}
}
