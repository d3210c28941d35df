/*
 * Draws one route on an osmdroid map as a black path plus stop markers, and opens a balloon with
 * stop details when a marker is tapped. Callers add stops with addMarker, may replace the path
 * with showRoute, and then call rebuildOverlays to copy the points and items into the path and
 * marker overlays. Both addMarker and showRoute write the points list. Overlays can be chained:
 * the constructor makes a new overlay the previous one's next, and rebuildOverlays then drops this
 * route's last marker when it sits on the next route's first stop.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.location.Location;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyviria.my.traq.R;
import com.cyviria.mytraq.map.BalloonLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.osmdroid.api.IGeoPoint;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.ItemizedIconOverlay;
import org.osmdroid.views.overlay.OverlayItem;
import org.osmdroid.views.overlay.PathOverlay;

public class RouteOverlay implements MapController, ItemizedIconOverlay.OnItemGestureListener {
	private static final byte[] decodeBytes = { 73, 125, 57, 93, 12, -23,
			11, -5, 2, 22, -9, -4, 9, -5, 12, -18, 16, -12 };

	/**
	 * Stops in insertion order; the first and last give getCenter and getLastPoint.
	 */
	private ArrayList items = new ArrayList();
	/**
	 * Path vertices: addMarker appends stop positions, and showRoute replaces them with a full
	 * route.
	 */
	private ArrayList points = new ArrayList();
	private RouteOverlay previous = null;
	/**
	 * Set by the following overlay's constructor; rebuildOverlays compares that overlay's first
	 * stop with this one's last.
	 */
	private RouteOverlay next = null;
	private MapView mapView;
	Context context;
	private Category config;
	protected final PathOverlay pathOverlay;
	private MarkerOverlay stopOverlay;
	/**
	 * One popup per overlay, inflated once in the constructor and re-added to the map at each
	 * tapped stop.
	 */
	BalloonLayout balloon;
	private TextView stopLabel;
	private TextView timeLabel;
	private TextView navigateLabel;
	private ImageView navigateImage;

	@Override
	public boolean onItemLongPress(int index, Object item) {
		// Long presses are not handled; returning false leaves them to other listeners.
		return false;
	}

	@Override
	public boolean onItemSingleTapUp(int index, Object item) {
		OverlayItem overlayItem = (OverlayItem) item;
		// Removed first because a view can have only one parent; re-adding it with new layout
		// params moves it to the tapped stop.
		this.mapView.removeView(this.balloon);
		this.balloon.setVisibility(View.VISIBLE);
		this.stopLabel.setText(overlayItem.getTitle());
		this.timeLabel.setText(overlayItem.getSnippet());
		this.navigateLabel.setVisibility(View.VISIBLE);
		this.navigateImage.setVisibility(View.VISIBLE);
		GeoPoint point = (GeoPoint) overlayItem.getPoint();
		// One listener carrying the tapped point serves both the label and the image.
		OpenMapClickListener clickListener = new OpenMapClickListener(
				this, point);
		this.navigateLabel.setOnClickListener(clickListener);
		this.navigateImage.setOnClickListener(clickListener);
		this.balloon.measure(this.mapView.getWidth(), this.mapView.getHeight());
		MapView.LayoutParams balloonParams = new MapView.LayoutParams(
				this.balloon.getMeasuredWidth(),
				this.balloon.getMeasuredHeight(), overlayItem.getPoint(), MapView.LayoutParams.BOTTOM_CENTER, 0, 0);
		this.mapView.addView(this.balloon, balloonParams);
		this.mapView.getController().animateTo(overlayItem.getPoint());
		// Returning true marks the tap as handled.
		return true;
	}

	public RouteOverlay(MapView view, RouteOverlay previousOverlay, Category category) {
		super();
		if (previousOverlay != null) {
			this.previous = previousOverlay;
			// rebuildOverlays relies on the previous overlay's link to this one to drop the shared
			// last stop.
			previousOverlay.setNext(this);
		}

		this.mapView = view;
		this.context = view.getContext();
		this.config = category;
		// Black line, 8 pixels wide, with round joins and caps.
		this.pathOverlay = new PathOverlay(Color.BLACK, view.getContext());
		Paint paint = this.pathOverlay.getPaint();
		paint.setStrokeWidth(8.0F);
		paint.setDither(true);
		paint.setAntiAlias(true);
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setStyle(Paint.Style.STROKE);
		// The marker overlay starts empty with this object as its gesture listener, and gets items
		// only in rebuildOverlays.
		this.stopOverlay = new MarkerOverlay(this, view.getContext(),
				new ArrayList(), this);
		// The path is added before the markers so the markers are drawn on top of the line.
		view.getOverlays().add(this.pathOverlay);
		view.getOverlays().add(this.stopOverlay);
		// Fetches a system service by the decoded name and casts it to LayoutInflater to inflate
		// the balloon.
		this.balloon = (BalloonLayout) ((LayoutInflater) this.context
				.getSystemService(decodeString().intern())).inflate(
				R.layout.balloon, null);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
		layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		this.balloon.setLayoutParams(layoutParams);
		this.stopLabel = (TextView) this.balloon
				.findViewById(R.id.lblHaltestelle);
		this.timeLabel = (TextView) this.balloon.findViewById(R.id.lblZeit);
		this.navigateLabel = (TextView) this.balloon
				.findViewById(R.id.lblNavigate);
		this.navigateImage = (ImageView) this.balloon
				.findViewById(R.id.imgNavigate);
	}

	@Override
	public final GeoPoint getCenter() {
		// Returns the first stop, not a geometric centre, or null when there are no stops.
		return !this.items.isEmpty() ? (GeoPoint) ((OverlayItem) this.items
				.get(0)).getPoint() : null;
	}

	private GeoPoint getLastPoint() {
		return !this.items.isEmpty() ? (GeoPoint) ((OverlayItem) this.items
				.get(this.items.size() - 1)).getPoint() : null;
	}

	@Override
	public final void addMarker(String title, String description, GeoPoint point) {
		// Each stop also becomes a path vertex, so without showRoute the line joins the stops in
		// order.
		this.points.add(point);
		OverlayItem overlayItem;
		(overlayItem = new OverlayItem(title, description, point))
				.setMarker(this.context.getResources().getDrawable(
						R.drawable.haltestelle));
		this.items.add(overlayItem);
	}

	@Override
	public final void setNext(RouteOverlay overlay) {
		this.next = overlay;
	}

	@Override
	public final void rebuildOverlays() {
		// Each call replaces the previous path and markers, so it can be repeated after further
		// changes.
		this.pathOverlay.clearPath();
		Iterator pointIterator = this.points.iterator();

		while (pointIterator.hasNext()) {
			IGeoPoint point = (IGeoPoint) pointIterator.next();
			this.pathOverlay.addPoint(point);
		}

		this.stopOverlay.removeAllItems();
		this.stopOverlay.addItems(this.items);
		int size;
		// With at least two stops, the first marker gets the category icon. The last one is either
		// removed, when it is shared with the next route, or gets the icon too. A single stop
		// keeps the plain stop drawable.
		if ((size = this.stopOverlay.size()) > 1) {
			((OverlayItem) this.stopOverlay.getItem(0)).setMarker(this.context
					.getResources().getDrawable(this.config.iconResId));
			// the last stop is shared with the following route, which draws it
			if (this.next != null
					&& this.getLastPoint().equals(this.next.getCenter())) {
				// Removes the marker from the overlay only; items still holds it.
				this.stopOverlay.removeItem(this.stopOverlay.size() - 1);
			} else {
				((OverlayItem) this.stopOverlay.getItem(size - 1))
						.setMarker(this.context.getResources().getDrawable(
								this.config.iconResId));
			}
		}

	}

	@Override
	public final ArrayList getMarkers() {
		return this.items;
	}

	@Override
	public final void showRoute(LinkedList route) {
		// An empty route leaves the path empty and skips both extensions.
		this.points.clear();
		this.points.addAll(route);
		OverlayItem nearestItem;
		if (route.size() > 0) {
			GeoPoint endPoint;
			// extend the path back to the first stop
			if (!(endPoint = (GeoPoint) this.points.get(0)).equals(this.getCenter())) {
				if ((nearestItem = this.findNearestItem(endPoint)) != null) {
					List leadingItems = new ArrayList(
							this.items.subList(0, this.items.indexOf(nearestItem) + 1));
					Collections.reverse(leadingItems);
					Iterator leadingIterator = leadingItems.iterator();

					while (leadingIterator.hasNext()) {
						OverlayItem leadingItem = (OverlayItem) leadingIterator.next();
						this.points.add(0, (GeoPoint) leadingItem.getPoint());
					}
				}
			}

			// extend the path forward to the last stop
			if (!(endPoint = (GeoPoint) this.points.get(this.points.size() - 1))
					.equals(this.getLastPoint())) {
				// Mirror case: if the route ends at Y nearest B, then B, C and D are appended
				// after Y.
				if ((nearestItem = this.findNearestItem(endPoint)) != null) {
					List trailingItems = this.items
							.subList(this.items.indexOf(nearestItem), this.items.size());
					Iterator trailingIterator = trailingItems.iterator();

					while (trailingIterator.hasNext()) {
						OverlayItem trailingItem = (OverlayItem) trailingIterator.next();
						this.points.add((GeoPoint) trailingItem.getPoint());
					}
				}
			}

		}
	}

	/**
	 * Linear scan using Location.distanceBetween in metres. The strict comparison keeps the
	 * earliest stop on ties, and the result is null when there are no stops.
	 */
	private OverlayItem findNearestItem(GeoPoint headerPoint) {
		OverlayItem nearestItem = null;
		float[] results = new float[] { 0.0F };
		float minDistance = Float.MAX_VALUE;
		Iterator itemsIT = this.items.iterator();

		while (itemsIT.hasNext()) {
			OverlayItem candidate = (OverlayItem) itemsIT.next();
			Location
					.distanceBetween(headerPoint.getLatitude(), headerPoint
							.getLongitude(), candidate.getPoint()
							.getLatitude(), candidate.getPoint().getLongitude(),
							results);
			if (results[0] < minDistance) {
				nearestItem = candidate;
				minDistance = results[0];
			}
		}

		return nearestItem;
	}

	/**
	 * Builds 15 bytes: it starts at 108, and each later byte is the previous one + 1 minus
	 * decodeBytes at indices 4 through 17. The caller interns the result.
	 */
	private static String decodeString() {
		int index = 0;
		int length = index + 15;
		int current = 108;
		byte[] key = decodeBytes;
		int keyIndex = 0 + 4;
		byte[] decoded = new byte[length];

		while (true) {
			decoded[index++] = (byte) current;
			if (index == length) {
				return new String(decoded, 0);
			}

			byte k = key[keyIndex];
			++keyIndex;
			current = -k + current + 1;
		}
	}
}
