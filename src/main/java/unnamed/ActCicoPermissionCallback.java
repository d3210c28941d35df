/*
 * Decides what happens after a license check for the check-in/check-out screen. If the returned
 * entity carries an UNLOCK entry, onLicenseError makes sure a runtime permission is granted before
 * it starts ActCico. Without that entry it shows a "module not unlocked" toast, and onRejected
 * shows a registration toast. The permission name is rebuilt by decodeString from the static byte
 * table at each use, and every call passes the same arguments. The first constructor activity is
 * stored for permissions, toasts and launching; the second goes to LicenseDialogHandler.
 */
package unnamed;

import android.content.Intent;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.widget.Toast;

import com.cyviria.my.traq.ActCico;
import com.cyviria.my.traq.R;
import com.cyviria.my.traq.actionbar.BottomActionActivity;

public final class ActCicoPermissionCallback extends LicenseDialogHandler {

  /**
   * Step table read by decodeString. Entry 17 also supplies the three arguments at every call
   * site.
   */
  private static final byte[] encodedBytes2 = {83, -52, 29, -28, -12, 11, -13, 4, 7, 6, 55, -65, 12, -12,
                                               6, 5, -9, 1, 11, -5, 2, 65, -18,
                                               -1, 1, -1, -13, 1, -11, 26, -2, -4, 10, -25, 20, -2, 13, 3,
                                               -18, 12, -5, 2};
  /**
   * Activity used for the permission check and request, the toasts, and starting ActCico.
   */
  private BottomActionActivity activity;

  public ActCicoPermissionCallback(BottomActionActivity context, BottomActionActivity context1) {
    super(context1);
    this.activity = context;
  }

  @Override
  public final void onLicenseError(JsonEntity jsonEntity) {
    // Only entities carrying the UNLOCK entry reach the permission and launch path.
    if (jsonEntity.hasEntry(ActionType.UNLOCK)) {
      // checkSelfPermission returns 0 (PERMISSION_GRANTED) when granted, so any other value means
      // the permission is still missing.
      if (ContextCompat.checkSelfPermission(this.activity, decodeString(encodedBytes2[17] - 1, encodedBytes2[17] - 1,
                                                                        encodedBytes2[17] - 1).intern()) != 0) {
        // Both branches send the same request with code 43. The grant result comes back to the
        // activity's onRequestPermissionsResult under that code.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this.activity,
                                                                decodeString(encodedBytes2[17] - 1, encodedBytes2[17] - 1,
                                                                             encodedBytes2[17] - 1)
                                                                    .intern())) {
          ActivityCompat.requestPermissions(this.activity,
                                            new String[] {decodeString(encodedBytes2[17] - 1, encodedBytes2[17] - 1,
                                                                       encodedBytes2[17] - 1)
                                                              .intern()},
                                            43);
        }
        else {
          ActivityCompat.requestPermissions(this.activity,
                                            new String[] {decodeString(encodedBytes2[17] - 1, encodedBytes2[17] - 1,
                                                                       encodedBytes2[17] - 1)
                                                              .intern()},
                                            43);
        }
        // ActCico is never started in the same call that asks for the permission.
        return;
      }
      Intent intent = new Intent(this.activity, ActCico.class);
      this.activity.startActivity(intent);
      return;
    }
    // Reached when the entity has no UNLOCK entry. The 1 is Toast.LENGTH_LONG.
    Toast.makeText(this.activity, R.string.module_not_unlocked, 1).show();
  }

  @Override
  public final void onRejected(LicenseVerifier licenseVerifier) {
    // Shown whenever the license verifier rejects the license.
    Toast.makeText(this.activity, R.string.do_register, 1).show();
  }

  // Decodes an obfuscated string from encodedBytes2.
  private static String decodeString(int lengthKey, int indexKey, int valueKey) {
    // index is incremented before each read, so the first table entry used is 4 - 2*indexKey. The
    // output is 4*lengthKey + 39 bytes long and starts at code 4*valueKey + 97.
    int index = 3 - indexKey * 2;
    int length = lengthKey * 4 + 39;
    int k = -1;
    byte[] bArr1 = encodedBytes2;
    int l = valueKey * 4 + 97;
    byte[] decodedBytes = new byte[length];
    int last = length - 1;
    while (true) {
      k++;
      index++;
      decodedBytes[k] = (byte) l;
      if (k == last) {
        // The hibyte 0 constructor maps each byte to a char from 0 to 255.
        return new String(decodedBytes, 0);
      }
      // Next code = previous code - entry + 1, so a previous code of 100 with an entry of -3 gives
      // 104. The byte cast keeps only the low 8 bits.
      l = -bArr1[index] + l + 1;
    }
  }
}
