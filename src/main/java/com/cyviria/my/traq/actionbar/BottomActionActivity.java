package com.cyviria.my.traq.actionbar;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;

import com.cyviria.my.traq.ActCico;
import com.cyviria.my.traq.ActFahrkarte;
import com.cyviria.my.traq.ActFavoriten;
import com.cyviria.my.traq.ActKontrolle;
import com.cyviria.my.traq.ActLicense;
import com.cyviria.my.traq.ActPreferences;
import com.cyviria.my.traq.ActSearch;
import com.cyviria.my.traq.R;

import unnamed.ActCicoPermissionCallback;
import unnamed.LicenseVerifier;
import unnamed.ModuleAccessCallback;

/**
 * Screen with the bottom bar that reaches the app's top-level screens. The screen's own layout
 * goes above the bar.
 */
public class BottomActionActivity extends ActionBarActivity {

	@Override
	public void setContentView(int layoutResID) {
		// Every screen's layout goes inside bottomActionContent of the shared frame. findViewById
		// only finds that container after the frame layout is set.
		super.setContentView(R.layout.lay_bottom_action);
		getLayoutInflater().inflate(layoutResID, (ViewGroup) findViewById(R.id.bottomActionContent));
	}

	/** Brings the screen of the given class to the front, starting it if it is not running. */
	public void starteAktivitaet(Class<?> activityClass) {
		Intent intent = new Intent(this, activityClass);
		// REORDER_TO_FRONT brings back a screen that is already running instead of stacking a
		// second copy of it.
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		startActivity(intent);
	}

	/**
	 * 43 is the request of the permission that check-in/check-out needs (ActCicoPermissionCallback,
	 * OpenCicoAction): once granted, it opens.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// grantResults can be empty when the request is cancelled, so the length is checked before
		// index 0. Other request codes, and a denial, go to the superclass.
		if (requestCode == 43 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			startActivity(new Intent(this, ActCico.class));
		} else {
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	public void btnBottomSucheClick(View view) {
		starteAktivitaet(ActSearch.class);
	}

	public void btnBottomFavoritenClick(View view) {
		starteAktivitaet(ActFavoriten.class);
	}

	public void btnBottomFahrkartenClick(View view) {
		starteAktivitaet(ActFahrkarte.class);
	}

	public void btnBottomKontrolleClick(View view) {
		starteAktivitaet(ActKontrolle.class);
	}

	/** Check-in/check-out is a licensed module: the licence check decides whether it opens. */
	public void btnBottomCicoClick(View view) {
		// The callback, not this method, decides whether check-in/check-out opens.
		LicenseVerifier.create().check(this, new ActCicoPermissionCallback(this, this), false);
	}

	/** The control module opens only where the licence unlocks it (ModuleAccessCallback). */
	public void btnBottomKontrollmodulClick(View view) {
		LicenseVerifier.create().check(this, new ModuleAccessCallback(this, this), false);
	}

	public void btnBottomLizenzClick(View view) {
		starteAktivitaet(ActLicense.class);
	}

	public void btnBottomEinstellungenClick(View view) {
		starteAktivitaet(ActPreferences.class);
	}
}
