/*
 * Shows the details of one trip that arrives as a JSON string in the launching intent. onCreate
 * parses it into a ServerRecord, shows or hides the map and cart buttons, and sets three rating
 * icons from integer extras. populateViews then fills the labels and builds a flat list of header
 * and segment SessionRecord rows for the expandable list adapter. The parsed record stays in a
 * field that the click handlers reuse: the map button forwards its JSON to the map screen, and the
 * cart button stores it as a CartItem row in SQLite before opening the cart screen.
 */
package com.cyviria.my.traq;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyviria.my.traq.actionbar.BottomActionActivity;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import unnamed.CartItem;
import unnamed.DatabaseHelper;
import unnamed.JsonDateRecord;
import unnamed.JsonEnvelope;
import unnamed.Category;
import unnamed.Rating;
import unnamed.ServerRecord;
import unnamed.SessionItem;
import unnamed.SessionRecord;
import unnamed.TripDetailsAdapter;
import unnamed.ZoneClassifier;

public class ActVerbindungsDetails extends BottomActionActivity {
	private static final String KEY_VERBINDUNG = decodeString( 84, 0, 7);
	private static final String KEY_BILANZ_ECO = decodeString( 19, 98, 5);
	private static final String KEY_BILANZ_COST = decodeString( 73, 100, 4);
	private static final String KEY_BILANZ_TIME = decodeString( 29, 83, 4);
	private static final String DATE_PATTERN = decodeString( 10, 67, 6);
	private static final String DAUER_LABEL_SEPARATOR = decodeString( 1, 135, 15);
	private static final String STUNDEN_SEPARATOR = decodeString( 29, 109, 15);
	private static final String KEY_MAP_JSON = decodeString( 46, 131, 7);
	private static final String CART_TABLE = decodeString( 1, 49, 6);
	private static final String SELECTION_BY_ID = decodeString( 69, 72, 11);
	private static final String ORDER_BY = decodeString( 54, 49, 0);
	private static final String PRICE_PATTERN = decodeString( 40, 132, 9);
	private static final String MINUTE_PATTERN = decodeString( 0, 119, 14);
	/**
	 * Null until onCreate parses the extra, and still null if the extra is absent or parsing
	 * throws before the assignment; populateViews checks for null and does nothing in that case.
	 */
	private ServerRecord mServerVerbindung = null;

	private ImageView im_time, im_cost, im_eco;
	private TextView mVon;
	private TextView mNach;
	private ExpandableListView mExpListVerbindung;
	private Button mBtnWarenkorb;
	private TextView mTvDatum;
	private TextView mTvDauer;
	private TextView mTvPreis;
	/**
	 * The decimal separator is always shown, so a whole amount is still formatted with its
	 * separator.
	 */
	private static final DecimalFormat KAUF_DEC_FORMAT = new DecimalFormat(PRICE_PATTERN);
	private static final DecimalFormat DAUER_DEC_FORMAT = new DecimalFormat(MINUTE_PATTERN);
	static {
		KAUF_DEC_FORMAT.setDecimalSeparatorAlwaysShown(true);
	} 
	/**
	 * Row list handed to TripDetailsAdapter. populateViews clears and refills it in trip order: a
	 * departure header, each notice's segment row, a transfer header between notices, and an
	 * arrival header.
	 */
	private LinkedList<SessionRecord> mVerbindungen = new LinkedList<SessionRecord>();
	private Button mBtnMap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lay_verb_details);
		
		mExpListVerbindung = (ExpandableListView) findViewById(R.id.expLvVerbindung);
		mExpListVerbindung.setGroupIndicator(null);
		mVon = (TextView) findViewById(R.id.tVVon);
		mNach = (TextView) findViewById(R.id.tVNach);
		mTvDatum = (TextView) findViewById(R.id.tvDatum);
		mTvDauer = (TextView) findViewById(R.id.tvDauer);
		mTvPreis = (TextView) findViewById(R.id.tvPreis);
		mBtnMap  = (Button) findViewById(R.id.btnMap);
		mBtnWarenkorb = (Button) findViewById(R.id.btnWarenkorb);
		im_eco = (ImageView) findViewById(R.id.ivBilanceEco);
		im_cost = (ImageView) findViewById(R.id.ivBilanceCost);
		im_time = (ImageView) findViewById(R.id.ivBilanceTime);
		
		// Without this extra nothing is parsed, no adapter is set and the views keep their layout
		// defaults.
		if(getIntent().hasExtra(KEY_VERBINDUNG)){
			try {
				JSONTokener tokener = new JSONTokener(getIntent().getStringExtra(KEY_VERBINDUNG));
				JSONObject jsonObject = (JSONObject) tokener.nextValue();
				mServerVerbindung = new ServerRecord(jsonObject);
				// The map button shows only when every segment has a position; the cart button only
				// when the total price is above zero.
				mBtnMap.setVisibility(hasAllSegmentPrices() ? View.VISIBLE: View.GONE);
				mBtnWarenkorb.setVisibility(hasTotalPrice() ? View.VISIBLE : View.GONE);
				
				//Balken einrichtigen:
				ZoneClassifier classifier = new ZoneClassifier();
				// A missing rating extra defaults to the integer 3. Any Rating that is not BAD,
				// MEDIUM or GOOD falls to the default branch below, which hides the icon.
				classifier.activityType = Rating.fromValue(getIntent().getIntExtra(KEY_BILANZ_ECO, 3));
				classifier.distanceZone = Rating.fromValue(getIntent().getIntExtra(KEY_BILANZ_COST, 3));
				classifier.timeZone = Rating.fromValue(getIntent().getIntExtra(KEY_BILANZ_TIME, 3));
				// Each icon is first made visible with a fallback drawable. Only the default case
				// hides it, and the image is still set after the switch.
				int drawableID = R.drawable.ic_eco_bad;
				im_eco.setVisibility(View.VISIBLE);
				switch(classifier.activityType){
				case BAD:  drawableID = R.drawable.ic_eco_bad; break;
				case MEDIUM: drawableID = R.drawable.ic_eco_medium; break;
				case GOOD: drawableID = R.drawable.ic_ecologic; break;
				default: im_eco.setVisibility(View.GONE); break;
				}
				im_eco.setImageResource(drawableID);

				drawableID = R.drawable.ic_cost_bad;
				im_cost.setVisibility(View.VISIBLE);
				switch(classifier.distanceZone){
				case BAD:  drawableID = R.drawable.ic_cost_bad; break;
				case MEDIUM: 
					drawableID = R.drawable.ic_cost_medium; 
					break;
				case GOOD:
					drawableID = R.drawable.ic_cost_good; break;
				default: im_cost.setVisibility(View.GONE); break;
				}
				im_cost.setImageResource(drawableID);

				drawableID = R.drawable.ic_time_bad;
				im_time.setVisibility(View.VISIBLE);
				switch(classifier.timeZone){
				case BAD: 
					drawableID = R.drawable.ic_time_bad; break;
				case MEDIUM:
					drawableID = R.drawable.ic_time_medium; break;
				case GOOD:   
					drawableID = R.drawable.ic_time_good; break;
				default: im_time.setVisibility(View.GONE); break;
				}
				im_time.setImageResource(drawableID);
			} catch (JSONException e) { 
				e.printStackTrace();
			}
			populateViews();
			TripDetailsAdapter adapter = new TripDetailsAdapter(this, mVerbindungen);
			mExpListVerbindung.setAdapter(adapter);
		}
	}
	
	/**
	 * True only when an attachment exists and its price, truncated to int, is above zero. Any
	 * RuntimeException from these lookups yields false, so the cart button is hidden.
	 */
	private boolean hasTotalPrice() {
		boolean result;
		try {
			result = mServerVerbindung.getAttachment() != null && mServerVerbindung.getAttachment().getPrice().intValue() > 0;
		} catch (RuntimeException e) {
			result = false;
		}
		return result;
	}

	private void populateViews() {
		if(mServerVerbindung!= null){
			SimpleDateFormat sdf = new SimpleDateFormat(DATE_PATTERN);
			String gesamtPreisString = "";
			mVerbindungen.clear();
			try {
				// The price is taken as whole cents and divided by 100, so 1250 becomes 12.5
				// before formatting. Any RuntimeException, including a missing attachment, shows
				// the unknown-price text instead.
				double price = mServerVerbindung.getAttachment().getPrice().intValue();
				gesamtPreisString = getResources().getString(R.string.preis) + KAUF_DEC_FORMAT.format(price / 100.);
				mTvPreis.setText(gesamtPreisString);
			} catch (RuntimeException e) {
				gesamtPreisString = getResources().getString(R.string.preis_unbekannt);
				mTvPreis.setText(gesamtPreisString);
			}
			// The duration is the record's update time minus its creation time.
			Date inDate = mServerVerbindung.getUpdatedAt();
			Date outDate = mServerVerbindung.getCreatedAt();
			// Whole minutes between creation and update, plus one so a sub-minute trip shows 1
			// minute; e.g. 150000 ms gives 2 + 1 = 3.
			long gesamtDauerInMin = ((inDate.getTime() - outDate.getTime())/(60*1000)+1); 
			// Splits the minute total into hours and remaining minutes. For example, 135 gives 2
			// for the hours and 15 for the minutes, and the minutes are formatted with
			// MINUTE_PATTERN.
			mTvDauer.setText(getString(R.string.dauer_) + DAUER_LABEL_SEPARATOR + (new StringBuffer()).append(gesamtDauerInMin/60).append(STUNDEN_SEPARATOR).append(DAUER_DEC_FORMAT.format(gesamtDauerInMin%60)).toString());
			// laufIndex counts notices from 1 and batchIndex counts items within the current
			// notice from 1. Example: two notices with three items each yield five rows: departure
			// header, segment 1, transfer header, segment 2, arrival header.
			int laufIndex = 0;
			int batchIndex = 0;
			JsonDateRecord lastJsonItem = null;
			for(JsonEnvelope currItem : mServerVerbindung.getNotices()){
				laufIndex++;
				SessionRecord currVerbindung = new SessionRecord(false, "", null, null, null, null, "", "", Category.lookup(currItem.getCount()), currItem.getName(), currItem.getCode());
				batchIndex =  0;
				for(JsonDateRecord currChainItem : currItem.getItems()){
					batchIndex++;
					// The very first item of the trip supplies the departure header and fills the
					// from-label and date-label.
					if(laufIndex == 1 && batchIndex == 1){
						SessionRecord verbindungKopf = new SessionRecord(true, currChainItem.getName(), null, currChainItem.getCreatedAt(), currItem.getTotal(), currItem.getRank(), "", currChainItem.getTitle(), null, "", "");
						mVerbindungen.add(verbindungKopf);
						mVon.setText(currChainItem.getName());
						mTvDatum.setText(sdf.format(currChainItem.getCreatedAt()));
					} else if(laufIndex > 1 && batchIndex == 1){
						// lastJsonItem is only null when no earlier notice has reached its last
						// item. In that case no transfer header is added.
						if(lastJsonItem != null){
							SessionRecord verbindungKopf = new SessionRecord(true, currChainItem.getName(), lastJsonItem.getUpdatedAt(), currChainItem.getCreatedAt(), currItem.getTotal(), currItem.getRank(), lastJsonItem.getTitle(), currChainItem.getTitle(), null, "", "");
							mVerbindungen.add(verbindungKopf);
						}
					}

					// Only the inner items (positions 2 to size-1) become stops of the segment, so
					// a notice with one or two items has no stops.
					if(batchIndex > 1 && batchIndex < currItem.getItems().size()){
						if(batchIndex == 2){
							// Start and end date are both taken from the second item and are not
							// changed by later items of the loop.
							currVerbindung.startDate = currChainItem.getUpdatedAt();
							currVerbindung.endDate = currChainItem.getUpdatedAt();
						}
						SessionItem verbindung = new SessionItem(
								currChainItem.getName(), 
								currChainItem.getUpdatedAt(), 
								currChainItem.getCreatedAt(),
								currChainItem.getTitle());
						currVerbindung.items.add(verbindung);
					}
					// The segment row is added once its last item is reached. If it had no inner
					// items, its dates come from that last item.
					if(batchIndex == currItem.getItems().size()){
						//neue Verbindung tretten
						if(currVerbindung.startDate == null){
							currVerbindung.startDate = currChainItem.getUpdatedAt();
							currVerbindung.endDate = currChainItem.getUpdatedAt();
						}
						mVerbindungen.add(currVerbindung);
					} 
					// The last item of the last notice supplies the arrival header and the
					// to-label. The last item of any other notice is kept for the next transfer
					// header. A one-item notice can trigger the first-item, segment and last-item
					// branches in the same pass.
					if(laufIndex == mServerVerbindung.getNotices().size() && batchIndex == currItem.getItems().size()){
						SessionRecord verbindungKopf = new SessionRecord(true, currChainItem.getName(), currChainItem.getUpdatedAt(), null, null, null, currChainItem.getTitle(), "", null, "", "");
						mVerbindungen.add(verbindungKopf);
						mNach.setText(currChainItem.getName());
					} else if(laufIndex < mServerVerbindung.getNotices().size() && batchIndex == currItem.getItems().size()){
						lastJsonItem = currChainItem;
					}
				}
			}
		}		
	}


	/**
	 * Öffnet die Karte mit der Verbindung als JSON-Extra.
	 * @param view
	 */
	public void onShowMapClick(View view) {
		// Sends the whole parsed record as its JSON text, so this needs mServerVerbindung to have
		// been set in onCreate.
		Intent intent = new Intent(this, ActFahrdetailsMap.class);
		intent.putExtra(KEY_MAP_JSON, mServerVerbindung.json.toString());
		startActivity(intent);
	}

	/**
	 * True only if every segment of every notice has a position (the owner's x coordinate); any runtime
	 * failure, such as a missing owner, gives false. With no notices the result is true.
	 */
	private boolean hasAllSegmentPrices() {
		boolean isAllPrices = true;
		try {
			for(JsonEnvelope modul : mServerVerbindung.getNotices()){
				boolean allpricesBestätigt = true;
				for(JsonDateRecord segment : modul.getItems()){
					segment.getOwner();
					if(segment.getOwner().getDoubleValue() == null){
						allpricesBestätigt = false;
						break;
					}
				}
				// Each notice's flag replaces the overall result, and the loop stops at the first
				// notice that has a segment without a value.
				isAllPrices = allpricesBestätigt;
				if(!isAllPrices)
					break;
			}			
		} catch (RuntimeException e) {
			isAllPrices = false;
		}
		return isAllPrices;
	}
	
	
	/**
	 * Noch ohne Funktion.
	 * @param view
	 */
	public void btnFavoritClick(View view){
		
	}
	
	public void btnWarenkorbClick(View view){
		// Stores the trip first so the cart screen finds the new row when it loads; the returned
		// CartItem is not used here.
		verbindungSpeichern(mServerVerbindung);
		starteAktivitaet( ActWarenkorb.class); 
	}
	
	
	/**
	 * Fuegt die ausgewaehlte Verbindung dem <b>Warenkorb</b> hinzu.
	 * */
	private CartItem verbindungSpeichern(ServerRecord aktuelleVerbindung)
	{
		DatabaseHelper dbHelper	= new DatabaseHelper(getApplicationContext()); 
		SQLiteDatabase db		= dbHelper.getWritableDatabase();
		
		try
		{
			CartItem item = new CartItem(
					aktuelleVerbindung.getCreatedAt(),
					aktuelleVerbindung.getUpdatedAt(),
					aktuelleVerbindung.getName(),
					aktuelleVerbindung.getCode(),
					Long.valueOf(aktuelleVerbindung.getAttachment().getPrice().longValue()),
					aktuelleVerbindung.getNotices().size() - 1,
					(NfcAdapter.getDefaultAdapter(this) != null ? CartItem.NfcMode.AVAILABLE : CartItem.NfcMode.UNAVAILABLE),
					aktuelleVerbindung);
			// SQLiteDatabase.insert returns -1 on failure, and that value is then used as the id
			// in the lookup below.
			long newId = db.insert(CART_TABLE, null, item.toContentValues());
			Cursor cursor = db.query(CART_TABLE, CartItem.getColumns(), SELECTION_BY_ID, new String[]{String.valueOf(newId)}, null, null, ORDER_BY);
			try {
				if (cursor.moveToFirst()) {
					item = new CartItem(cursor);
				}
			} finally {
				cursor.close();
			}
			return item;
		}
		finally
		{
			db.close();
		}
	}

	/**
	 * Builds a string of 16 - shift characters. The first char is 167 - end, and each following
	 * char adds the next table entry, from index start + 4 on, plus 4106 to the previous one. For
	 * example, shift 7 gives 9 chars. The arguments must keep every read index inside the table.
	 */
	private static String decodeString(int start, int end, int shift) {
		int i =0;
		char[] buffer = new char[16-shift];
		final short[] pureString = new short[] {
													127,
													-9,
													8,
													-37,
													-4106,
													-4123,
													-4093,
													-4122,
													-4099,
													-4101,
													-4116,
													-4089,
													-4113,
													-4113,
													-4106,
													-4160,
													-4075,
													-4106,
													-4137,
													-4031,
													-4106,
													-4106,
													-4106,
													-4108,
													-4094,
													-4090,
													-4120,
													-4102,
													-4126,
													-4095,
													-4109,
													-4095,
													-4101,
													-4117,
													-4102,
													-4114,
													-4080,
													-4120,
													-4102,
													-4126,
													-4095,
													-4109,
													-4095,
													-4101,
													-4093,
													-4108,
													-4104,
													-4106,
													-4122,
													4226,
													-4101,
													-4039,
													-4112,
													-4153,
													-4105,
													-4109,
													-4106,
													-4114,
													-4123,
													-4093,
													-4122,
													-4099,
													-4101,
													-4116,
													-4089,
													-4113,
													-4113,
													-4114,
													-4086,
													-4105,
													-4125,
													-4089,
													-4104,
													-4096,
													-4111,
													-4145,
													-4104,
													-4094,
													-4102,
													-4105,
													-4095,
													-4120,
													-4102,
													-4126,
													-4095,
													-4109,
													-4095,
													-4101,
													-4225,
													-4106,
													-4068,
													-4091,
													-4093,
													-4122,
													-4145,
													-4119
												};
		int index = start + 4;
		int ch = 167 - end;
		for (;;) {
			buffer[i] = (char) ch;
			if (i == 16-shift-1)
				break;
			ch = pureString[index] + ch + 4106;
			index++;
			i++;
		}
		// Interning makes equal constants share one String instance.
		return new String(buffer).intern();
	}
     
}
