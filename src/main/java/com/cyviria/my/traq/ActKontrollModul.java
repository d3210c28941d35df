package com.cyviria.my.traq;

import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.cyviria.my.traq.actionbar.BottomActionActivity;

import java.io.Serializable;

import unnamed.BackStackVisibilityListener;
import unnamed.Card;
import unnamed.Entitlement;
import unnamed.FileImportTask;
import unnamed.IntentRouter;
import unnamed.KontrollModuleTask;
import unnamed.LicenseVerifier;
import unnamed.NfcHelper;
import unnamed.ParcelablePayload;
import unnamed.ShowCsvFragmentAction;

/**
 * The control module: reads the card held to the device and shows its entitlements, their
 * details and the card's transactions, and sends the collected check-in data to the server. The
 * licence check in onCreate decides what the module may do (IntentRouter): without the values it
 * grants, the card goes to the card directory.
 */
public class ActKontrollModul extends BottomActionActivity implements DialogKontrolleBerechtigungsauswahl.SelectionListener {

	private NfcHelper nfcManager;
	/** The module's own view: the hint to hold a card; hidden while a fragment shows. */
	private View contentView;
	/** What the last card read held. */
	private ParcelablePayload payload;
	/** The organisation whose entitlement is shown first, and the second value, from the licence. */
	private Integer firstValue;
	private Integer secondValue;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lay_kontrollmodul);
		contentView = findViewById(R.id.layKontrollModulInhalt);
		getSupportFragmentManager().addOnBackStackChangedListener(new BackStackVisibilityListener(this));
		nfcManager = new NfcHelper(this);
		LicenseVerifier.create().check(this, new IntentRouter(this, this), false);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (nfcManager.nfcAdapter != null) {
			// Foreground dispatch may only be on while the activity is resumed, so it is enabled
			// here and turned off in onPause. Devices without NFC skip both.
			nfcManager.nfcAdapter.enableForegroundDispatch(this, nfcManager.pendingIntent, nfcManager.intentFilters, nfcManager.techLists);
		}
	}

	@Override
	protected void onPause() {
		if (nfcManager.nfcAdapter != null) {
			// Foreground dispatch must be off before super.onPause() returns.
			nfcManager.nfcAdapter.disableForegroundDispatch(this);
		}
		super.onPause();
	}

	/** A card held to the device: read it. */
	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
		// Intents without a tag are ignored.
		if (tag != null) {
			Card card = new Card(tag);
			card.new CardTask(tag, new KontrollModuleTask(this, this)).execute();
		}
	}

	/** A card read begins: what an earlier card showed goes. */
	public static void handleProgress(ActKontrollModul modul) {
		clearBackStack(modul);
	}

	/** Shows the entitlements of the card read, the licence's organisation first. */
	public static void handleResult(ActKontrollModul modul, ParcelablePayload payload) {
		modul.payload = payload;
		// Pops what an earlier card showed before adding the new view, so this path leaves a
		// single back stack entry.
		clearBackStack(modul);
		FragmentTransaction t = modul.getSupportFragmentManager().beginTransaction();
		t.add(R.id.fragBerechtigungsansicht, FragKontrolleBerechtigungsansicht.newInstance(payload, modul.firstValue));
		// Putting it on the back stack lets Back remove the view and lets clearBackStack pop it.
		t.addToBackStack(null);
		t.commit();
		// Run now so shownEntitlements finds the fragment straight away.
		modul.getSupportFragmentManager().executePendingTransactions();
		modul.contentView.setVisibility(View.GONE);
	}

	/** Turns the entitlements' pager to the given entitlement of the card read. */
	public void handleNode(Serializable node) {
		FragKontrolleBerechtigungsansicht shown = shownEntitlements();
		// Gives -1 when no card was read or the node is not among its entitlements, and the pager
		// then stays put.
		int index = payload == null ? -1 : payload.extras.indexOf(node);
		if (shown != null && index >= 0) {
			shown.detailPager.setCurrentItem(index);
		}
	}

	@Override
	public void onSelection(Serializable obj) {
		handleNode(obj);
	}

	public static void setFirstValue(ActKontrollModul modul, Integer value) {
		modul.firstValue = value;
	}

	public static void setSecondValue(ActKontrollModul modul, Integer value) {
		modul.secondValue = value;
	}

	public static void clearBackStack(ActKontrollModul modul) {
		// A null name with POP_BACK_STACK_INCLUSIVE pops every entry, synchronously.
		modul.getSupportFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
	}

	public static View getContentView(ActKontrollModul modul) {
		return modul.contentView;
	}

	private FragKontrolleBerechtigungsansicht shownEntitlements() {
		return (FragKontrolleBerechtigungsansicht) getSupportFragmentManager().findFragmentById(R.id.fragBerechtigungsansicht);
	}

	/** Lists the card's transactions of the entitlement shown. */
	public void btnTransaktionenClick(View view) {
		FragKontrolleBerechtigungsansicht shown = shownEntitlements();
		// Nothing happens until a card was read and its entitlements show.
		if (payload != null && shown != null) {
			DialogKontrolleTransaktionsliste.newInstance(payload, shown.detailPager.getCurrentItem())
					.show(getSupportFragmentManager(), null);
		}
	}

	/** Shows the product data of the entitlement shown. */
	public void btnZeigeDetailsClick(View view) {
		FragKontrolleBerechtigungsansicht shown = shownEntitlements();
		if (payload != null && shown != null) {
			FragmentEfsDialog dialog = new FragmentEfsDialog();
			// The pager's page number indexes payload.extras, as in handleNode.
			dialog.selectedItem = ((Entitlement) payload.extras.get(shown.detailPager.getCurrentItem())).\u02cb().\u02ca();
			dialog.show(getSupportFragmentManager(), null);
		}
	}

	/** Lets the inspector pick one of the card's entitlements. */
	public void btnBerechtigungsauswahlClick(View view) {
		if (payload != null) {
			DialogKontrolleBerechtigungsauswahl.newInstance(payload).show(getSupportFragmentManager(), null);
		}
	}

	/** Sends the collected check-in data to the server and shows how it went. */
	public void btnDatenUebertragenClick(View view) {
		new FileImportTask(this, new ShowCsvFragmentAction(this)).execute();
	}
}
