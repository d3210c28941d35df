/*
 * One Robolectric test of the dialogs that NfcWriteHandler.onWriteError shows in an
 * ActionBarActivity. onWriteCard is left empty because no write takes place. Each dialog is read
 * back through ShadowAlertDialog.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.TextView;

import com.cyviria.my.traq.R;
import com.cyviria.my.traq.actionbar.ActionBarActivity;

import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class NfcWriteHandlerTest {

	@Test
	public void aFailedWriteNamesTheFaultAndAsksToTryAgain() {
		ActionBarActivity activity = Robolectric.setupActivity(ActionBarActivity.class);
		// The handler is abstract in onWriteCard, so an empty anonymous subclass is enough here.
		NfcWriteHandler handler = new NfcWriteHandler(activity) {
			@Override
			public void onWriteCard(Card card) {
			}
		};

		// An IOException gives the card error title and a message made of the error text, the
		// retry text, then the exception's class name and its message.
		handler.onWriteError(new IOException("Tag was lost."));
		// The latest dialog is the one this call just showed.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.nfc_card_error), shadowOf(dialog).getTitle().toString());
		String message = ((TextView) shadowOf(dialog).getView()).getText().toString();
		assertTrue(message.startsWith(activity.getString(R.string.fehler_beim_schreiben_der_karte)
				+ activity.getString(R.string.bitte_versuchen_sie_es_erneut_)));
		assertTrue(message.contains(IOException.class.getName()));
		assertTrue(message.endsWith("Tag was lost."));

		// An IllegalStateException instead gives only the not-supported text.
		handler.onWriteError(new IllegalStateException("no card"));
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.NichtUnterstuetzt), ((TextView) shadowOf(dialog).getView()).getText().toString());
	}
}
