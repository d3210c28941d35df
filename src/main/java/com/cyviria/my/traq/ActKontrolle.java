/*
 * Offers two ways to check a ticket. NFC tags arriving through foreground dispatch are forwarded
 * with all their extras to ActNFCAppVerz, and a barcode scan started under request code 7844 has
 * its byte result passed to ActBarcodeDetails. onCreate sets the hint text and scan button from
 * NFC and camera availability. It also creates the NfcHelper that onResume and onPause rely on, so
 * it must run before them. onResume also shows when the block list was last imported, read from
 * shared preferences.
 */
package com.cyviria.my.traq;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.cyviria.my.traq.actionbar.BottomActionActivity;

import java.text.DateFormat;
import java.util.Date;

import unnamed.NfcHelper;

public class ActKontrolle extends BottomActionActivity {

	/**
	 * Signed deltas that decodeString walks to build the intent action, extra keys and other
	 * non-resource strings of this class.
	 */
	private static final byte[] STRING_DATA = {90, -73, -15, -30, -13, 0, 3, -3, -1, 6, -5, -6, 15, -13, 4, 9, -15, -19, 15, -11,
			3, -19, 19, 16, 2, -13, -17, 13, 13, -14, -2, 9, -8, -13, 10, -14, 3, 6, 5, 54, -64, 8, 3, 53, -51, -2, -17,
			11, -6, 1, 64, -38, 15, 2, -5, -23, 27, -5, -10, 16, -12, -7, 17, -13, 13, 1, 4};
	/**
	 * Masked with 0x1df in onResume: 100 & 0x1df gives 68, the value passed there as
	 * decodeString's first argument.
	 */
	private static int decodeSeed = 100;

	private TextView nfcHintText;
	private Button barcodeButton;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.lay_kontrolle);
		
		// The activity finishes when the starting intent carries this decoded boolean extra set to
		// true.
		if (getIntent().hasExtra(decodeString(49, -STRING_DATA[3], -STRING_DATA[3] + 1)) == true && getIntent().getBooleanExtra(decodeString(49, -STRING_DATA[3], -STRING_DATA[3] + 1), false)) {
			this.finish();
		}
		
		nfcHintText = (TextView) this.findViewById(R.id.lblNFCHinweisText);
		barcodeButton = (Button) this.findViewById(R.id.btnKontrolleBarcode);
		
		nfcManager = new NfcHelper(this);
		//Uberprtfen ob Gerät NFC untersützt und nicht disabled  ist.
		//NFC ist nicht auf jedem Gerät vorhanden
		if(nfcManager.nfcAdapter != null || Camera.getNumberOfCameras() > 0){
			
			// Reached when NFC is enabled, or when it is absent while a camera exists. A device
			// with NFC switched off gets the helper's dialog instead, and the hint keeps its
			// layout text.
			if((nfcManager.nfcAdapter != null && nfcManager.nfcAdapter.isEnabled()) || nfcManager.nfcAdapter == null){
				nfcHintText.setTextSize(17);
				nfcHintText.setText(R.string.NFCHowToHinweis);
				barcodeButton.setClickable(true);
				barcodeButton.setEnabled(true);
			}else {
				nfcManager.showNfcDisabledDialog();
			}
		}else {
			barcodeButton.setClickable(false);
			barcodeButton.setEnabled(false);
			nfcHintText.setTextSize(14);
			nfcHintText.setText(String.format(this.getResources().getString(R.string.noNFCHinweis), this.getResources().getString(R.string.app_name)));
		}
		
		// Checked after the block above, so a device with working NFC but no camera ends with a
		// disabled, relabelled button even though it was enabled above.
		if (Camera.getNumberOfCameras()<=0) {
			barcodeButton.setEnabled(false);
			barcodeButton.setText(R.string.keine_kamera);
		}
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		String action = intent.getAction();
		
		// A null action skips the comparison and goes to the default handling.
		if (action != null && decodeString(33, STRING_DATA[5], STRING_DATA[6]).equals(action)) {
			Intent intentToAppVerz = new Intent(this, ActNFCAppVerz.class);
			intentToAppVerz.putExtras(intent.getExtras());
			this.startActivity(intentToAppVerz);
		}
		else {
			super.onNewIntent(intent);
		}
	}
	
	private NfcHelper nfcManager;
	
	@Override
	protected void onPause() {
		// A null adapter means the device has no NFC, so dispatch is only switched off when
		// onResume could have switched it on.
		if(nfcManager.nfcAdapter != null){
			nfcManager.nfcAdapter.disableForegroundDispatch(nfcManager.activity);
		}
		
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		if(nfcManager.nfcAdapter != null){
			nfcManager.nfcAdapter.enableForegroundDispatch(nfcManager.activity, nfcManager.pendingIntent, nfcManager.intentFilters, nfcManager.techLists);
		}
		
		// Zero, the default, means no import timestamp has been stored, and the version label then
		// keeps its layout visibility.
		long timeStamp = this.getSharedPreferences(this.getString(R.string.sperrlistenmanager_pref_key), Context.MODE_PRIVATE).getLong(this.getString(R.string.lastimporttimestamp_key), 0);
		
		//wenn ein lastImportTimeStamp vorgeschrieben ist
		if (timeStamp > 0){
			final StringBuilder builder = new StringBuilder();
			final TextView validUntilText = (TextView) this.findViewById(R.id.lblSperrlistenversion);
			
			// Joins the label, the localized date, a decoded separator and the short-form time of
			// the same timestamp.
			builder.append(this.getString(R.string.sperrliste_vom_)).append(DateFormat.getDateInstance().format(new Date(timeStamp))).append(decodeString(58, 33, decodeSeed & 0x1df)).append(DateFormat.getTimeInstance(DateFormat.SHORT).format(new Date(timeStamp)));
			validUntilText.setText(builder.toString());
			validUntilText.setVisibility(View.VISIBLE);
		}
	}
	
	public void btnBarcodeScanClick(View view) {
		//navigiert zum Barcode-Scanner
        startActivityForResult((new Intent(this, ActBCScanNEO.class)), 7844);
	}
	
	/**
	 * Only request 7844 is handled; other codes are not passed to the superclass.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 7844) {
			if (resultCode == RESULT_OK) {
				//und dann als Extra weiterreichen
				byte[] scanResult = data.getByteArrayExtra(decodeString(43, -STRING_DATA[55], STRING_DATA[62]));
				Intent contentIntent = new Intent(this, ActBarcodeDetails.class);
				contentIntent.putExtra(decodeString(46, -STRING_DATA[3], STRING_DATA[5]), scanResult);
				startActivity(contentIntent);
			}else if (resultCode == RESULT_CANCELED) {
				nfcHintText.setText(getResources().getString(R.string.scan_nicht_erfolgreich_));
				// data may be null on cancel, hence the check. The no-internet dialog only appears
				// when the decoded extra carries the expected decoded value, and its positive
				// button has no listener, so it only closes the dialog.
				if (data!=null && decodeString(58, 24, 22).equals(data.getStringExtra(decodeString(62, 29, 31)))) {
					AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle(R.string.keine_internetverbindung).setMessage(R.string.firstStartInternet);
					byte okSeed = STRING_DATA[5];
					builder.setPositiveButton(decodeString(okSeed, okSeed | 0x20, 21), null).show();
				}
			}
		}
	}

	// Setzt einen Text aus der verschlüsselten Zeichentabelle zusammen
	private static String decodeString(int start, int length, int first) {
		// Builds a string of 34 - length bytes. The first byte is 100 - first, and each following
		// byte subtracts the next table byte, reading from index 66 - start onward; for start 49
		// the first delta read is STRING_DATA[17]. Each byte becomes a char with high byte 0, and
		// intern returns the pooled instance.
		byte[] data = STRING_DATA;
		int value = 100 - first;
		int index = -1;
		int dataIndex = 65 - start;
		int size;
		byte[] result = new byte[size = 34 - length];
		int last = size - 1;
		while (true) {
			index++;
			dataIndex++;
			result[index] = (byte) value;
			if (index == last) {
				return new String(result, 0).intern();
			}
			value += -data[dataIndex];
		}
	}
}
