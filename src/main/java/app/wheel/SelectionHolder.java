package app.wheel;

import com.cyviria.my.traq.OverlayZeitAuswahl;
import com.cyviria.my.traq.R;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;

/**
 * Holds one selection in a public field that callers may reassign; as the wheels' changed listener
 * it shows the selected time in the selection's title.
 */
public final class SelectionHolder implements OnWheelChangedListener {
	public OverlayZeitAuswahl selection;

	public SelectionHolder(OverlayZeitAuswahl overlayZeitAuswahl) {
		selection = overlayZeitAuswahl;
	}

	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
		selection.setTitle(OverlayZeitAuswahl.dateFormat.format(selection.getSelectedDate()) + selection.getString(R.string.OClock));
	}
}
