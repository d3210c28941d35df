/*
 * Loads the preferences from XML. Without an NFC adapter, it sets an explanatory summary on one
 * preference; otherwise it runs a license check whose result CicoPreferenceUpdater handles. It
 * then fills a list preference with every TaxiService, sorted by TaxiService.compare, using names
 * as entries and ids as values.
 */
package com.cyviria.my.traq;

import android.nfc.NfcManager;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;

import java.util.ArrayList;
import java.util.Collections;

import unnamed.CicoPreferenceUpdater;
import unnamed.LicenseVerifier;
import unnamed.TaxiService;

public class ActPreferences extends PreferenceActivity {
	private static final byte[] strTable = new byte[] {79, 1, -102, -10, -12, 12, -13, 8, 2, -6, -15, 3, 5, -7, 11, 4, -20, 22, -16, 0,
		-6, 17, 5, -7, -21, 12, -4, 9, 0, -22, 16, 1, -14, 0, -9, -4};

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
		NfcManager manager = (NfcManager)getSystemService(decodeString(strTable[19], strTable[27], strTable[19]).intern());
		if (manager.getDefaultAdapter() == null) {
			getPreferenceScreen().findPreference(decodeString(strTable[1], strTable[14], strTable[8]).intern()).setSummary(R.string.der_cico_taxi_modus_kann_leider_nur_auf_nfc_f_higen_ger_ten_aktiviert_werden_);
		}
		else{
			LicenseVerifier.create().check(this, new CicoPreferenceUpdater(this, this), false);
		}
		ListPreference taxiServices = (ListPreference)findPreference(decodeString(strTable[1], strTable[19], strTable[1]).intern());
		if (taxiServices != null) {
			ArrayList sortedServices = new ArrayList();
			for (int i = 0; i < TaxiService.count(); ++i) {
				sortedServices.add(TaxiService.get(i));
			}
			// Exchange sort: any later service that compares smaller is swapped into the outer
			// position. Example: starting from [A,B,C] with order C<A<B, the first pass gives
			// [C,B,A] and the second gives [C,A,B].
			for (int sortOutter = 0; sortOutter < sortedServices.size(); ++sortOutter) {
				for (int sortInner = sortOutter + 1; sortInner < sortedServices.size(); ++sortInner) {
					if ( TaxiService.compare((TaxiService)sortedServices.get(sortInner), (TaxiService)sortedServices.get(sortOutter)) < 0) {
						Collections.swap(sortedServices, sortOutter, sortInner);
					}
				}
			}
			// The names and values arrays are parallel, so choosing entry i stores the string form
			// of that service's id.
			String[] names = new String[sortedServices.size()];
			String[] values = new String[sortedServices.size()];
			int counter = 0;
			for (TaxiService taxiService : (ArrayList<TaxiService>) sortedServices) {
				names[counter] = TaxiService.getName(taxiService.id);
				values[counter] = String.valueOf(taxiService.id);
				++counter;
			}
			taxiServices.setEntries(names);
			taxiServices.setEntryValues(values);
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Builds a string of lengthKey * 13 + 3 bytes. The first byte is value + 101, and each next
	 * byte adds strTable[index] + 1, with index starting at 34 - offsetKey * 15.
	 */
	private static String decodeString(int lengthKey, int value, int offsetKey){
		byte[] table = strTable;
		int pos = 0;
		byte[] out = new byte[lengthKey * 13 + 3];
		value += 101;
		int index = 33 - offsetKey * 15;
		while(true){
			out[pos] = (byte)value;
			index++;
			pos++;
			if(pos == out.length)
				return new String(out, 0);
			value = (table[index] + value) + 1;
		}
	}
}
