/*
 * Parcelable route made of two StationLocation endpoints, a count, an index and a label. The
 * Parcel constructor must read the fields in exactly the order writeToParcel writes them: start,
 * end, count, index, label.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

public class ParcelableRoute implements Parcelable {
	public static final Parcelable.Creator<ParcelableRoute> CREATOR = new ParcelableRouteCreator();
	public StationLocation start;
	public StationLocation end;
	public int count = 0;
	public int index = 0;
	public String label;
	
	public ParcelableRoute(Parcel in) {
		// StationLocation's class loader lets the nested parcelable be created when read.
		this.start = in.readParcelable(StationLocation.class.getClassLoader());
		this.end = in.readParcelable(StationLocation.class.getClassLoader());
		this.count = in.readInt();
		this.index = in.readInt();
		this.label = in.readString();
	}
	
	/**
	 * Builds an empty route with null endpoints and label, and zero count and index.
	 */
	public ParcelableRoute() {
		this.start = null;
		this.end = null;
		this.count = 0;
		this.index = 0;
		this.label = null;
	}
	
	/**
	 * Returns a flags value of zero, as this route carries no file descriptors.
	 */
	@Override public int describeContents() {
		return 0;
	}

	/**
	 * Nested parcelables are written with flags 0, matching the reads in the Parcel constructor.
	 */
	@Override public void writeToParcel(Parcel dest, int flags) {
		dest.writeParcelable(this.start, 0);
		dest.writeParcelable(this.end, 0);
		dest.writeInt(this.count);
		dest.writeInt(this.index);
		dest.writeString(this.label);
	}
	
}
