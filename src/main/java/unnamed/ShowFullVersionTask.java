/*
 * License handler for a feature limited to the full version. On a license error it starts a
 * LookupTaskHandle on the owner's activity, passing one string: a decoded prefix followed by the
 * failure's status code. On rejection it shows a long toast saying the feature needs the full
 * version, then defers to the base handler's onRejected.
 */
package unnamed;

import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import com.cyviria.my.traq.R;

public final class ShowFullVersionTask extends LicenseDialogHandler {
	
	private static final byte[] encodedTable = {53, -17, -46, 47, 5, -21, 40, -12, 6, 8, 20, 6, -77, 73, 4, 17, 6, -1, 5, -61, 35, -5, 19, 6, 0, 3, 16, 7, -9, 15, -27, 26, 19, -7, 12, 4, 19, 18, 6, 2, -48, -5, 6, 67, 3, 23, -15, 15, 18, -70, 64, 7, 4, 7, 15, -61, 60, 7, -37, -2, 5, 5, 14, -2, 5, 64, 11, 12, -1, 8, 7, 2, -5, -44, 73, -7, 20, 7, -63, 73, -7, 20, 7, -65, 76, -8, 19, 10, -7, 0, 8, -48, 62, 4, 21, -27, 35, -5, 19, 6, 0, 3, 16, 7, -9, -32, 54, 9, -5, 8, 1, -33};
	private static int seed = 58;
	private LookupTask owner;

	public ShowFullVersionTask(LookupTask owner, FragmentActivity activity) {
		super(activity);	
		this.owner = owner;
	}
	
	@Override public final void onLicenseError(JsonEntity fail) {
		(new String(decodeString(encodedTable[29], encodedTable[14], ShowFullVersionTask.seed))).intern();
		(new String(decodeString(encodedTable[17], encodedTable[24], encodedTable[24] | 59))).intern();
		// owner.new creates a LookupTaskHandle inner instance bound to this owner. The one-element
		// array is the task's only input.
		this.owner.new LookupTaskHandle(this.owner.activity).execute(new String[]{(new StringBuilder((new String( decodeString(-encodedTable[105], encodedTable[110], encodedTable[24]))).intern())).append(fail.getStatusCode()).toString()});
	}
	
	@Override public final void onRejected(LicenseVerifier verify) {
		// The literal 1 is Toast.LENGTH_LONG. The toast uses the owner's activity as its context.
		Toast.makeText(this.owner.activity, R.string.available_only_in_full_version_of_mytraq_, 1).show();
		super.onRejected(verify);
	}
	
	/**
	 * Produces 76 - size bytes, starting at 111 - 7*xored. Each later byte adds the next table
	 * entry minus 6, reading from index m + 5 onward.
	 */
	private static String decodeString(int m, int xored, int size) {
		byte[] result = new byte[76 - size];
		int old = 111 - 7 * xored;
		int t = 4 + m;
		for (int i = 0; i < result.length; i++) {
			result[i] = (byte) old;
			// the table is only read between two characters
			if (i + 1 < result.length)
				old += encodedTable[++t] - 6;
		}
		return new String(result, 0);
	}
}
