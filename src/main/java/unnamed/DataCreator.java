package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcel creator for ExpandableResultAdapter.ResultData; the extra byte argument only selects that
 * constructor.
 */
final class DataCreator implements Parcelable.Creator<ExpandableResultAdapter.ResultData> {
	@Override
	public final ExpandableResultAdapter.ResultData createFromParcel(Parcel parcel) {
		// The byte's value is 0 only to pick the constructor; the parcel is read there.
		return new ExpandableResultAdapter.ResultData(parcel, (byte) 0);
	}

	@Override
	public final ExpandableResultAdapter.ResultData[] newArray(int size) {
		// Elements start as null; the Parcel fills them.
		return new ExpandableResultAdapter.ResultData[size];
	}
}
