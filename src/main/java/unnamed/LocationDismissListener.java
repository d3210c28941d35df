/*
 * Dialog dismiss listener that, however the dialog closes, calls ActCiCoNFCLoc.clearScanPending on
 * the activity given at construction.
 */
package unnamed;

import android.content.DialogInterface;

import com.cyviria.my.traq.ActCiCoNFCLoc;

public final class LocationDismissListener implements DialogInterface.OnDismissListener {

  private ActCiCoNFCLoc location;

  public LocationDismissListener(ActCiCoNFCLoc act)
  {
    location = act;
  }

  public void onDismiss(DialogInterface dialoginterface)
  {
    ActCiCoNFCLoc.clearScanPending(location);
  }
}
