/*
 * Base for card-reading callbacks that drives the user interface around an NFC read in
 * ActKontrollModul. onProgress creates a horizontal progress dialog sized to the block count and
 * vibrates; onUpdate moves the bar; onFinish dismisses it and vibrates again. onProgress must
 * therefore come before onUpdate. onError picks one of three messages by exception type and shows
 * it in a dialog with tappable e-mail addresses, and onStart shows the tag-lost alert.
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

import com.cyviria.my.traq.ActKontrollModul;
import com.cyviria.my.traq.R;

/**
 * An abstract implementation of the {@link ResultCallback} which handles the result accordingly.
 */
public abstract class NfcCardHandler implements ResultCallback {

	private static final byte[] encodedData = { 0x30, 0x11, 0x6D,
		0x4A, 0x2D, 0x1B, (byte)0xF9, 0x14, 0x0F, 0x13, (byte)0xD3, (byte)0xF2, (byte)0xF2, 0x08,
		(byte)0xFF, 0x05, 0x1C, (byte)0xFB, 0x1F, 0x07, 0x0F};
	private static int mask = 0xF6;
	private final ActKontrollModul modul;
	private ProgressDialog progressDialog = null;
	
	/**
	 * Produces 9-c bytes. The first is 0x76-a, and each later one is the previous value plus the
	 * next table byte from position b+4 onward, minus 12. Callers intern the result themselves.
	 */
	private static String decodeString(int a, int b, int c) {
		byte encoded[] = encodedData;
		int length = 9 - c;
		byte charBuffer[] = new byte[length];
		int value = 0x76 - a;
		int index = b + 4;
		int i2 = -1;
		while (true) {
			i2++;
			charBuffer[i2] = (byte) value;
			if (i2 == length - 1)
				break;
			value = encoded[index++] + value - 12;
		}
		return new String(charBuffer, 0);
	}
	
	public NfcCardHandler(ActKontrollModul modul) {
		this.modul = modul;
	}

	@Override
	public void onProgress(Card card, Integer maximumNumberOfBlocks) {
		// Each call creates a fresh dialog held in the field, and onFinish dismisses only the
		// latest one. After it is shown, the device vibrates for 50 ms through the system service
		// cast to Vibrator.
		this.progressDialog = new ProgressDialog(modul);
		progressDialog.setTitle(R.string.bitte_warten_);
		progressDialog.setMessage(modul.getText(R.string.karte_wird_gelesen_));
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setMax(maximumNumberOfBlocks);
		progressDialog.setProgress(0);
		progressDialog.setIndeterminate(false);
		progressDialog.show();
		((Vibrator)modul.getSystemService(decodeString(encodedData[14] + 1, (encodedData[14] + 1) | 0xA, - encodedData[14]).intern())).vibrate(50);
	}

	private static void showMessageDialog(ActKontrollModul modul, String title, String message) {
		// The message goes into a centered TextView so Linkify plus LinkMovementMethod can make
		// e-mail addresses tappable. The positive button's null listener only closes the dialog.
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
						39,
						0x9,
						encodedData[19]
					).intern(),
				null
			)
			.show();
	}
	
	@Override
	public final void onError(Exception ex) {
		String errorMessage;
		// ErrorCodeException is tested first, so it wins even if it is also a RuntimeException.
		// Any other RuntimeException gets the unsupported text, and every remaining exception gets
		// a retry text plus details.
		if(ex instanceof ErrorCodeException) {
			errorMessage = modul.getResources().getString(R.string.diese_kartenart_wird_leider_nicht_unterst_tzt_)
				+ String.format(modul.getResources().getString(R.string.KeineRichtigeKarte), modul.getResources().getString(R.string.app_name));
			modul.getString(R.string.nfc_comm_error);
			showMessageDialog(modul, modul.getString(R.string.nfc_card_error), errorMessage);
		} else if (ex instanceof RuntimeException) {
			errorMessage = modul.getString(R.string.NichtUnterstuetzt);
			modul.getString(R.string.nfc_comm_error);
			showMessageDialog(modul, modul.getString(R.string.nfc_card_error), errorMessage);
		} else {
			errorMessage = modul.getString(R.string.fehler_beim_lesen_der_karte_);
			errorMessage += modul.getString(R.string.bitte_versuchen_sie_es_erneut_);
			// Separators made by decodeString surround the exception class name, followed by the
			// localized message; a null message is appended as the text null.
			errorMessage += decodeString(mask & 0x3B, encodedData[14] + 1, encodedData[14] + 1).intern() +
				ex.getClass().getName() +
				decodeString(0x3C, encodedData[13], encodedData[19]).intern() +
				ex.getLocalizedMessage();
			modul.getString(R.string.nfc_comm_error);
			showMessageDialog(modul, modul.getString(R.string.nfc_card_error), errorMessage);
		}
	}

	@Override
	public final void onStart() {
		new AlertDialog.Builder(modul)
			.setTitle(R.string.nfc_card_error)
			.setMessage(R.string.nfc_card_tag_lost)
			.setPositiveButton(R.string.ok, null)
			.create().show();
	}

	@Override
	public final void onFinish() {
		// stop progress dialog
		if(this.progressDialog != null) {
			this.progressDialog.dismiss();
			this.progressDialog = null;
		}
		// vibrate
		((Vibrator)modul.getSystemService(decodeString(encodedData[14] + 1, (encodedData[14] + 1) | 0xA, - encodedData[14]).intern())).vibrate(50);
	}

	/**
	 * Needs an earlier onProgress, because the field is null without it. setProgress takes
	 * progress[0] as an absolute position.
	 */
	@Override
	public final void onUpdate(Integer... progress) {
		// increment progress
		progressDialog.setProgress(progress[0]);
	}

}
