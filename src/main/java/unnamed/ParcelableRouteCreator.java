/*
 * Creator used by the Parcelable framework: it rebuilds a ParcelableRoute from a Parcel and
 * allocates arrays of ParcelableRoute.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

final class ParcelableRouteCreator implements Parcelable.Creator {

	@Override public final Object createFromParcel(Parcel source) {
		return new ParcelableRoute(source);
	}

	@Override public final Object[] newArray(int size) {
		return new ParcelableRoute[size];
	}
}
