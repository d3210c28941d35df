/*
 * A dialog fragment that lists choices from a ParcelablePayload in an AlertDialog. newInstance
 * stores the payload in the fragment arguments, and onCreate reads it back and builds a
 * CardValidityChecker from it. onCreateDialog then builds the list from the payload's extras with
 * a PermissionClickListener. onAttach requires the host activity to implement SelectionListener
 * and fails otherwise. Keeping the payload in the arguments lets a recreated fragment restore it.
 */
package com.cyviria.my.traq;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import java.io.Serializable;

import unnamed.CardValidityChecker;
import unnamed.ParcelablePayload;
import unnamed.PermissionClickListener;
import unnamed.PermissionSelectionAdapter;

public class DialogKontrolleBerechtigungsauswahl extends DialogFragment
{
	private static final String KEY_BERECHTIGUNG = decodeString( 40, 0, 77).intern();
	private static final String DIALOG_TITLE = decodeString( 17, 7, 58).intern();
	private static final String MISSING_LISTENER_MESSAGE = decodeString( 0, 46, 0).intern();
	private CardValidityChecker adapter;
	private ParcelablePayload selection;
	private SelectionListener listener;


	public static CardValidityChecker getAdapter(DialogKontrolleBerechtigungsauswahl dialogKontrolleBerechtigungsauswahl)
	{
		return dialogKontrolleBerechtigungsauswahl.adapter;
	}


	public static SelectionListener getListener(DialogKontrolleBerechtigungsauswahl dialogKontrolleBerechtigungsauswahl)
	{
		return dialogKontrolleBerechtigungsauswahl.listener;
	}


	/**
	 * Liest die Berechtigung ein, die angezeigt werden soll
	 */
	public static DialogKontrolleBerechtigungsauswahl newInstance(ParcelablePayload berechtigung)
	{
		DialogKontrolleBerechtigungsauswahl dialog = new DialogKontrolleBerechtigungsauswahl();

		Bundle bundle = new Bundle();
		bundle.putParcelable(
				KEY_BERECHTIGUNG,
				berechtigung);
		dialog.setArguments(bundle);
		
		return dialog;
	}


	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// getArguments is null unless the dialog was created through newInstance, so direct
		// construction fails here.
		selection = getArguments().getParcelable(KEY_BERECHTIGUNG);
		adapter = new CardValidityChecker(getActivity(), selection);
	}


	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		// selection.extras supplies the list entries, so the payload must carry them.
		PermissionSelectionAdapter dialogAdapter = new PermissionSelectionAdapter(this, getActivity(), selection.extras);
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		builder
			.setTitle(DIALOG_TITLE)
			.setNegativeButton(R.string.abort, null)
			.setAdapter(dialogAdapter, new PermissionClickListener(this, dialogAdapter));

		return builder.create();
	}


	/**
	 * Checkt ob die ausgewählte Aktivität ein Verbindungsauswahl-Interface besitzt, wenn nicht
	 * wird ein Fehler geworfen. Falls sie es besitzt, wird dort entsprechend instanziert mittels des interface 
	 * das Listener instanziert.
	 * <p>Die Activity muss das implementieren! Pflicht!</p>
	 * */
	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		
		try
		{
			listener = (SelectionListener) activity;
		}
		catch (ClassCastException e)
		{
			// Rethrows with the activity's string form plus a fixed message, so the failure names
			// the offending activity.
			throw new ClassCastException(activity.toString() + MISSING_LISTENER_MESSAGE);
		}
	}


	/**
	 * Callback that the host activity must implement; onAttach stores the activity as this
	 * listener.
	 */
	public interface SelectionListener
	{
		public void onSelection(Serializable obj);
	}

	/**
	 * Builds offset + 13 bytes. The first is begin * 2 + 32, and each following byte adds the
	 * table entry, from index end + 4 on, minus 3. The String(byte[], int) constructor with high
	 * byte 0 turns each byte, taken as 0 to 255, into one char.
	 */
	private static String decodeString(int begin, int offset, int end) {
		final byte[] low = new byte[] { 5, -88, 120, -67, 80, 11, 1, 4, -81, 76,
				7, 6, -1, -4, 11, -5, 12, 9, -81, 46, 39, 2, 9, 1, 0, 0, 3, -4,
				-32, 38, 16, -10, 1, 8, 15, -8, 1, 17, -4, -4, 15, -15, 23, 1, 7,
				-19, 10, 7, -37, 40, -5, 14, 6, -5, -24, 32, 13, 4, -12, 12, -6,
				16, 38, 16, -10, 1, 8, 15, -8, 1, 17, -4, -4, 15, -15, 23, 1, 7,
				-19, 10, 7, -12, 20, -14, 15, -11, 18, -5, 0, -28, 32, 22, -16 };
		byte[] buffer = new byte[offset + 13];
		int i = 0;
		int index = end + 4;
		int ch = begin * 2 + 32;
		for (;;) {
			buffer[i++] = (byte) ch;
			if (i == offset + 13)
				break;
			ch += low[index++] - 3;
		}
		return new String(buffer, 0);
	}

}
