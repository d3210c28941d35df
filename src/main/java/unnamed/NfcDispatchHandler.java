package unnamed;

import android.widget.Toast;

import com.cyviria.my.traq.ActOrderBase;

/**
 * WriteHandler subclass that ends the current NFC writing session.
 *
 * <p>Disables foreground dispatch, completes the order activity, and displays toasts;
 * when a card is written the toast includes the time elapsed since the stored scan time.</p>
 */
public final class NfcDispatchHandler extends NfcWriteHandler {
    private ActOrderBase orderActivity;

    private static final byte[] encodedBytes = new byte[]{70, 66, 38, -62, -28, -19, 17, -12, 57, 27, -36, 5, 70, -33, -34, -12, 14, 3, -4, -11, 12, 3, -13, 8, 8, 72, -74, -3, 2, 1, -5, 16, 70, -77, 6, 7, -4, -11, 85, -70, 3, -13, 17, -4, -9, 10, 5, 4, -2, -8, 79, -86, 19, -12, 15, 0, -8, -5};

    /**
     * Creates the finish-state handler bound to the order activity.
     *
     * @param act activity whose order flow is finished
     * @param activity activity passed to the base handler
     */
    public NfcDispatchHandler(ActOrderBase act, ActOrderBase activity) {
        // The base handler gets activity, while this class acts on act. Callers may pass two
        // different instances.
        super(activity);

        // Kept as a separate reference so the finish actions target this instance, not the base's.
        orderActivity = act;
    }

    /**
     * Finishes the order flow after the card is written.
     *
     * <p>Disables NFC dispatch, marks the order finished, calculates elapsed time since
     * the stored scan time, and shows a completion toast.</p>
     */
    @Override
    public final void onWriteCard(Card card) {
        // The adapter is null on devices without NFC, so dispatch is only disabled when it exists.
        if (orderActivity.nfcState.nfcAdapter != null)
            orderActivity.nfcState.nfcAdapter.disableForegroundDispatch(orderActivity.nfcState.activity);
        // Dispatch is disabled first, so no further tag intents reach the activity after the order
        // finishes.
        orderActivity.onOrderFinished();
        String prefix = decode(encodedBytes[11], encodedBytes[55], encodedBytes[55]).intern();
        // The elapsed time is in milliseconds. The stored Long is unboxed, so a null scan time
        // throws NullPointerException.
        long elapsedTimeSinceLastScan = System.currentTimeMillis() - ActOrderBase.getLastScanTime(orderActivity).longValue();
        Toast.makeText(orderActivity, (prefix + elapsedTimeSinceLastScan) + decode(encodedBytes[55], encodedBytes[55] | 0x35, encodedBytes[29]).intern(), Toast.LENGTH_LONG).show();
    }

    /**
     * Completes the order flow and shows a status toast.
     *
     * <p>Disables NFC dispatch, marks the order finished, and shows a status toast.</p>
     */
    @Override
    public final void onWriteBegin() {
        if (orderActivity.nfcState.nfcAdapter != null)
            orderActivity.nfcState.nfcAdapter.disableForegroundDispatch(orderActivity.nfcState.activity);

        orderActivity.onOrderFinished();

        Toast.makeText(orderActivity, decode(46, encodedBytes[34], encodedBytes[55]).intern(), Toast.LENGTH_LONG).show();
    }


    /**
     * The start value is valueSeed * 41 + 68, truncated to a byte. Length is lengthSeed + 2, and
     * table reads start at indexSeed + 4.
     */
    private static String decode(int lengthSeed, int indexSeed, int valueSeed)
    {
        int index = indexSeed + 4;
        int pos = 0;
        int value = valueSeed * 41 + 68;
        int length = lengthSeed + 2;
        byte[] data = new byte[length];
        int last = length - 1;

        while (true) {
            data[pos] = (byte) value;
            if (pos++ == last) {
                // This result is not interned here; the callers intern it.
                return new String(data, 0);
            }
            value = -encodedBytes[index] + value + 1;
            index++;
        }
    }
}
