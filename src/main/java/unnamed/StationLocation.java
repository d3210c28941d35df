/*
 * A Location that also carries a station id and a sequence number through parceling. writeToParcel
 * writes the base Location and then the two ints, and the parcel constructor reads them back in
 * the same order.
 */
package unnamed;

import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;

public class StationLocation extends Location
  implements Parcelable
{
  /**
   * Used by Android to rebuild instances from a parcel.
   */
  public static final Parcelable.Creator<StationLocation> CREATOR = new StationLocationCreator();
  public int sequence;
  public int stationId;

  public StationLocation(Parcel paramParcel)
  {
    // Location's own creator uses up the base fields first, so the two ints that follow line up
    // with what writeToParcel appended.
    super((Location)Location.CREATOR.createFromParcel(paramParcel));
    this.stationId = paramParcel.readInt();
    this.sequence = paramParcel.readInt();
  }

  /**
   * The second argument is the station id and the third the sequence, the reverse of the order in
   * which they are assigned.
   */
  public StationLocation(String paramString, int paramInt1, int paramInt2)
  {
    super(paramString);
    this.sequence = paramInt2;
    this.stationId = paramInt1;
  }

  @Override
  public void writeToParcel(Parcel paramParcel, int paramInt)
  {
    super.writeToParcel(paramParcel, paramInt);
    paramParcel.writeInt(this.stationId);
    paramParcel.writeInt(this.sequence);
  }
}
