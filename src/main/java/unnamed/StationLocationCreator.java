/*
 * Parcelable creator for StationLocation; it delegates to the parcel constructor and allocates
 * typed arrays.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

final class StationLocationCreator
  implements Parcelable.Creator<StationLocation>
{
  @Override
  public final StationLocation createFromParcel(Parcel paramParcel)
  {
    return new StationLocation(paramParcel);
  }

  @Override
  public final StationLocation[] newArray(int paramInt)
  {
    return new StationLocation[paramInt];
  }
}
