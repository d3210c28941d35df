/*
 * Parcelable creator that rebuilds ParcelablePayload objects from a parcel and allocates typed
 * arrays of them.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

final class PlaceCreator
  implements Parcelable.Creator<ParcelablePayload>
{
  @Override
  public final ParcelablePayload createFromParcel(Parcel paramParcel)
  {
    // Passes a zero byte next to the parcel to pick ParcelablePayload's parcel-reading
    // constructor.
    return new ParcelablePayload(paramParcel, (byte) 0);
  }

  @Override
  public final ParcelablePayload[] newArray(int paramInt)
  {
    return new ParcelablePayload[paramInt];
  }
}
