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
 * Both callbacks forward to wheel.鷭: false on a change, true on invalidation.
 */
@Override
public void onChanged() {
	wheel.鷭(false);
}

@Override
public void onInvalidated() {
	wheel.鷭(true);
}
}
