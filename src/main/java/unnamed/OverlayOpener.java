/*
 * When the bottom localization action fires, opens the OverlayNaheHst activity from the held
 * ActCico. It passes the overlay extra when present, plus a boolean flag set to true.
 */
package unnamed;

import android.content.Intent;

import com.cyviria.my.traq.ActCico;
import com.cyviria.my.traq.ActLocalizationBottom;
import com.cyviria.my.traq.OverlayNaheHst;

public final class OverlayOpener implements ActLocalizationBottom.Listener {
	private ActCico cico;
	
	public OverlayOpener(ActCico cico)
	{
		this.cico = cico;
	}
	public OverlayOpener()
	{
	}
	@Override
	public final void onAction() {
		ActCico.decodeString(ActCico.keySeed & 355, -ActCico.encodedBytes[8], -ActCico.encodedBytes[16]);
		ActCico.decodeString(ActCico.encodedBytes[3] + 1, -ActCico.encodedBytes[52], ActCico.encodedBytes[28]);
		
		Intent intent = new Intent(cico, OverlayNaheHst.class);
		
		// Skipped when null so that no empty extra is added.
		if (cico.overlayExtra != null)
			intent.putExtra(ActCico.decodeString(44, -ActCico.encodedBytes[8], -ActCico.encodedBytes[8] | 40), cico.overlayExtra);
			
		intent.putExtra(ActCico.decodeString(ActCico.encodedBytes[51], -ActCico.encodedBytes[44], -ActCico.encodedBytes[44] | 52), true);
		
		// Request code 2481 is what ActCico receives back in its activity-result callback for this
		// launch.
		cico.startActivityForResult(intent, 2481);
	}
}
