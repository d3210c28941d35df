/*
 * Tests of LicenseVerifier: its public check flow when no profile is stored, and its private
 * static rules reached by reflection. Licence data is built as JsonModel objects. keyOf finds each
 * JSON field name by calling a JsonModel getter on an object that records the name it is asked
 * for.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class LicenseVerifierTest {
	/**
	 * One day in milliseconds, for the licence end dates below.
	 */
	private static final long DAY = 24L * 60 * 60 * 1000;

	@Test
	public void withoutStoredProfileEvenAForcedCheckIsRejectedWithoutAskingTheServer() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		final List<String> calls = new ArrayList<String>();
		// The last argument forces the check; the handler only records which callbacks arrive.
		LicenseVerifier.create().check(activity, new LicenseDialogHandler(activity) {
			@Override
			public void onLoading() {
				calls.add("loading");
			}

			@Override
			public void onRejected(LicenseVerifier verifier) {
				calls.add("rejected");
			}

			@Override
			public void onVerified(LicenseVerifier verifier) {
				calls.add("verified");
			}

			@Override
			public void onLicenseError(JsonEntity licence) {
				calls.add("licence");
			}
		}, true);
		// Both rejected and verified are called, in this order, after loading; onLicenseError is
		// not called.
		assertEquals("[loading, rejected, verified]", calls.toString());
		// No progress dialog of a server check, no failure dialog.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void refusesALicenceOfAnotherDeviceAndOneOutsideItsDays() throws Exception {
		Context context = Robolectric.buildActivity(Activity.class).setup().get();
		String thisDevice = (String) rule("getDeviceHash", context);
		String version = (String) rule("getAppVersion", context);
		long now = System.currentTimeMillis();

		// Every occurrence of the hash's first character is replaced by 'a', or by 'b' when it
		// already is 'a', so the hash always differs. The end date, 5 days ahead, lies inside the
		// window, so only the device can be at fault.
		JsonModel otherDevice = licence(thisDevice.replace(thisDevice.charAt(0), thisDevice.charAt(0) == 'a' ? 'b' : 'a'),
				context.getPackageName(), version, now + 5 * DAY);
		assertFalse((Boolean) rule("matchesDevice", otherDevice, context));
		assertFalse((Boolean) rule("isLicenseValid", otherDevice, context));

		// This device's own licence data, refused by its date alone: expired, or not yet within the
		// 15 days before its end.
		JsonModel expired = licence(thisDevice, context.getPackageName(), version, now - DAY);
		assertTrue((Boolean) rule("matchesDevice", expired, context));
		assertFalse((Boolean) rule("isLicenseValid", expired, context));
		// An end 20 days ahead is outside the 15-day window, so this is refused even though device
		// and version match.
		assertFalse((Boolean) rule("isLicenseValid", licence(thisDevice, context.getPackageName(), version, now + 20 * DAY), context));
	}

	// Licence data under the names that JsonModel's own getters ask for.
	private static JsonModel licence(String device, String owner, String version, long timestamp) throws Exception {
		JSONObject json = new JSONObject();
		// The description holds the device hash, the owner the package name, the status the app
		// version and the timestamp the end date.
		json.put(keyOf(JsonModel::getDescription), device);
		json.put(keyOf(JsonModel::getOwner), owner);
		json.put(keyOf(JsonModel::getStatus), version);
		json.put(keyOf(JsonModel::getTimestamp), timestamp);
		return new JsonModel(json);
	}

	private static String keyOf(Function<JsonModel, Object> getter) {
		final String[] asked = new String[1];
		// The overridden getString and getLong record the name and return a value, so the getter
		// finishes; a getter that reads its field some other way leaves the result null.
		getter.apply(new JsonModel(new JSONObject() {
			@Override
			public String getString(String name) {
				asked[0] = name;
				return "";
			}

			@Override
			public long getLong(String name) {
				asked[0] = name;
				return 0L;
			}
		}));
		return asked[0];
	}

	// The verifier's private rule methods.
	private static Object rule(String name, Object... args) throws Exception {
		// Picks the first declared method with this name and argument count; invoke gets a null
		// receiver, so the method must be static.
		for (Method method : LicenseVerifier.class.getDeclaredMethods()) {
			if (method.getName().equals(name) && method.getParameterCount() == args.length) {
				method.setAccessible(true);
				return method.invoke(null, args);
			}
		}
		throw new NoSuchMethodException(name);
	}
}
