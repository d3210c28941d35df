/*
 * Turns the outcome of a license check on the cart screen into either a purchase or a "purchase
 * not possible" dialog. An error carrying a PRIMARY action sorts the cart into single tickets and
 * season items and starts the matching purchase path. Any other error shows the dialog, and
 * onVerified shows it too before delegating to the superclass.
 */
package unnamed;

import android.app.AlertDialog;

import com.cyviria.my.traq.ActWarenkorb;
import com.cyviria.my.traq.R;

public final class CartSubmitHandler extends LicenseDialogHandler {
    private static final byte[] ENCODED = {90, -71, -77, -24, 0};
    private ActWarenkorb cartActivity;

    public CartSubmitHandler(ActWarenkorb aCartActivity, ActWarenkorb activity) {
        super(activity);
        cartActivity = aCartActivity;
    }

    @Override
    public final void onLicenseError(JsonEntity jsonError) {
        // Only an error with a PRIMARY entry leads to a purchase; every other error goes to the
        // dialog.
        if (jsonError.hasEntry(ActionType.PRIMARY)) {
            // Both lists are cleared first so that a repeated callback does not keep items from an
            // earlier run.
            cartActivity.items.clear();
            cartActivity.orders.clear();
            for (CartItem item : ActWarenkorb.getCartItems(cartActivity)) {
                if (item.getType() == CartItem.ItemType.SINGLE) {
                    cartActivity.items.add(item);
                } else if (item.getType() == CartItem.ItemType.SEASON) {
                    cartActivity.orders.add(item);
                }
            }

            // Single tickets take precedence: season items start the NFC scan only when the cart
            // holds no single tickets, and items of any other type are ignored.
            if (!cartActivity.items.isEmpty()) {
                cartActivity.new BuyBarcodeTask()
                        .execute(cartActivity.items.toArray(new CartItem[cartActivity.items
                                .size()]));
            } else if (!cartActivity.orders.isEmpty()) {

                cartActivity.startNfcScan();
            }
        } else {

            buildResultOrdinalMap();
        }
    }

    /**
     * Shows a dialog telling the user that the purchase is not possible.
     */
    private void buildResultOrdinalMap() {
        AlertDialog.Builder alertDialogBuilder;
        alertDialogBuilder = new AlertDialog.Builder(cartActivity);

        byte key = ENCODED[4];
        // set dialog message
        alertDialogBuilder.setIcon(R.drawable.actionabout)
                .setTitle(R.string.hinweis)
                .setMessage(cartActivity.getResources().getString(R.string.kaufnichtmoeglichMessage))
                .setPositiveButton(decodeString(key, key, key - 1).intern(), null);

        // create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();

        // show it
        alertDialog.show();
    }

    @Override
    public final void onVerified(LicenseVerifier lv) {
        buildResultOrdinalMap();
        super.onVerified(lv);
    }

    // Decodes an obfuscated string from ENCODED.
    private static String decodeString(int i, int i2, int i3) {
        // Builds a string of i*2+2 bytes: the first byte is i2*3+79, and each following byte adds
        // the next ENCODED entry, read from index i3+5 onward, plus 28 to the previous byte.
        int index = i3 + 4;
        int value = i2 * 3 + 79;
        int length = i * 2 + 2;
        byte[] bArr2 = new byte[length];
        int pos = -1;
        while (true) {
            pos++;
            bArr2[pos] = (byte) value;
            if (pos == length - 1)
                return new String(bArr2, 0);
            index++;
            value = ENCODED[index] + value + 28;
        }
    }
}
