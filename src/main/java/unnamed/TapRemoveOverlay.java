/*
 * An osmdroid icon overlay for map items that removes the map activity's popup view on every
 * confirmed single tap, then lets the base overlay handle the tap. The first activity argument is
 * kept for fetching the popup, and the last one is passed to the base class as its item gesture
 * listener.
 */
package unnamed;

import android.content.Context;
import android.view.MotionEvent;

import com.cyviria.my.traq.ActCar2GoMap;

import java.util.ArrayList;

import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.ItemizedIconOverlay;
import org.osmdroid.views.overlay.OverlayItem;

public final class TapRemoveOverlay extends ItemizedIconOverlay<OverlayItem>
{
  private ActCar2GoMap mapActivity;

  public TapRemoveOverlay(ActCar2GoMap paramActCar2GoMap, Context paramContext, ArrayList<OverlayItem> paramArrayList, ActCar2GoMap paramActCar2GoMap1)
  {
    super(paramContext, paramArrayList, paramActCar2GoMap1);
    this.mapActivity = paramActCar2GoMap;
  }

  @Override
  public final boolean onSingleTapConfirmed(MotionEvent paramMotionEvent, MapView paramMapView)
  {
    paramMapView.removeView(ActCar2GoMap.getPopupView(this.mapActivity));
    // Returning the base result keeps the base overlay's handling of taps on items.
    return super.onSingleTapConfirmed(paramMotionEvent, paramMapView);
  }
}
