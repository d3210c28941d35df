/*
 * Moves a payload object and two lists through a Parcel as one length-prefixed byte array.
 * writeToParcel writes the payload, the item count and items, and then the extras count and extras
 * into a growing ByteBuffer. The private Parcel constructor reads them back in the same order. The
 * payload and extras classes are found through ReflectionHelper.lookup, and each must have a
 * constructor taking a ByteBuffer and a method of the shown name that writes into one. Reflection
 * failures are rethrown unchecked by sneakyThrow.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;
import java.util.ArrayList;

public final class ParcelablePayload implements Parcelable {
    public Serializable payload;
    public ArrayList items;
    public ArrayList extras;
    public static final Parcelable.Creator<ParcelablePayload>CREATOR=
            new PlaceCreator();

    public ParcelablePayload(Serializable payload, ArrayList items, ArrayList extras) {
        this.payload = payload;
        this.items = items;
        this.extras = extras;
    }
    
    private ParcelablePayload(Parcel parcel) {
        Serializable payload2;
        // The length that writeToParcel wrote with writeInt sizes the array, so readByteArray
        // receives an array of the length it expects.
        byte[] buffer = new byte[parcel.readInt()];
        parcel.readByteArray(buffer);
        final ByteBuffer data = ByteBuffer.wrap(buffer);
        try {
            final Class clazz;
            java.lang.reflect.Constructor constr;

            clazz = ReflectionHelper.lookup("\u05d9");
            constr = clazz.getDeclaredConstructor(ByteBuffer.class);
            // The payload constructor has to read exactly its own bytes, because the item count is
            // read next from the same position.
            payload2 = (Serializable) constr.newInstance(data);
        } catch (Throwable throwable) {
            // Rethrows the cause, so the exception raised inside the constructor reaches the
            // caller instead of the reflection wrapper.
            throw sneakyThrow(throwable.getCause());
        }
        payload = payload2;
        final int count = data.getInt();
        items = new ArrayList(count);
        for (int i = 0; i < count; i++) {
            // Each record reads its own bytes and moves the shared buffer forward.
            items.add(new TransactionRecord3(data));
        }
        final int count2 = data.getInt();
        extras = new ArrayList(count2);
        for (int i = 0; i < count2; i++) {
            Object object;
            try {
                final Class clazz;
                java.lang.reflect.Constructor constr;

                clazz = ReflectionHelper.lookup("\u02c7");
                constr = clazz.getDeclaredConstructor(ByteBuffer.class);
                object = constr.newInstance(data);
            } catch (Throwable throwable) {
                throw sneakyThrow(throwable.getCause());
            }
            extras.add(object);
        }
    }

    /**
     * Lets other code in the package reach the private constructor; the byte argument is ignored.
     */
    ParcelablePayload(Parcel parcel, byte unused) {
        this(parcel);
    }
    
    // Stuff for Parcelable

    public int describeContents() {
        // No file descriptors are written, so there are no special contents to report.
        return 0;
    }

        @Override
    public void writeToParcel(final Parcel parcel, final int flags) {
        Class clazz;
        java.lang.reflect.Method method;
        Integer size;
        try {
            clazz = ReflectionHelper.lookup("\u05d9");
            // The no-argument method of this name gives the payload's byte size, which is used as
            // the starting buffer capacity.
            method=clazz.getMethod("\u02ca");
            // serialized size of the payload
            size = (Integer)method.invoke(payload);
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable.getCause());
        }
        // Eight extra bytes hold the item and extras counts; the list contents are not sized up
        // front, so the buffer grows and the write is repeated until everything fits.
        int capacity = size + 8;
        ByteBuffer buffer;
        while (true) {
            // Each attempt starts with a fresh buffer and writes everything again from the start.
            // For example, a size of 100 gives 108 bytes, then 216, then 432, until all the data
            // fits.
            buffer = ByteBuffer.allocate(capacity);
            try {
                try {
                    clazz = ReflectionHelper.lookup("\u05d9");
                    method = clazz.getMethod("\u02ca", ByteBuffer.class);
                    method.invoke(payload, buffer);
                } catch (Throwable throwable) {
                    throw sneakyThrow(throwable.getCause());
                }
                buffer.putInt(items.size());
                for (Object item : items) {
                    ((TransactionRecord3)item).inputBytes(buffer);
                }
                buffer.putInt(extras.size());
                for (Object extra : extras) {
                    try {
                        clazz = ReflectionHelper.lookup("\u02c7");
                        method = clazz.getMethod("\u02ca", ByteBuffer.class);
                        method.invoke(extra, buffer);
                    } catch (Throwable throwable) {
                        throw sneakyThrow(throwable.getCause());
                    }
                }
                break;
            } catch (BufferOverflowException overflow) {
                // Doubling keeps the number of retries logarithmic in the size of the data.
                capacity *= 2;
            }
        }
        // The position counts the bytes actually written, and flip then get copies just those
        // bytes out of the larger buffer.
        final byte bytes[] = new byte[buffer.position()];
        buffer.flip();
        buffer.get(bytes);
        // The length goes first so the reading constructor can size its array before reading the
        // bytes.
        parcel.writeInt(bytes.length);
        parcel.writeByteArray(bytes);
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Because of the unchecked cast to a type variable, checked exceptions pass through
        // without being declared. The RuntimeException return type lets callers write throw in
        // front of the call.
        throw (T) thrown;
    }

}
