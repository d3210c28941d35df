package app.wheel;

import android.database.DataSetObserver;

import kankan.wheel.widget.WheelView;

public final class WheelDataObserver extends DataSetObserver {

	private WheelView wheel;
	
	public WheelDataObserver(WheelView view) {
		super();
		wheel = view;
	}
	
/**
 * Both callbacks forward to wheel.invalidateWheel: false on a change, true on invalidation.
 */
@Override
public void onChanged() {
	wheel.invalidateWheel(false);
}

@Override
public void onInvalidated() {
	wheel.invalidateWheel(true);
}
}
