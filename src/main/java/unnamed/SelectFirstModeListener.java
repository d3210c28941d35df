/*
 * Dialog click handler that switches the check-in/check-out activity to CHECK_IN mode, marks a
 * scan as pending and starts the transaction.
 */
package unnamed;

import android.content.DialogInterface;

import com.cyviria.my.traq.ActCiCoNFCLoc;
import com.cyviria.my.traq.ActLocalizationBottom;

import java.util.Map;

/**
 * Dialog button that selects the check-in mode and shows the prompt.
 */
public final class SelectFirstModeListener implements DialogInterface.OnClickListener {
	private ActCiCoNFCLoc activity;
	
	public SelectFirstModeListener(ActCiCoNFCLoc activity) {
		this.activity =  activity;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// Mode and scanPending are assigned first, so the activity already holds the new values
		// when startTransaction is called; recordsById is written back as read.
		Map<Long, TripRecord> records = this.activity.recordsById;
		this.activity.mode = ActLocalizationBottom.LocationMode.CHECK_IN;
		this.activity.scanPending = true;
		this.activity.recordsById = records;
		this.activity.startTransaction();
	}
}
