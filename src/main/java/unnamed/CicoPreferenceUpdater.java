package unnamed;

import android.preference.Preference;

import com.cyviria.my.traq.ActPreferences;
import com.cyviria.my.traq.R;

/**
 * The settings' licence callback: the check-in/check-out option (disabled in R.xml.preferences)
 * is enabled only when the licence grants LAUNCH_CICO.
 */
public final class CicoPreferenceUpdater extends LicenseDialogHandler {
	private ActPreferences preferences;

	public CicoPreferenceUpdater(ActPreferences preferences, ActPreferences activity) {
		super(activity);
		this.preferences = preferences;
	}

	@Override
	public final void onLicenseError(JsonEntity licence) {
		// The preference is found by the key's string resource text, so the key in
		// R.xml.preferences and this string must stay the same.
		Preference cico = preferences.getPreferenceScreen().findPreference(preferences.getString(R.string.pref_cico_key));
		// This runs on every licence answer, so the option is switched off again when a later
		// licence lacks the grant.
		cico.setEnabled(licence.hasEntry(ActionType.LAUNCH_CICO));
	}
}
