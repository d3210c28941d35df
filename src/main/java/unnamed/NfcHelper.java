package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.nfc.NdefMessage;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.nfc.tech.MifareClassic;
import android.nfc.tech.Ndef;
import android.provider.Settings;

import com.cyviria.my.traq.R;

/**
 * The NFC foreground dispatch of one activity: its adapter (null on a device without NFC) and the
 * pending intent, filters and tech lists that the activity passes to enableForegroundDispatch.
 */
public final class NfcHelper {
	public final Activity activity;
	public final NfcAdapter nfcAdapter;
	public PendingIntent pendingIntent;
	public IntentFilter[] intentFilters;
	public String[][] techLists;

	public NfcHelper(Activity activity) {
		this.activity = activity;
		this.nfcAdapter = NfcAdapter.getDefaultAdapter(activity);
		// Without an adapter, the pending intent, filters and tech lists stay null, and only
		// nfcAdapter tells the case apart.
		if (nfcAdapter != null) {
			// A tag comes back to the same activity through onNewIntent; the intent stays mutable
			// so the system can add the tag to it.
			pendingIntent = PendingIntent.getActivity(activity, 0,
					new Intent(activity, activity.getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), PendingIntent.FLAG_MUTABLE);
			// Only ACTION_TECH_DISCOVERED is filtered, so the tech lists decide which tags reach
			// the activity.
			intentFilters = new IntentFilter[] {new IntentFilter(NfcAdapter.ACTION_TECH_DISCOVERED)};
			// A tag matches a list when it supports every tech in it. One entry per list admits a
			// tag that has any one of MIFARE Classic, IsoDep or NDEF.
			techLists = new String[][] {new String[] {MifareClassic.class.getName()}, new String[] {IsoDep.class.getName()},
					new String[] {Ndef.class.getName()}};
		}
	}

	/**
	 * Tells the user that NFC is switched off and offers the system's NFC settings.
	 */
	public final void showNfcDisabledDialog() {
		new AlertDialog.Builder(activity)
		.setTitle(R.string.nfc_disabled_title)
		.setMessage(R.string.nfc_disabled_text)
		.setPositiveButton(R.string.nfc_settings, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The settings screen returns no result; a change shows only when the adapter's
				// state is checked again.
				activity.startActivity(new Intent(Settings.ACTION_NFC_SETTINGS));
			}
		})
		.setNegativeButton(android.R.string.cancel, null)
		.create()
		.show();
	}

	/**
	 * The payload of the first record of the tag's NDEF message, or null when the tag holds none.
	 */
	public static byte[] getNdefPayload(Tag tag) {
		Ndef ndef = Ndef.get(tag);
		// Ndef.get gives null for a tag without NDEF. The cached message is the one read at
		// discovery, with no I/O to the tag, and it is null for an empty tag.
		NdefMessage message = ndef == null ? null : ndef.getCachedNdefMessage();
		if (message == null || message.getRecords().length == 0) {
			return null;
		}
		// Only the first record is used; later records are ignored.
		return message.getRecords()[0].getPayload();
	}
}
