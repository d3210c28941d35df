package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

/**
 * Trip state passed between components through a Parcel.
 */
public final class TripRecord implements Parcelable {

  public static final byte[] encodedKey = {
      109, -74, -45, 93, 40, 18, 19, 5, -55, 55, 51, 20, -1, 27, 10, 5, 29, 16, -3, 27,
      -2, 21, 19, 4, 31, 7, 7
  };

  public Date startDate;
  public Date endDate;
  public int count;
  public byte flags;

  public long startTime;
  public long endTime;


  public ParcelableRoute location;

  /**
   * Constructs by deserializing from parcel
   *
   * @param parcel The Parcel to read.
   */
  public TripRecord(final Parcel parcel) {
    // Read order must match writeToParcel exactly, since Parcel fields carry no names.
    location = parcel.readParcelable(ParcelableRoute.class.getClassLoader());
    startDate = (Date) parcel.readSerializable();
    endDate = (Date) parcel.readSerializable();
    startTime = parcel.readLong();
    endTime = parcel.readLong();
    count = parcel.readInt();
    flags = parcel.readByte();
  }

  /**
   * Creates an empty TripRecord
   */
  public TripRecord() {
  }

  /* (non-Javadoc)
   * @see android.os.Parcelable#describeContents()
   */
  @Override
  public final int describeContents() {
    // No file descriptors are written, so no content flags are set.
    return 0;
  }

  /**
   * Used for saving the state of the trip as serialized
   *
   * @see android.os.Parcelable#writeToParcel(android.os.Parcel, int)
   */
  @Override
  public final void writeToParcel(final Parcel parcel, final int arg1) {
    // The location is written first; the constructor must read it first with the matching class
    // loader.
    parcel.writeParcelable(location, 0);
    parcel.writeSerializable(startDate);
    parcel.writeSerializable(endDate);
    parcel.writeLong(startTime);
    parcel.writeLong(endTime);
    parcel.writeInt(count);
    parcel.writeByte(flags);
  }


  /*
   * Decodes a string from the key table.
   */
  public static String decode(final int div, final int mod, final int len) {
    int off = 0;
    final int larch = 24 - div * 23;
    final byte nogard[] = new byte[larch];
    int demodoc = 75 - mod * (71 - 6);
    int keyInt = len * 4 + 4;
    final int last = larch - 1;
    do {
      nogard[off] = (byte) demodoc;
      if (off == last) break;
      // Each step adds the key entry minus 14 to the previous character.
      demodoc += encodedKey[keyInt++] - (4 + 10);
      off++;
    } while (true);

    return new String(nogard, 0);
  }

  public static final Parcelable.Creator<TripRecord> CREATOR = new ParcelRecordCreator();
}
