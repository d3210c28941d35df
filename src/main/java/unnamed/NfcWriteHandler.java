/*
 * Base for card-writing callbacks that manages a progress dialog, vibration and error dialogs on
 * an ActionBarActivity. showWriteProgress creates and shows the dialog and vibrates for
 * VIB_DURATION_MILLISECONDS; updateWriteProgress changes its message and position; onWriteFinished
 * dismisses it and vibrates again. showWriteProgress must therefore come before any update.
 * onWriteError chooses a message by exception type and shows it in a dialog with tappable e-mail
 * addresses. onWriteBegin is an overridable no-op, and onWriteCard is left to subclasses.
 */
package unnamed;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Vibrator;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.Gravity;
import android.widget.TextView;

import com.cyviria.my.traq.R;
import com.cyviria.my.traq.actionbar.ActionBarActivity;

public abstract class NfcWriteHandler implements NfcWriteCallback {

	private final ActionBarActivity activity;
	/**
	 * Null until showWriteProgress runs, and null again after onWriteFinished.
	 */
	private ProgressDialog progressDialog = null;

	public NfcWriteHandler(ActionBarActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onWriteBegin() {
		
	}
	
	@Override
	public final void showWriteProgress(Integer maximumNumberOfBlocks, String message) {
		// Replaces any earlier dialog reference. The vibration below uses the system service cast
		// to Vibrator, named by a string from decodeString.
		this.progressDialog = new ProgressDialog(activity);
		progressDialog.setTitle(R.string.bitte_warten_);
		progressDialog.setMessage(message);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setMax(maximumNumberOfBlocks);
		progressDialog.setProgress(0);
		progressDialog.setIndeterminate(false);
		progressDialog.show();
		((Vibrator) activity.getSystemService(decodeString(encodedData[30], encodedData[30] | 0x50, encodedData[86])))
			.vibrate(VIB_DURATION_MILLISECONDS);
	}

	/**
	 * A TextView carries the message so Linkify and LinkMovementMethod can make e-mail addresses
	 * tappable. The positive button's null listener only closes the dialog.
	 */
	private static void showMessageDialog(ActionBarActivity modul, String title, String message) {
		final TextView tv = new TextView(modul);
		tv.setTextSize(17);
		tv.setGravity(Gravity.CENTER);
		tv.setPadding(5, 5, 5, 5);
		SpannableString s = new SpannableString(message);
		Linkify.addLinks(s, Linkify.EMAIL_ADDRESSES);
		tv.setText(s);
		tv.setMovementMethod(LinkMovementMethod.getInstance());
		new AlertDialog.Builder(modul)
			.setTitle(title)
			.setView(tv)
			.setPositiveButton(
					decodeString(
						encodedData[86],
						encodedData[68],
						- encodedData[80]
					),
				null
			)
			.show();
	}

	@Override
	public final void onWriteError(Exception ex) {
		String errorMessage;
		// This branch shows the exception's own message after a prefix from decodeString. It is
		// tested before RuntimeException, so it takes precedence.
		if(ex instanceof ErrorCodeException) {
			errorMessage = decodeString(encodedData[35] - 1, encodedData[0], encodedData[22] - 1);
			errorMessage += ex.getMessage();
			showMessageDialog(activity, activity.getString(R.string.nfc_card_error), errorMessage);
		} else if (ex instanceof RuntimeException) {
			errorMessage = activity.getString(R.string.NichtUnterstuetzt);
			activity.getString(R.string.nfc_comm_error);
			showMessageDialog(activity, activity.getString(R.string.nfc_card_error), errorMessage);
		} else {
			errorMessage = activity.getString(R.string.fehler_beim_schreiben_der_karte);
			errorMessage += activity.getString(R.string.bitte_versuchen_sie_es_erneut_);
			// The exception class name and localized message are joined between separators from
			// decodeString; a null message appears as the text null.
			errorMessage += decodeString(encodedData[13], encodedData[86], encodedData[48]) +
				ex.getClass().getName() +
				decodeString(encodedData[86], encodedData[86] | 0x1A, encodedData[22]) +
				ex.getLocalizedMessage();
			activity.getString(R.string.nfc_comm_error);
			showMessageDialog(activity, activity.getString(R.string.nfc_card_error), errorMessage);
		}
	}

	@Override
	public final void showCardLostDialog() {
		new AlertDialog.Builder(activity)
			.setTitle(R.string.nfc_card_error)
			.setMessage(R.string.nfc_card_tag_lost)
			.setPositiveButton(R.string.ok, null)
			.create().show();
	}

	@Override
	public final void onWriteFinished() {
		// stop progress dialog
		if(this.progressDialog != null) {
			this.progressDialog.dismiss();
			this.progressDialog = null;
		}
		// vibrate
		((Vibrator)activity.getSystemService(decodeString(encodedData[30], encodedData[30] | 0x50, encodedData[86])))
			.vibrate(VIB_DURATION_MILLISECONDS);
	}

	@Override
	public final void updateWriteProgress(String message, Integer... progress) {
		// An empty message keeps the current text, so callers can pass an empty string to move
		// only the bar; a null message throws.
		if(!message.isEmpty())
			progressDialog.setMessage(message);
		// increment progress
		progressDialog.setProgress(progress[0]);
	}

	private static final byte[] encodedData = { 0x22,
		(byte)0xCD, (byte)0xC8, 0x7B, 0x15, (byte)0xD8, (byte)0xF7, (byte)0xF7, 0x48, (byte)0xC8,
		(byte)0xEB, (byte)0xF6, (byte)0xF1, 0x08, (byte)0xF7, 0x02, (byte)0xF8, (byte)0xF2,
		0x49, (byte)0xB7, (byte)0xFA, (byte)0xEE, 0x4D, (byte)0xD9, (byte)0xD8, (byte)0xEE, 0x08,
		(byte)0xFD, (byte)0xF6, (byte)0xEF, 0x06, (byte)0xFD, (byte)0xED, 0x02, 0x02, 0x42,
		(byte)0xB2, (byte)0xF1, (byte)0xFA, 0x4F, (byte)0xB6, (byte)0xF7, (byte)0xF6, 0x49,
		(byte)0xD0, (byte)0xE5, (byte)0xEA, (byte)0xF9, 0x0A, (byte)0xF2, 0x03, (byte)0xFC, (byte)0xF8,
		(byte)0xF7, 0x02, (byte)0xEE, 0x4D, (byte)0xBA, (byte)0xE7, 0x0A, (byte)0xFA, (byte)0xFD, (byte)0xEC,
		(byte)0xFD, 0x08, (byte)0xEC, 0x0A, (byte)0xF2, 0x2F, 0x15, 0x11, (byte)0xD7, (byte)0xDA,
		(byte)0xEC, 0x0E, (byte)0xF3, (byte)0xF8, (byte)0xF4, 0x34, 0x15, (byte)0xFF, 0x08, 0x02, (byte)0xEB,
		0x0C, (byte)0xE8, 0x00, (byte)0xF8};

	/**
	 * Produces a+2 bytes. The first is b+0x20, and each later one is the previous value minus the
	 * next table byte from position 0x51-c onward, minus 5. The result is interned.
	 */
	private static String decodeString(int a, int b, int c) {
		byte encoded[] = encodedData;
		byte charBuffer[] = new byte[a + 2];
		int value = b + 0x20;
		int index = 0x50 - c;
		int i2 = 0;
		while (true) {
			charBuffer[i2] = (byte) value;
			if (i2 == a + 1)
				break;
			i2++;
			index++;
			value = - encoded[index] + value - 5;
		}
		return new String(charBuffer, 0).intern();
	}

	/**
	 * Used by both vibrations, when progress starts and when writing finishes.
	 */
	private static final int VIB_DURATION_MILLISECONDS = 50;
}
