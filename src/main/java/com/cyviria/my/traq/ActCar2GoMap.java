package com.cyviria.my.traq;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import org.osmdroid.util.BoundingBoxE6;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.ItemizedIconOverlay;
import org.osmdroid.views.overlay.OverlayItem;

import unnamed.ApiResponse;
import unnamed.ItemListResponse;
import unnamed.NavigateToPointListener;
import unnamed.TapRemoveOverlay;

/**
 * Map of the car-sharing vehicles that the connection list got from ServerApi.loadSession(): one
 * marker per vehicle; a tapped marker opens a popup with the vehicle's address and fuel and a
 * button that starts navigation to it.
 */
public class ActCar2GoMap extends Activity implements ItemizedIconOverlay.OnItemGestureListener<OverlayItem> {

	/** Extra with the JSON of the vehicles' ItemListResponse. */
	public static final String KEY_VEHICLES = "param_Car2GoVehicles";
	private static final int ZOOM = 15;

	private MapView mapView;
	private View popupView;
	private TextView addressText;
	private TextView fuelText;
	private View navigateButton;

	public static View getPopupView(ActCar2GoMap activity) {
		return activity.popupView;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lay_car2go_map);
		mapView = (MapView) findViewById(R.id.map);
		mapView.setMultiTouchControls(true);
		// Inflated without a parent: it is attached to the map only while a vehicle is tapped,
		// with layout params that place it at that vehicle.
		popupView = getLayoutInflater().inflate(R.layout.popup_car2go, null);
		addressText = (TextView) popupView.findViewById(R.id.tvC2gAdresse);
		fuelText = (TextView) popupView.findViewById(R.id.tvC2gTank);
		navigateButton = popupView.findViewById(R.id.btnC2gNavigieren);

		ArrayList<OverlayItem> items = new ArrayList<OverlayItem>();
		ArrayList<GeoPoint> points = new ArrayList<GeoPoint>();
		try {
			for (Object vehicle : new ItemListResponse(new JSONObject(getIntent().getStringExtra(KEY_VEHICLES))).getItems()) {
				ApiResponse car = (ApiResponse) vehicle;
				// the coordinates are longitude, latitude, altitude
				ArrayList coordinates = car.getValues();
				// The values must be boxed Doubles; a number of any other type fails the cast.
				GeoPoint point = new GeoPoint((Double) coordinates.get(1), (Double) coordinates.get(0));
				points.add(point);
				items.add(new OverlayItem(car.getText(), getString(R.string.c2g_tank, car.getNumber()), point));
			}
		} catch (JSONException e) {
			// A malformed extra cannot be recovered from here and ends the screen.
			throw new RuntimeException(e);
		}
		mapView.getOverlays().add(new TapRemoveOverlay(this, this, items, this));
		mapView.getController().setZoom(ZOOM);
		// With no vehicles the map keeps its default centre at zoom 15.
		if (!points.isEmpty()) {
			// The centre of the vehicles' bounding box, not their mean: vehicles at latitudes
			// 48.0, 48.0 and 48.4 centre at 48.2.
			final GeoPoint center = BoundingBoxE6.fromGeoPoints(points).getCenter();
			// The map centres by its size, which the first layout gives it.
			mapView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					// Removed at once so only the first layout centres the map; later layouts,
					// such as adding the popup, leave it where the user panned.
					mapView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
					mapView.getController().setCenter(center);
				}
			});
		}
	}

	@Override
	public boolean onItemSingleTapUp(int index, OverlayItem item) {
		// TapRemoveOverlay has taken the popup off the map already
		addressText.setText(item.getTitle());
		fuelText.setText(item.getSnippet());
		navigateButton.setOnClickListener(new NavigateToPointListener(this, (GeoPoint) item.getPoint()));
		// addView fails while the popup still has a parent, so this relies on that removal.
		mapView.addView(popupView, new MapView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, item.getPoint(), MapView.LayoutParams.BOTTOM_CENTER, 0, 0));
		mapView.getController().animateTo(item.getPoint());
		// The tap is consumed.
		return true;
	}

	@Override
	public boolean onItemLongPress(int index, OverlayItem item) {
		return false;
	}
}
