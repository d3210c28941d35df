/*
 * Parcelable creator that rebuilds a TripRecord through its Parcel constructor and allocates empty
 * TripRecord arrays.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

final class ParcelRecordCreator implements Parcelable.Creator<TripRecord> {
    @Override
    public TripRecord createFromParcel(Parcel in) {
        return new TripRecord(in);
    }

    @Override
    public TripRecord[] newArray(int size) {
        return new TripRecord[size];
    }
}
