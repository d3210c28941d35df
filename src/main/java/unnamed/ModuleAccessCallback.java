/*
 * License-dialog callback that reacts to a failed check. The constructor hands the second activity
 * to LicenseDialogHandler and keeps the first for intents and toasts. A license error opens
 * ActKontrollModul when the error entity has a MODULE_UNLOCK entry, and otherwise shows a long
 * toast. A rejection shows the do_register toast.
 */
package unnamed;

import android.content.Intent;
import android.widget.Toast;

import com.cyviria.my.traq.ActKontrollModul;
import com.cyviria.my.traq.R;
import com.cyviria.my.traq.actionbar.BottomActionActivity;

public final class ModuleAccessCallback extends LicenseDialogHandler {
	private BottomActionActivity activity;
	
	public ModuleAccessCallback(BottomActionActivity parentActivity, BottomActionActivity activity){
		super(activity);
		
		this.activity = parentActivity;
	}
	
	@Override
	public final void onLicenseError(JsonEntity errorObj) {
		if(errorObj.hasEntry(ActionType.MODULE_UNLOCK))
		{
			Intent mainActivity = new Intent(this.activity, ActKontrollModul.class);
			this.activity.startActivity(mainActivity);
		}
		else
		{
			Toast.makeText(this.activity, R.string.module_not_unlocked, Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public final void onRejected(LicenseVerifier checker) {
		Toast.makeText(this.activity, R.string.do_register, Toast.LENGTH_LONG).show();
	}
}
