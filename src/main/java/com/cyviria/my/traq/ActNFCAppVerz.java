/*
 * Reads the card from the NFC tag the activity was started with and shows its application and each
 * entitlement as rows of an expandable list. onCreate starts a Card.CardTask in its read mode with
 * a DirectoryReader, which writes the read's progress and errors into infoText and passes the
 * finished payload to show. show builds one group for the application and one per entitlement,
 * each paired with its own child rows. Both the bottom bar's check-in/check-out button and
 * btnCicoClick go through a licence check first.
 */
package com.cyviria.my.traq;

import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.cyviria.my.traq.actionbar.BottomActionActivity;

import java.io.Serializable;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import unnamed.Card;
import unnamed.CardApplication;
import unnamed.CardValidityChecker;
import unnamed.Entitlement;
import unnamed.EntitlementTerms;
import unnamed.ErrorCodeException;
import unnamed.ExpandableResultAdapter;
import unnamed.ItemId;
import unnamed.LicenseStore;
import unnamed.LicenseVerifier;
import unnamed.OpenCicoAction;
import unnamed.ParcelablePayload;
import unnamed.PriceLookup;
import unnamed.ResultCallback;
import unnamed.StatusCode;

/**
 * The card's application directory: reads the card of the tag it is started with and lists its
 * application and the entitlements the application holds, each with whether it is valid; opens
 * check-in/check-out where the licence allows.
 */
public class ActNFCAppVerz extends BottomActionActivity {

	/** The keys of a row's map, as ExpandableResultAdapter reads them (seen at run time). */
	private static final String HEADLINE = "HEADLINE";
	private static final String LEFT = "VALUE_LEFT";
	private static final String RIGHT = "VALUE_RIGHT";

	private TextView infoText;
	private ExpandableListView list;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lay_nfc_app_verz);
		infoText = (TextView) findViewById(R.id.lblAppVerzInfo);
		list = (ExpandableListView) findViewById(R.id.lvNFCAppVerz);
		// Without a tag nothing is read, so the list stays empty and infoText keeps its layout
		// text.
		Tag tag = getIntent().getParcelableExtra(NfcAdapter.EXTRA_TAG);
		if (tag != null) {
			Card card = new Card(tag);
			// CardTask is an inner class of Card, so it is created on this instance; the
			// two-argument constructor selects the read path, which reports back through
			// DirectoryReader on the UI thread.
			card.new CardTask(tag, new DirectoryReader()).execute();
		}
	}

	/**
	 * Child rows pass an empty headline and use only the left and right values.
	 */
	private static Map<String, String> row(String headline, String left, String right) {
		Map<String, String> row = new HashMap<String, String>();
		row.put(HEADLINE, headline);
		row.put(LEFT, left);
		row.put(RIGHT, right);
		return row;
	}

	/** Shows the card's application and its entitlements. */
	void show(ParcelablePayload payload) {
		CardApplication application = (CardApplication) payload.payload;
		// The ItemId from the key of the application's ApplicationRecord; its two parts fill the
		// application's headline and child rows.
		ItemId id = application.\u02cb().\u02ca().\u02ca();
		StatusCode status = application.\u02cb().\u02cb();
		// The application shows as blocked when the status value is 19 or when
		// LicenseStore.hasLicenseRecord matches this id and status; otherwise it shows as valid.
		boolean blocked = status.\u02ca() == 19 || LicenseStore.hasLicenseRecord(this, 0, id.\u02ca(), id.\u02cb(), status.\u02cb());
		ExpandableResultAdapter.ResultData data = new ExpandableResultAdapter.ResultData();
		data.groups.add(row(getString(R.string.KInfo), getString(R.string.applikation) + " " + id.\u02ca(),
				getString(blocked ? R.string.gesperrt : R.string.gueltig)));
		// Each group added here gets exactly one children list right after it, so groups and
		// children keep the same length and order.
		ArrayList<Map<String, String>> children = new ArrayList<Map<String, String>>();
		children.add(row("", getString(R.string.applikationsnummer), id.\u02ca().toString()));
		children.add(row("", getString(R.string.organisation_der_applikation), id.\u02cb().toString()));
		children.add(row("", getString(R.string.anzahl_berechtigungen), String.valueOf(payload.extras.size())));
		data.children.add(children);

		CardValidityChecker checker = new CardValidityChecker(this, payload);
		DateFormat dateFormat = DateFormat.getDateInstance();
		for (Object extra : payload.extras) {
			// Every extra is cast to Entitlement, so a payload holding anything else throws a
			// ClassCastException here, outside the try below.
			EntitlementTerms terms = ((Entitlement) extra).\u02ca().\u02cb();
			PriceLookup product = PriceLookup.find(this, terms.\u02cb().number, terms.\u02cb().organisationId);
			String validity = dateFormat.format(terms.\u02cf().toDate()) + " - " + dateFormat.format(terms.\u141d().toDate());
			String state;
			// A selected entitlement is valid; otherwise a matching card record marks it blocked
			// and anything else is invalid. Any Throwable from the checker is shown as invalid, so
			// one bad entry cannot stop the rest of the list.
			try {
				state = getString(checker.isSelected((Serializable) extra) ? R.string.gueltig
						: checker.checkCardRecord((Serializable) extra) ? R.string.gesperrt : R.string.ungueltig);
			} catch (Throwable e) {
				state = getString(R.string.ungueltig);
			}
			// The headline is the product's name when PriceLookup finds one; otherwise it is the
			// raw number from the terms.
			data.groups.add(row(product != null ? product.getName() : terms.\u02cb().number.toString(), validity, state));
			children = new ArrayList<Map<String, String>>();
			children.add(row("", getString(R.string.berechtigung_nummer), terms.\u02ca().\u02ca() + "/" + terms.\u02ca().\u02cb()));
			children.add(row("", getString(R.string.gueltig_von), dateFormat.format(terms.\u02cf().toDate())));
			children.add(row("", getString(R.string.gueltig_bis), dateFormat.format(terms.\u141d().toDate())));
			data.children.add(children);
		}
		list.setAdapter(new ExpandableResultAdapter(this, data));
		// Group 0 is always the application, so its details open first.
		list.expandGroup(0);
		infoText.setText(getString(R.string.KInfo));
	}

	/** Check-in/check-out opens where the licence unlocks it (OpenCicoAction). */
	public void btnCicoClick(View view) {
		LicenseVerifier.create().check(this, new OpenCicoAction(this, this), false);
	}

	/** Tells on the screen how the read goes. */
	private final class DirectoryReader implements ResultCallback {
		@Override
		public void onProgress(Card card, Integer maximumNumberOfBlocks) {
			infoText.setText(R.string.karte_wird_gelesen_);
		}

		@Override
		public void onUpdate(Integer... progress) {
		}

		@Override
		public void onStart() {
			// CardTask calls onStart only when the read ends in a TagLostException, so this shows
			// the card-lost text.
			infoText.setText(R.string.nfc_card_tag_lost);
		}

		@Override
		public void onFinish() {
		}

		@Override
		public void onError(Exception error) {
			// An ErrorCodeException means the card type is not supported; any other error shows
			// the general read-error text followed by the retry hint.
			infoText.setText(error instanceof ErrorCodeException ? getString(R.string.diese_kartenart_wird_leider_nicht_unterst_tzt_)
					: getString(R.string.fehler_beim_lesen_der_karte_) + getString(R.string.bitte_versuchen_sie_es_erneut_));
		}

		@Override
		public void onResult(ParcelablePayload payload) {
			show(payload);
		}
	}
}
