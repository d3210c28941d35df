/*
 * Time-picker adapter that lists the hours from minValue to maxValue as strings, which gives 24
 * items with the defaults.
 */
package unnamed;

import com.cyviria.my.traq.OverlayZeitAuswahl;

public final class HourAdapter extends OverlayTimeAdapter {
	
	private int minValue = 0;
	private int maxValue = 23;
	private String label = null;
	
	public HourAdapter(OverlayZeitAuswahl parent) {
		super(parent);
	}
	
	/**
	 * A position outside 0..count-1 returns null. Position 5 gives "5", because minValue is 0.
	 */
	@Override public final String getItem(int position) {
		if (position >= 0 && position < maxValue - minValue + 1) {
			return Integer.toString(minValue + position);
		}
		return null;
	}
	
	@Override public final int getCount() {
		return maxValue - minValue + 1;
	}
}
