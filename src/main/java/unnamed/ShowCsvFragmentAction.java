/*
 * When a Segment result arrives, clears the module's back stack, adds a FragCiCoInfoAreaCSV
 * holding that segment to fragBerechtigungsansicht under a tag built from the byte table, and
 * hides the module's content view. The transaction is pushed on the back stack, so popping it lets
 * BackStackVisibilityListener show the view again.
 */
package unnamed;

import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.cyviria.my.traq.ActKontrollModul;
import com.cyviria.my.traq.FragCiCoInfoAreaCSV;
import com.cyviria.my.traq.R;

public final class ShowCsvFragmentAction implements ResultCallback2 {

    private static final byte[] lookupTable = {26, -51, -104, -75, 34, -18, 18, 3, -45, 45, -16, 7};

    private ActKontrollModul kontrollModul;

    public ShowCsvFragmentAction(ActKontrollModul am) {
        super();
        kontrollModul = am;
    }

    @Override
    public final void onResult(Segment d) {
        // Clearing first leaves this fragment as the only back-stack entry.
        ActKontrollModul.clearBackStack(kontrollModul);

        FragCiCoInfoAreaCSV frag = new FragCiCoInfoAreaCSV();
        frag.data = d;

        FragmentTransaction t = kontrollModul.getSupportFragmentManager().beginTransaction();
        // Fragment-Tag aus der Tabelle dekodieren
        byte[] tag = new byte[9];
        // The tag is 9 bytes: the first is 83, and each next one is the previous plus the next
        // table entry minus 1, using entries 4 through 11.
        int current = 83;
        int index = 4;
        int pos = 0;
        while (true) {
            tag[pos] = (byte) current;
            if (pos++ == 8) {
                break;
            }
            current = lookupTable[index++] + current - 1;
        }
        t.add(R.id.fragBerechtigungsansicht, frag, new String(tag, 0).intern());
        t.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        t.addToBackStack(null);
        t.commit();
        // Runs the commit at once, so the fragment is attached before the content view is hidden.
        kontrollModul.getSupportFragmentManager().executePendingTransactions();
        ActKontrollModul.getContentView(kontrollModul).setVisibility(View.GONE);
    }

}
