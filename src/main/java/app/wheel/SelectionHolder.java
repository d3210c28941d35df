package app.wheel;

import com.cyviria.my.traq.OverlayZeitAuswahl;

/**
 * Holds one selection in a public field that callers may reassign.
 */
public final class SelectionHolder {
	public OverlayZeitAuswahl selection;

	public SelectionHolder(OverlayZeitAuswahl overlayZeitAuswahl) {
		selection = overlayZeitAuswahl;
	}
}
