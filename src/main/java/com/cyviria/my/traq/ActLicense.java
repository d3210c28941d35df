/*
 * Manages the device license. onCreate wires the views and runs a first LicenseVerifier check that
 * reports through licenseListener, and helper classes read or change the private views, dialog and
 * adapter through the static accessors. A license is registered from a barcode scan (request 6821)
 * or from an NFC tag delivered through foreground dispatch; either way the payload goes through
 * registerTag. registerTag verifies at once if a decoded runtime permission is held. Otherwise it
 * stores the payload in pendingData and requests the permission under code 72, and
 * onRequestPermissionsResult finishes the verification.
 */
package com.cyviria.my.traq;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.nfc.Tag;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.Menu;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import unnamed.LicenseClickListener;
import unnamed.LicenseDialogTask;
import unnamed.LicenseDismissListener2;
import unnamed.LicenseVerifier;
import unnamed.LicenseViewCallback;
import unnamed.NfcHelper;
import unnamed.ServerApi;

public class ActLicense extends Activity{
	
	/**
	 * Signed deltas read by decodeString for the intent action, extra keys and permission name
	 * used below.
	 */
	private static final byte[] STRING_DATA = {100, -113, -70, 71, 12, -11, 13, -4, -7, -6, -55, 63, -9, -4, -54, 54, 18, -5, -3,
			-18, -52, 37, -20, 5, -17, -3, 12, 16, -14, -14, 13, 1, -10, 7, 12, -11, 13, -4, -7, -6, -55, 63, -9, -4,
			-54, 50, 1, 16, -12, 5, -2, -65, 37, -16, -3, 4, 22, -28, 4, 9, -17, 11, 6, -18, 12, -14, -2, 12, -11, 13,
			-4, -7, -6, -55, 65, -12, 12, -6, -5, 9, -1, -11, 5, -2, -65, 35, -14, -5, 2, 26, -16, -9, 6, -2, -10, 25,
			-13, 0, -20, 18, -16};
	
	/**
	 * Backs lvFeatures; it starts empty and other classes reach it through getFeaturesAdapter.
	 */
	private ArrayAdapter<String> featuresAdapter;
	
	private TextView mandantText;
	private TextView deviceText;
	private TextView validUntilText;
	private TextView noLicenseText;
	
	private RelativeLayout licenseFoundLayout;
	
	/**
	 * Holds the open NFC read dialog, or another dialog stored through setDialog. onNewIntent and
	 * onStop dismiss it and reset it to null.
	 */
	private AlertDialog dialog = null;
	
	private NfcHelper nfcHelper = null;
	
	// Zähler der Klicks auf die Lizenzdetails
	private int tapCount = 0;
	
	/**
	 * Holds a payload while the permission request is pending; onRequestPermissionsResult passes
	 * it to verifyResponse once the permission is granted.
	 */
	private byte[] pendingData = null;
	
	/**
	 * One callback shared by the start-up check, the refresh and both verifyResponse calls, built
	 * with this activity in both argument positions.
	 */
	private LicenseViewCallback licenseListener = new LicenseViewCallback(this, this);
	
	/**
	 * These static accessors expose private fields to the helper classes that receive this
	 * activity.
	 */
	public static TextView getValidUntilText(ActLicense license) {
		return license.validUntilText;
	}
	
	public static TextView getNoLicenseText(ActLicense license) {
		return license.noLicenseText;
	}
	
	public static TextView getMandantText(ActLicense license) {
		return license.mandantText;
	}
	
	public static TextView getDeviceText(ActLicense license) {
		return license.deviceText;
	}
	
	public static RelativeLayout getLicenseFoundLayout(ActLicense license) {
		return license.licenseFoundLayout;
	}
	
	public static AlertDialog getDialog(ActLicense license) {
		return license.dialog;
	}
	
	public static void setDialog(ActLicense license, AlertDialog dialog) {
		license.dialog = dialog;
	}
	
	public static ArrayAdapter getFeaturesAdapter(ActLicense license) {
		return license.featuresAdapter;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.lay_license);

		nfcHelper = new NfcHelper(this);

		featuresAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
		
		validUntilText = (TextView) this.findViewById(R.id.lblLicenseValidUntilValue);
		mandantText = (TextView) this.findViewById(R.id.lblLicenseMandantValue);
		noLicenseText = (TextView) this.findViewById(R.id.lblLicenseNoLicenseFound);
		deviceText = (TextView) this.findViewById(R.id.lblLicenseDeviceValue);
		licenseFoundLayout = (RelativeLayout) this.findViewById(R.id.llLicenseFound);
		
		Button btnRegisterBarcode = (Button)findViewById(R.id.btnRegisterBarcode);
		// Guarded against null; without any camera the barcode registration button is disabled.
		if (btnRegisterBarcode!=null && Camera.getNumberOfCameras()<=0) {
			btnRegisterBarcode.setEnabled(false);
		}
		
		final ListView lvFeatures = (ListView) this.findViewById(R.id.lvFeatures);
		lvFeatures.setAdapter(featuresAdapter);
		
		// Passes false here, as the hidden details check does, while btnRefreshClick passes true
		// and only runs its check when online.
		LicenseVerifier.create().check(this, licenseListener, false);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		//Keine AuswahlAction relevanten Knöpfe in activity vorhanden
		return false;
	}

	public void btnRegisterBarcodeClick(View view) {
		// The result comes back in onActivityResult under 6821.
		this.startActivityForResult(new Intent(this, ActBCScanNEO.class), 6821);
	}

	public void btnRegisterNFCClick(View view) {
		// The dialog carries only a cancel button; it closes when onNewIntent receives a tag, or
		// in onStop.
		dialog = new AlertDialog.Builder(this)
		.setTitle(R.string.read_ticket_title)
		.setMessage(R.string.read_nfc_hint)
		.setNegativeButton(android.R.string.cancel, new LicenseDismissListener2(this))
		.create();
		
		dialog.show();
	}

	public void btnDeRegisterClick(View view) {
		new AlertDialog.Builder(this)
		.setTitle(R.string.licenseManagementDialogDeRegisterTitle)
		.setMessage(R.string.licenseManagementDialogDeRegisterText)
		.setPositiveButton(R.string.ja, new LicenseClickListener(this))
		.setNegativeButton(R.string.nein, null)
		.create()
		.show();
	}
	
	public void btnRefreshClick(View view) {
		ServerApi.getInstance(this);
		// Without a connection no check is started and only a toast is shown.
		if (ServerApi.isOnline()) {
			LicenseVerifier.create().check(this, licenseListener, true);
		}
		else {
			Toast.makeText(this, R.string.keine_internetverbindung, Toast.LENGTH_LONG).show();
		}
	}
	
	public void btnLicenseDetailsClick(View view) {
		// Versteckmechanismus: erst nach mehreren Klicks werden die Details geprüft
		tapCount++;
		// tapCount is never reset, so the fifth tap and every tap after it starts a check that
		// reports through LicenseDialogTask.
		if (tapCount>=5) {
			LicenseVerifier.create().check(this, new LicenseDialogTask(this, this), false);
		}
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		String action = intent.getAction();
		// The read dialog is dismissed before the tag is parsed; any other action goes to the
		// superclass.
		if(action != null && decodeString(29, STRING_DATA[97], STRING_DATA[31]).intern().equals(action)){
			if(dialog != null){
				dialog.dismiss();
				dialog = null;
			}
			// The tag parcel is read under a decoded extra key, and its NDEF payload is handed to
			// registerTag.
			Tag tag = intent.getParcelableExtra(decodeString(STRING_DATA[80], STRING_DATA[97], -STRING_DATA[28]).intern());
			registerTag(NfcHelper.getNdefPayload(tag));
			
		}
		else
			super.onNewIntent(intent);
	}

	private void registerTag(byte[] payload) {
		// The same decoded permission name is used for the check, the rationale query and both
		// requests.
		if (ContextCompat.checkSelfPermission(this, decodeString(STRING_DATA[11] - 1, STRING_DATA[97], STRING_DATA[97]).intern()) != PackageManager.PERMISSION_GRANTED){
			this.pendingData = payload;
		  
      // Should we show an explanation?
			if (ActivityCompat.shouldShowRequestPermissionRationale(this, decodeString(STRING_DATA[11] - 1, STRING_DATA[97], STRING_DATA[97]).intern())) {
	    		// Both branches issue the same request with code 72, so the rationale answer does
	    		// not change the flow.
	    		ActivityCompat.requestPermissions(this, new String[] {decodeString(STRING_DATA[11] - 1, STRING_DATA[97], STRING_DATA[97]).intern()}, 72);
			} else {
	    	ActivityCompat.requestPermissions(this, new String[] {decodeString(STRING_DATA[11] - 1, STRING_DATA[97], STRING_DATA[97]).intern()}, 72);
			}
		}else
			LicenseVerifier.create().verifyResponse(payload, this, licenseListener);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			case 6821:{
				if (resultCode == RESULT_OK) {
					// Only a successful scan registers a license; its bytes are read under a
					// decoded extra key, and other result codes are ignored.
					registerTag( data.getByteArrayExtra(decodeString(STRING_DATA[16] + 1, STRING_DATA[31], STRING_DATA[95] - 1).intern()) );
				}
				break;
			}
			default: {
				super.onActivityResult(requestCode, resultCode, data);
				break;
			}
		}
	}
	
	@Override
	protected void onPause() {
		// Dispatch is switched off before super.onPause, while the activity is still in the
		// foreground; the matching enable is in onResume.
		if(nfcHelper.nfcAdapter != null)
			nfcHelper.nfcAdapter.disableForegroundDispatch(nfcHelper.activity);
		
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if(nfcHelper.nfcAdapter != null)
			nfcHelper.nfcAdapter.enableForegroundDispatch(nfcHelper.activity, nfcHelper.pendingIntent, nfcHelper.intentFilters, nfcHelper.techLists);	
	}
	
	@Override 
	protected void onStop(){
		if(dialog!=null){
			dialog.dismiss();
			dialog = null;
		}
		LicenseVerifier.create();
		LicenseVerifier.cancelCheck();
		super.onStop();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    switch (requestCode) {
	    // A denied or empty result leaves pendingData stored but verifies nothing.
	    case 72: {
	    	// If request is cancelled, the result arrays are empty.
	    	if (grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {            
	    		LicenseVerifier.create().verifyResponse(pendingData, this, licenseListener);
	    	}
	    
	    	return;
      
	    } 
    }
	}

	public static LicenseViewCallback getLicenseListener(ActLicense license) {
		return license.licenseListener;
	}

	// Setzt einen Text aus der verschlüsselten Zeichentabelle zusammen
	private static String decodeString(int start, int length, int first) {
		// Builds a string of 35 - first bytes. The first byte is 97 - 14 * length, and each next
		// byte adds the next table byte plus 1, reading from index start + 5 onward. For example,
		// first = 5 gives 30 bytes, and start = 10 reads deltas from STRING_DATA[15]. This decoder
		// does not intern, so each caller interns the result.
		int value = 97 - length * 14;
		int index = -1;
		byte[] data = STRING_DATA;
		int dataIndex = start + 4;
		int size = 35 - first;
		byte[] result = new byte[size];
		int last = size - 1;
		while (true) {
			index++;
			result[index] = (byte) value;
			dataIndex++;
			if (index == last) {
				return new String(result, 0);
			}
			value = data[dataIndex] + value + 1;
		}
	}
}
