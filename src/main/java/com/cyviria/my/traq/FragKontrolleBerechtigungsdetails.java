/*
 * Shows the details of one entry in a permission payload's extras list. newInstance stores the
 * payload and index as fragment arguments, and onCreate reads them back and builds a
 * CardValidityChecker. onCreateView then walks the selected entry through chains of reflective
 * getter calls and looks up the product, stored records and route. It fills the title, validity,
 * ID and last-transaction views from those results. Argument keys and UI strings come from decode,
 * and any Throwable from view creation is rethrown unchecked through rethrow.
 */
package com.cyviria.my.traq;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.Serializable;
import java.text.DateFormat;

import unnamed.CardValidityChecker;
import unnamed.CourseRecord;
import unnamed.FatDateTime;
import unnamed.ParcelablePayload;
import unnamed.PermissionDetailsClickListener;
import unnamed.PriceLookup;
import unnamed.ReflectionHelper;
import unnamed.StopReference;
import unnamed.StoredRecord2;
import unnamed.TransactionRecord3;

public class FragKontrolleBerechtigungsdetails extends Fragment {

    // Encoded data for the strings built by decode()
    private static final short[] ENCODED = {23, -40, 98, -6, -7, 25, -131, 162, 10, 29, 20, 5, 31, -17, -19, 21, 20, 10, 80,
            -48, 12, 19, 15, 5, 31, 20, 13, 6, 29, 20, 4, 25, 25, 51, -26, 35, 12, 12, 26, 9, 12, 39, -7, 30, 15, 12,
            28, 5, 18, 12, 33, 4, 101, -30, -16, 21, 29, 1, 28, 9, 5, 31, -17, -19, 21, 20, 10, 80, -42, 13, 33, 1, 35,
            6, 32, 8, 13, 28, 17, -1, -163, 162, 10, 29, 20, 5, 31, -35, -7, 30, 15, 12, 28, 5, 18, 12, 5, 31, 5, 31,
            -25, -18, 19, 12, 20, 21, 21, 18, 25, 33, 1, 35, 6, 32, 3, 26, 21, 49, -11, -1, 37, -12, 4, 21, 29, 5, 18,
            16};
	
	private Button zeigeDetailsButton;
	private ImageButton kontrolleButton;
	/**
	 * Payload holding the extras list; set only in onCreate from the fragment arguments.
	 */
	private ParcelablePayload berechtigung;
	/**
	 * Position in berechtigung.extras; also appended to the root view's tag so each instance's
	 * view gets a distinct tag.
	 */
	int index;
	View detailView;
    boolean isSelected = false;
    private TextView gueltigLabel;

    /**
     * Built in onCreate, so onCreateView depends on onCreate having run first.
     */
    private CardValidityChecker helper;

    /**
     * Factory that packs the payload and index into arguments, which Android keeps and restores
     * when it recreates the fragment.
     */
    public static FragKontrolleBerechtigungsdetails newInstance(ParcelablePayload beche, int index) {
    	FragKontrolleBerechtigungsdetails frag = new FragKontrolleBerechtigungsdetails();
    	
    	// Supply the permission and index as arguments.
        Bundle args = new Bundle();
        // The key must come from the same decode arguments as the read in onCreate; decode interns
        // its result, so equal arguments yield the same key.
        args.putParcelable(decode(ENCODED[20], 105, ENCODED[57] - 1), beche);
        args.putInt(decode(ENCODED[8], 66, ENCODED[57] - 1), index);
        frag.setArguments(args);
 
        return frag;
    }
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Null if the fragment was created without newInstance, which would fail on the next line.
        Bundle args = getArguments();
        berechtigung = (ParcelablePayload) args.getParcelable(decode(ENCODED[20], 105, ENCODED[57] - 1));
        index = args.getInt(decode(ENCODED[8], 66, ENCODED[57] - 1));

        helper = new CardValidityChecker(getActivity(), berechtigung);
    }
 
    /* (non-Javadoc)
     * @see android.support.v4.app.Fragment#onCreateView(android.view.LayoutInflater, android.view.ViewGroup, android.os.Bundle)
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        try {
            // index must be within the extras bounds, and the element must be Serializable, or
            // this throws.
            Serializable eFS = (Serializable) berechtigung.extras.get(index);
            // Nested calls run innermost first: each callGetter result becomes the target of the
            // enclosing call.
            TransactionRecord3 tr = (TransactionRecord3) callGetter("\u02b3", "\u02cb",
                    callGetter("\u02c7", "\u02cb", eFS));
            // Each of these four values walks the same chain again from eFS and then reads a
            // different final member.
            Integer prodId = ((StopReference) callGetter("\ufe7a", "\u02cb",
                    callGetter("\u2071", "\u02cb", callGetter("\u02c7", "\u02ca", eFS)))).number;
            Integer prodIdOrga = ((StopReference) callGetter("\ufe7a", "\u02cb",
                    callGetter("\u2071", "\u02cb", callGetter("\u02c7", "\u02ca", eFS)))).organisationId;
            Long berechtigungId = (Long) callGetter("\u02c6", "\u02ca", callGetter("\ufe7a", "\u02ca",
                    callGetter("\u2071", "\u02cb", callGetter("\u02c7", "\u02ca", eFS))));
            Integer berIdOrga = (Integer) callGetter("\u02c6", "\u02cb", callGetter("\ufe7a", "\u02ca",
                    callGetter("\u2071", "\u02cb", callGetter("\u02c7", "\u02ca", eFS))));
            Integer itcstationNumber = tr.header.location.number;
            Integer itcstationId = tr.header.location.organisation;

            // These lookups may return null; the label code below checks each result and falls
            // back to raw numbers.
            PriceLookup produkt = PriceLookup.find(getActivity(), prodId, prodIdOrga);
            StoredRecord2 berIdRecord = StoredRecord2.loadById(getActivity(), berIdOrga);
            StoredRecord2 prodIdRecord = StoredRecord2.loadById(getActivity(), prodIdOrga);
            
            CourseRecord route = CourseRecord.findById(getActivity(), itcstationNumber, itcstationId);
        	
            View frag = inflater.inflate(R.layout.frag_kontrolle_berechtigungsdetails_default, container, false);
            frag.setTag(decode(ENCODED[10], ENCODED[48], ENCODED[48] - 4) + index);
            detailView = frag.findViewById(R.id.BerechtigungsDetails);
            zeigeDetailsButton = (Button) frag.findViewById(R.id.btnZeigeDetails);
            boolean showDetails = false;
            // The details button shows only if the transaction data and its card record are
            // non-null and the card type equals a static field of the looked-up class; any null
            // step leaves it hidden.
            Object transactionData = callGetter("\u02c7", "\u02cb", eFS);
            if (transactionData != null) {
                Object cardRecord = callGetter("\u02b3", "\u02ca", transactionData);
                if (cardRecord != null) {
                    Object cardType = callGetter("\u1d62", "\u02bb", cardRecord);
                    Object expectedType = ReflectionHelper.lookup("\u1d62$if").getField("\u02ca").get(null);
                    boolean sameType;
                    try {
                        // equals is invoked reflectively, so a failure comes back wrapped, and the
                        // catch unwraps it to the underlying cause.
                        sameType = (Boolean) ReflectionHelper.lookup("\u1d62$if")
                                .getMethod("equals", Object.class).invoke(cardType, expectedType);
                    } catch (Throwable e) {
                        throw e.getCause();
                    }
                    if (sameType)
                        showDetails = true;
                }
            }
            zeigeDetailsButton.setVisibility(showDetails ? View.VISIBLE : View.GONE);
            kontrolleButton = (ImageButton) frag.findViewById(R.id.imgBtnKontrolle);
            // The control button shows only while the entry is within its validity period.
            kontrolleButton.setVisibility((helper.isWithinValidity(eFS)) ? View.VISIBLE : View.GONE);

            TextView bezeichnung = (TextView) frag.findViewById(R.id.lblBerechtigungsTitle);
            if (produkt != null)
                bezeichnung.setText(produkt.getName());
            else
                bezeichnung.setText(decode(ENCODED[48], ENCODED[41] - 1, ENCODED[46] - 1));

            TextView info = (TextView) frag.findViewById(R.id.lblBerechtigungsInfo);
            String infoString = (String) callGetter("\u02b4", "\u02ca", callGetter("\u02c7", "\u02ce", eFS));
            info.setText(infoString.trim());
            
            gueltigLabel = (TextView) frag.findViewById(R.id.lblGueltig);
            // The text has three cases: within validity, else checkCardRecord true, else a third
            // text. The background has only two: green when valid, red for both other cases.
            gueltigLabel.setText(helper.isWithinValidity(eFS) ? decode(ENCODED[11], 76, 41) :
                    helper.checkCardRecord(eFS) ? decode(-ENCODED[4], 117, 41) :
                            decode(-ENCODED[4], ENCODED[57] - 1, (ENCODED[57] - 1) | 0x1b));
    	    gueltigLabel.setBackgroundColor(this.getActivity().getResources()
                    .getColor(helper.isWithinValidity(eFS) ? R.color.green_gueltig : R.color.red_ungueltig));

    	    // Dates use the default locale's date format.
    	    DateFormat dateFormat = DateFormat.getDateInstance();
    	    TextView lblGueltigkeit = (TextView) frag.findViewById(R.id.lblGueltigkeit);
    	    // The validity range joins two FatDateTime values, both read from the same record,
    	    // with a decoded separator between them.
    	    String gueltigkeit = String.valueOf(dateFormat.format(((FatDateTime) callGetter("\ufe7a", "\u02cf",
                    callGetter("\u2071", "\u02cb", callGetter("\u02c7", "\u02ca", eFS)))).toDate()))
                    + decode(ENCODED[114] - 1, 92, ENCODED[18])
                    + dateFormat.format(((FatDateTime) callGetter("\ufe7a", "\u141d",
                    callGetter("\u2071", "\u02cb", callGetter("\u02c7", "\u02ca", eFS)))).toDate());
    	    lblGueltigkeit.setText(gueltigkeit);

    	    TextView lblBerId = (TextView) frag.findViewById(R.id.lblBerId);
    	    // Shows the ID, a decoded separator, and then the stored organisation value; the raw
    	    // organisation ID is used when no stored record exists.
    	    if (berIdRecord != null)
    	    	lblBerId.setText(berechtigungId.toString() + decode(ENCODED[57] - 1, ENCODED[48], 65) + berIdRecord.getStoredValue());
    	    else
    	    	lblBerId.setText(berechtigungId.toString() + decode(ENCODED[57] - 1, ENCODED[48], 65) + berIdOrga.toString());
    	    
    	    TextView lblProdId = (TextView) frag.findViewById(R.id.lblProdId);
    	    if (prodIdRecord != null)
    	    	lblProdId.setText(prodId.toString() + decode(ENCODED[57] - 1, ENCODED[48], 65) + prodIdRecord.getStoredValue());
    	    else
    	    	lblProdId.setText(prodId.toString() + decode(ENCODED[57] - 1, ENCODED[48], 65) + prodIdOrga.toString());
    	    
    	    TextView lblletzteTransaktion = (TextView) frag.findViewById(R.id.lblTransaktionsBezeichnung);
    	    // Sets the plain name first; both branches below overwrite it.
    	    lblletzteTransaktion.setText(tr.reducedTransactionName);
    	    // Contextual transactions get a decoded suffix chosen by the header's numeric type:
    	    // 11, 27 and 12 each have their own suffix, and all other codes share a default.
    	    if (TransactionRecord3.TransactionType.CONTEXTUAL.equals(tr.transactionType)) {
    	    	switch (tr.header.transactionType) {
    	    	case 11:
    	    		lblletzteTransaktion.setText(tr.reducedTransactionName + decode(ENCODED[8], 56, ENCODED[18]));
    	    		break;
    	    	case 27:
    	    		lblletzteTransaktion.setText(tr.reducedTransactionName + decode(-ENCODED[118], 94, ENCODED[18]));
    	    		break;
    	    	case 12:
    	    		lblletzteTransaktion.setText(tr.reducedTransactionName + decode(-ENCODED[118], -ENCODED[4], ENCODED[18]));
    	    		break;
    	    	default:
    	    		lblletzteTransaktion.setText(tr.reducedTransactionName + decode(-ENCODED[118], ENCODED[18] + 1, ENCODED[18]));
    	    	}
    	    	
    	    }
    	    else {
    	    	lblletzteTransaktion.setText(tr.reducedTransactionName);
    	    }
    	    TextView lblLetzteTransaktionsZeit = (TextView) frag.findViewById(R.id.lblTransaktionsZeit);
    	    // Transaction time uses the default locale's combined date-and-time format.
    	    lblLetzteTransaktionsZeit.setText(DateFormat.getDateTimeInstance().format(tr.header.transactionTime.toDate()));
    	    
    	    TextView lblLetzteTransaktionsOrt = (TextView) frag.findViewById(R.id.lblTransaktionsOrt);
    	    // Location falls back in three steps: the route name, else the station number with the
    	    // stored value for the station's organisation, else the station number with the raw
    	    // organisation ID.
    	    if (route != null)
    	    	lblLetzteTransaktionsOrt.setText(route.getName());
    	    else {
    		    StoredRecord2 routeRecord = StoredRecord2.loadById(getActivity(), itcstationId);
    		    if (routeRecord != null)
    		    	lblLetzteTransaktionsOrt.setText(itcstationNumber.toString() + decode(ENCODED[57] - 1, ENCODED[48], 65) + routeRecord.getStoredValue());
    		    else
    		    	lblLetzteTransaktionsOrt.setText(itcstationNumber.toString() + decode(ENCODED[57] - 1, ENCODED[48], 65) + itcstationId.toString());
    	    }

    	    RelativeLayout letzteTransaktionslayout = (RelativeLayout) frag.findViewById(R.id.letzteTransaktion);
    	    letzteTransaktionslayout.setClickable(true);
    	    // The listener receives this fragment so it can act on its state.
    	    letzteTransaktionslayout.setOnClickListener(new PermissionDetailsClickListener(this));
            return frag;
        } catch (Throwable e) {
            // rethrow never returns; the throw keyword only satisfies the compiler's need for a
            // return value.
            throw rethrow(e);
        }
    }

    // Calls a parameterless method looked up by name and rethrows the cause of any failure.
    private static Object callGetter(String className, String methodName, Object target) throws Throwable {
        try {
            // The method is looked up and invoked with no arguments; a static method would ignore
            // the target.
            return ReflectionHelper.lookup(className).getMethod(methodName).invoke(target);
        } catch (Throwable e) {
            // invoke wraps failures, so the cause is thrown to expose the real exception.
            throw e.getCause();
        }
    }

    // Builds a string from the ENCODED table.
    private static String decode(int length, int offset, int start) {
        // Produces length+1 bytes: the first is 112 - start, and each next byte is the previous
        // one minus ENCODED[pos] plus 18, with pos starting at offset + 4.
        int current = 112 - start;
        short[] data = ENCODED;
        int pos = offset + 4;
        int size = length + 1;
        int i = 0;
        byte[] bytes = new byte[size];
        while (true) {
            bytes[i++] = (byte) current;
            if (i == size) {
                // This String constructor maps each byte to a char from 0 to 255 with a zero high
                // byte; interning makes repeated calls return the same instance.
                return new String(bytes, 0).intern();
            }
            int next = -data[pos] + current;
            pos++;
            current = next + 18;
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
