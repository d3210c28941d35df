package unnamed;

import android.nfc.Tag;

/**
 * A card held to the device, kept by the tag it was discovered with.
 */
public final class Card {

	public final Tag tag;

	public Card(Tag tag) {
		this.tag = tag;
	}
}
