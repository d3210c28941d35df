/*
 * An abstract Android activity that runs an NFC check-in or check-out against an IsoDep card, with
 * the result handed to subclasses through onTransactionResult. startTransaction resets checkState
 * and shows a prompt. onNewIntent, while scanPending is set, starts NfcCheckInTask with the
 * scanned tag. On a worker thread, the task calls readCardData, which parses the card, fills
 * entries and rawEntries, and picks currentEntry through loadEntries and isEligible. It then calls
 * canProceed and finally processTag, which talks to ServerApi, opens a card session and writes a
 * text log with a digest to external storage. applyCheckResult runs on the UI thread and either
 * shows a follow-up prompt or reports; every step records outcomes as bits in checkState.count.
 */
package com.cyviria.my.traq;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.text.format.DateFormat;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

import unnamed.BinaryRecord;
import unnamed.FatDateTime;
import unnamed.DateRecord;
import unnamed.TripRecord;
import unnamed.StopReference;
import unnamed.BinaryRecordHeader;
import unnamed.ErrorCodeException;
import unnamed.ByteRecordHeader;
import unnamed.KeyMaterial;
import unnamed.IsoDepCard;
import unnamed.StationLocation;
import unnamed.ServerApi;
import unnamed.NfcHelper;
import unnamed.EncryptedDbHelper;
import unnamed.DatabaseHelper;
import unnamed.PermissionStatusUpdater;
import unnamed.ReflectionHelper;
import unnamed.SectionHolder;
import unnamed.JsonRecordBuilder;
import unnamed.ProtocolHeader3;
import unnamed.JsonValueWriter;
import unnamed.JsonValueReader;
import unnamed.JsonSetterBuilder;
import unnamed.JsonTextReader;
import unnamed.PriceLookup;
import unnamed.TransactionRecord3;
import unnamed.ParcelableRoute;
import unnamed.LicenseVerifier;
import unnamed.ByteUtils2;
import unnamed.SelectFirstModeListener;
import unnamed.SelectSecondModeListener;
import unnamed.LocationResetClickListener;
import unnamed.ModeSelectClickListener;
import unnamed.ItemIdCallback;
import unnamed.ResetLocationClickListener;
import unnamed.CancelLocationListener;
import unnamed.LocationDismissListener;
import unnamed.DevFlagHelper;

public abstract class ActCiCoNFCLoc extends ActLocalizationBottom
{
	// Constants
	private static final short[] shortTable = {34, 74, 74, -66, 54, 36, -16, 22, 4, 1, -51, 3, -41, 3, 26, 3, 56, 19, 6, 6, 16,
			-33, 39, -50, 6, 16, -32, 38, -8, -27, -2, 50, 32, -8, 16, 3, -3, 0, 13, 4, -12, -3, 23, 0, -8, 16, 3, 3,
			-33, 39, -50, 5, -28, 36, 16, -7, -33, 54, 32, -8, 16, 3, -3, 0, 13, 4, -12, -3, 19, 6, -8, -27, -2, -4, 5,
			-28, 36, 16, -7, -33, 54, 32, -8, 16, 3, -3, 0, 13, 4, -12, -3, 24, 8, -6, -48, -9, -14, 36, 16, -7, -33,
			54, 32, -8, 16, 3, -3, 0, 13, 4, -12, -3, 23, 9, -8, -8, -18, 39, -49, 4, -2, -2, 19, 6, -8, -3, -7, 1, 4,
			-4, 21, -8, 5, 0, -8, -24, -2, 5, 6, -13, 4, 2, -27, 33, 17, 0, -8, 16, 3, 5, -73, 4, 6, 24, -44, 45, 0, 11,
			41, -35, 47, -63, 42, 16, 26, -12, -70, 76, 13, 4, -81, 81, 10, 0, -79, 80, -1, 14, -81, 72, 7, 8, -6, 11,
			-74, 49, -5, 0, -19, 60, 129, -121, 4, 1, 1, 12, -75, 54, 29, -9, 20, 5, -1, -5, 10, 2, -6, -66, 80, 140,
			-140, 8, 0, -3, 8, -68, 50, 3, -1, 0, 5, -7, 22, -8, 9, 2, -75, 68, 23, -12, -67, 54, 32, -8, 16, 3, -3, 0,
			13, 4, -12, -65, -2, 10, 13, 5, 3, 1, -14, 16, 8, 18, 3, -36, 30, -36, 33, -14, 16, 8, -12, 0, 22, -12, 12,
			16, -7, 17, 0, -3, -2, -51, 67, -5, 0, -50, 58, 22, -1, 1, -14, -48, 41, -16, 9, 43, -6, -6, 16, -38, 30,
			-65, 38, 41, -35, 47, 41, -35, 47, -63, 24, 38, 16, -10, 1, 8, 15, -8, 1, 17, -4, -4, 15, -67, 26, 32, 22,
			-12, 12, 15, 5, -5, 22, -14, 10, -5, 3, -5, 16, 5, -9, 11, -9, 16, 6, -9, 1, 22, -8, 9, 2, 15, -2, 1, -14,
			-13, -6, 22, -1, -15, 6, 16, -3, 6, -5, 15, -11, 15, 0, 7, -18, 32, -8, 16, 3, -3, 0, 13, 4, -12, -3, 23, 0,
			-8, 16, 3, 3, -33, 39, -50, 5, -28, 36, 16, -7, -33, 54, 32, -8, 16, 3, -3, 0, 13, 4, -12, -3, 19, 6, -8,
			-27, -2, -4, 5, -28, 36, 16, -7, -33, 54, 32, -8, 16, 3, -3, 0, 13, 4, -12, -3, 24, 8, -6, -48, -10, -13,
			36, 16, -7, -33, 54, 32, -8, 16, 3, -3, 0, 13, 4, -12, -3, 23, 9, -8, -8, -18, 39, -49, 4, 14, 6, 52, 9, -3,
			15, -43, 52, 5, 6, 24, -43, 24, 16, -4, 32, -8, 16, 3, -3, 0, 13, 4, -12, 37, 0, -8, 20, -7, 12, -12, 29, 7,
			8, -75, 39, 40, 1, 1, 17, 4, 0, 54, 41, -8, -8, -18, 39, -50, -16, 9, 27, -14, 7, 6, 16, -34, -9, 5, 16, 9,
			14, 8, 50, 6, 16, -34, -9, 5, 11, 14, -3, 15, 1, -60, 61, 4, 1, 4, 12, -64, 66, 15, -72, 73, 1, -14, 19, 82,
			6, -8, -27, 30, -36, 1, -14, 16, 8, 4, 8, -6, 3, 3, 3, 3, 8, 47, 2, -5, 6, 1, -33, 40, -4, 16, -4, 1, 17,
			-80, 70, 1, 14, 3, -4, 2, -64, 30, 3, 3, 3, 68, 18, 3, -30, 38, -8, -27, 30, -36, 16, -7, 17, 0, -3, -2,
			-51, 67, -5, 0, -50, 54, 5, 20, -8, 9, 2, -61, 41, -12, 1, 8, 26, -24, 8, 13, -13, 15, 10, -14, 16, -10, 2,
			4, 8, -49, 70, 9, -3, 15, -43, 52, 5, -52, 5, 25, 20, 5, -12, 12, -62, 23, 50, 3, -1, 0, 5, -7, 22, -8, 9,
			2, 8, -12, 0, 22, -12, 12, 7, -10, 7, 2, 9, 1, 0, 0, 3, -4, 29, -43, -14, 73, 2, 6, 7, -2, 1, 17, -13, 8, 7,
			-8, 9, 1, 12, -61, -11, 54, 36, -16, 22, 4, 1, -51};
	/**
	 * Operand used to derive decodeString arguments through shifts and masks at the call sites, so
	 * changing it changes every string those calls produce.
	 */
	private static int seed = 187;

	// Fields
	public Map<Long, TripRecord> recordsById;
	/**
	 * onNewIntent only hands tags to NfcCheckInTask while this is true, and applyCheckResult
	 * clears it when a run finishes, so each prompt processes one tag.
	 */
	public boolean scanPending;
	public ActLocalizationBottom.LocationMode mode;
	/**
	 * Transaction records parsed from the card by readCardData, cleared and refilled on every
	 * read; findActiveEntry searches them for an open check-in or check-out.
	 */
	private LinkedList<TransactionRecord3> entries;
	/**
	 * Entity records decoded from the card's key-linked files. loadEntries matches them against
	 * database candidates, and applyCheckResult empties the list after each run.
	 */
	private LinkedList<Serializable> rawEntries;
	/**
	 * Per-transaction outcome, replaced by startTransaction. count is a bit set: readCardData,
	 * loadEntries, isEligible, canProceed, processTag and runCheckIn each OR in their own flag,
	 * and applyCheckResult tests bits 0x10 and 8 to pick a follow-up prompt.
	 */
	TripRecord checkState;
	private NfcHelper nfcForeground;
	private AlertDialog dialog;
	/**
	 * Candidate chosen by loadEntries, with entity set to the matching raw entry. findActiveEntry
	 * and processTag dereference it, so they must only run after loadEntries returned true.
	 */
	private PendingCheckIn currentEntry;
	/**
	 * Scratch list filled from the database by loadEntries and cleared at its end, so it is empty
	 * between calls.
	 */
	private ArrayList<PendingCheckIn> candidates;
	/**
	 * Sent to the server as the session number in processTag, and used as the log file name
	 * prefix; -1 until setSessionId is called.
	 */
	private Integer sessionId;
	private boolean isCheckIn;
	private EncryptedDbHelper dbHelper;
	/**
	 * Set when applyCheckResult shows a follow-up prompt. canProceed then skips its checks once
	 * and clears it, so the scan after the user's answer is not stopped by the same condition.
	 */
	private boolean promptShown;
	/**
	 * Card object built from the select response in readCardData and read reflectively by
	 * isEligible and processTag; applyCheckResult replaces it with an empty instance.
	 */
	private Serializable cardSession;
	private Serializable activeItem;

	// Construction
	public ActCiCoNFCLoc()
	{
		this.sessionId = Integer.valueOf(-1);
		this.dialog = null;
		this.scanPending = false;
		this.isCheckIn = false;
		this.mode = ActLocalizationBottom.LocationMode.NONE;
		this.entries = new LinkedList<TransactionRecord3>();
		this.rawEntries = new LinkedList<>();
		this.candidates = new ArrayList<PendingCheckIn>();
		this.promptShown = false;
	}

	// Access
	public static void setSessionId(ActCiCoNFCLoc obj, Integer sessionId)
	{
		obj.sessionId = sessionId;
	}

	public static void setCheckState(ActCiCoNFCLoc obj, TripRecord checkState) {
		obj.checkState = checkState;
	}

	public static TripRecord getCheckState(ActCiCoNFCLoc obj)
	{
		return obj.checkState;
	}

	public static AlertDialog getDialog(ActCiCoNFCLoc obj) {
		return obj.dialog;
	}

	public static void clearDialog(ActCiCoNFCLoc obj)
	{
		obj.dialog = null;
	}

	public static void clearScanPending(ActCiCoNFCLoc obj) {
		obj.scanPending = false;
	}

	public static ActLocalizationBottom.LocationMode getMode(ActCiCoNFCLoc obj) {
		return obj.mode;
	}

	public static void clearPromptShown(ActCiCoNFCLoc obj)
	{
		obj.promptShown = false;
	}

	/**
	 * Returns false when the card state contradicts the requested mode. A check-in record (type
	 * 11) while checking in sets 0x10. A check-out record (type 12) while checking out, or no open
	 * record while checking out, sets 8. Everything else returns true. It calls findActiveEntry,
	 * so it needs currentEntry from a successful readCardData.
	 */
	static boolean canProceed(ActCiCoNFCLoc obj) {
		if (!obj.promptShown) {
			TransactionRecord3 entry;

			if ((entry = obj.findActiveEntry()) != null) {
				Short s;

				if ((s = entry.header.transactionType) == 11) {
					if (obj.mode == ActLocalizationBottom.LocationMode.CHECK_IN) {
						obj.checkState.count |= 0x10;
						return false;
					}
				} else if (s == 12) {
					if (obj.mode == ActLocalizationBottom.LocationMode.CHECK_OUT) {
						obj.checkState.count |= 8;
						return false;
					}
				}
			} else if (obj.mode == ActLocalizationBottom.LocationMode.CHECK_OUT)
			{
				obj.checkState.count |= 8;
				return false;
			}
		} else {
			// A prompt was just answered, so this run proceeds without repeating the mode checks.
			obj.promptShown = false;
		}

		return true;
	}

	// Methods
	final boolean processTag(Tag tag)
	{
		try {
			IsoDep dep;

			(dep = IsoDep.get(tag)).setTimeout(20000);
			if (!dep.isConnected()) {
				dep.connect();
			}

			IsoDepCard card;

			(card = new IsoDepCard(dep)).selectAndRead();

			// card data classes are resolved by name at runtime
			Object cardBlock;
			try {
				// Each reflective call below is wrapped so that the cause of the invocation
				// wrapper is rethrown, letting the outer catches see the card or server exception
				// itself rather than a reflection wrapper.
				cardBlock = ReflectionHelper.lookup("\u05d9").getMethod("\u02ce", null).invoke(cardSession, null);
			} catch (Throwable e) {
				throw e.getCause();
			}
			Object cardCounter;
			try {
				cardCounter = ReflectionHelper.lookup("\uff9e").getMethod("\u02ca", null).invoke(cardBlock, null);
			} catch (Throwable e) {
				throw e.getCause();
			}
			Integer counterValue;
			try {
				counterValue = (Integer) ReflectionHelper.lookup("\u02b9").getMethod("\u02ca", null).invoke(cardCounter, null);
			} catch (Throwable e) {
				throw e.getCause();
			}
			// Counter read from the card; one more than it becomes the new record's
			// applicationSeq, e.g. 41 gives 42.
			int counter = counterValue;
			Object entityData;
			try {
				entityData = ReflectionHelper.lookup("\u02c7").getMethod("\u02ca", null).invoke(currentEntry.entity, null);
			} catch (Throwable e) {
				throw e.getCause();
			}
			DateRecord keyRecord;
			try {
				keyRecord = (DateRecord) ReflectionHelper.lookup("\u2071").getMethod("\u02ca", null).invoke(entityData, null);
			} catch (Throwable e) {
				throw e.getCause();
			}
			// Key id taken from the current entry's DateRecord pointer. It selects the card file,
			// goes to the server as priority and opens the session, so all three use the same key.
			byte keyId = keyRecord.pointer.byteValue();
			final Integer sessionIdLocal = sessionId;
			short decodeKey = shortTable[530];
			decodeString(decodeKey, decodeKey | 0x131, shortTable[157]);
			int nextIndex = counter + 1;

			// Reservation request: a zero long, the session id and the byte 2. The first long in
			// the reply becomes createdAt, which is reused in the setter and in the release call
			// in the finally block.
			JsonValueWriter request = new JsonValueWriter();
			request.putLong(Long.valueOf(0L));
			request.putInteger(sessionIdLocal);
			request.putByte(Byte.valueOf((byte) 2));
			new ByteUtils2();
			ServerApi.getInstance(this);

			JsonValueReader reader = ServerApi.fetchReservation(request);
			final Long createdAt = reader.getLong();

			try {
				// A non-zero status byte aborts as an IOException, which the catch below turns
				// into flag 0x40 after the finally block has released the reservation.
				if (reader.getByte().byteValue() != 0) {
					throw new IOException(new StringBuilder(decodeString(shortTable[179] - 1, shortTable[37], shortTable[5])).append(reader.getByte()).toString());
				}

				// Read transaction files from card
				BinaryRecordHeader header = card.selectFile(reader.getString(), keyId);

				JsonSetterBuilder setter = new JsonSetterBuilder();

				// The setter's field names do not describe their contents. They carry createdAt,
				// the session id, the byte 2, the key id, the card owner id and organisation, the
				// entity's id, organisation and stop values, and three protocol version bytes.
				setter.setCreatedAt(createdAt);
				setter.setCount(sessionIdLocal);
				setter.setStatus(Byte.valueOf((byte) 2));
				setter.setPriority(Byte.valueOf(keyId));

				Object ownerBlock;
				try {
					ownerBlock = ReflectionHelper.lookup("\u05d9").getMethod("\u02cb", null).invoke(cardSession, null);
				} catch (Throwable e) {
					throw e.getCause();
				}
				Object ownerData;
				try {
					ownerData = ReflectionHelper.lookup("\u1427").getMethod("\u02ca", null).invoke(ownerBlock, null);
				} catch (Throwable e) {
					throw e.getCause();
				}
				Object ownerRef;
				try {
					ownerRef = ReflectionHelper.lookup("\u1428").getMethod("\u02ca", null).invoke(ownerData, null);
				} catch (Throwable e) {
					throw e.getCause();
				}
				Long ownerId;
				try {
					ownerId = (Long) ReflectionHelper.lookup("\ufe73").getMethod("\u02ca", null).invoke(ownerRef, null);
				} catch (Throwable e) {
					throw e.getCause();
				}
				setter.setDeletedAt(ownerId);

				Object ownerBlock2;
				try {
					ownerBlock2 = ReflectionHelper.lookup("\u05d9").getMethod("\u02cb", null).invoke(cardSession, null);
				} catch (Throwable e) {
					throw e.getCause();
				}
				Object ownerData2;
				try {
					ownerData2 = ReflectionHelper.lookup("\u1427").getMethod("\u02ca", null).invoke(ownerBlock2, null);
				} catch (Throwable e) {
					throw e.getCause();
				}
				Object ownerRef2;
				try {
					ownerRef2 = ReflectionHelper.lookup("\u1428").getMethod("\u02ca", null).invoke(ownerData2, null);
				} catch (Throwable e) {
					throw e.getCause();
				}
				Integer ownerOrganisation;
				try {
					ownerOrganisation = (Integer) ReflectionHelper.lookup("\ufe73").getMethod("\u02cb", null).invoke(ownerRef2, null);
				} catch (Throwable e) {
					throw e.getCause();
				}
				setter.setModifiedAt((long) ownerOrganisation.intValue());

				Object entityData2;
				try {
					entityData2 = ReflectionHelper.lookup("\u02c7").getMethod("\u02ca", null).invoke(currentEntry.entity, null);
				} catch (Throwable e) {
					throw e.getCause();
				}
				Object entityTerms;
				try {
					entityTerms = ReflectionHelper.lookup("\u2071").getMethod("\u02cb", null).invoke(entityData2, null);
				} catch (Throwable e) {
					throw e.getCause();
				}
				Object entityRef;
				try {
					entityRef = ReflectionHelper.lookup("\ufe7a").getMethod("\u02ca", null).invoke(entityTerms, null);
				} catch (Throwable e) {
					throw e.getCause();
				}
				Long entityId;
				try {
					entityId = (Long) ReflectionHelper.lookup("\u02c6").getMethod("\u02ca", null).invoke(entityRef, null);
				} catch (Throwable e) {
					throw e.getCause();
				}
				setter.setExpiresAt(entityId);

				Object entityData3;
				try {
					entityData3 = ReflectionHelper.lookup("\u02c7").getMethod("\u02ca", null).invoke(currentEntry.entity, null);
				} catch (Throwable e) {
					throw e.getCause();
				}
				Object entityTerms2;
				try {
					entityTerms2 = ReflectionHelper.lookup("\u2071").getMethod("\u02cb", null).invoke(entityData3, null);
				} catch (Throwable e) {
					throw e.getCause();
				}
				Object entityRef2;
				try {
					entityRef2 = ReflectionHelper.lookup("\ufe7a").getMethod("\u02ca", null).invoke(entityTerms2, null);
				} catch (Throwable e) {
					throw e.getCause();
				}
				Integer entityOrganisation;
				try {
					entityOrganisation = (Integer) ReflectionHelper.lookup("\u02c6").getMethod("\u02cb", null).invoke(entityRef2, null);
				} catch (Throwable e) {
					throw e.getCause();
				}
				setter.setUpdatedAt(Long.valueOf(entityOrganisation.intValue()));

				Object entityData4;
				try {
					entityData4 = ReflectionHelper.lookup("\u02c7").getMethod("\u02ca", null).invoke(currentEntry.entity, null);
				} catch (Throwable e) {
					throw e.getCause();
				}
				Object entityTerms3;
				try {
					entityTerms3 = ReflectionHelper.lookup("\u2071").getMethod("\u02cb", null).invoke(entityData4, null);
				} catch (Throwable e) {
					throw e.getCause();
				}
				StopReference stop;
				try {
					stop = (StopReference) ReflectionHelper.lookup("\ufe7a").getMethod("\u02cb", null).invoke(entityTerms3, null);
				} catch (Throwable e) {
					throw e.getCause();
				}
				setter.setLastModifiedAt(Long.valueOf(stop.number.intValue()));

				Object entityData5;
				try {
					entityData5 = ReflectionHelper.lookup("\u02c7").getMethod("\u02ca", null).invoke(currentEntry.entity, null);
				} catch (Throwable e) {
					throw e.getCause();
				}
				Object entityTerms4;
				try {
					entityTerms4 = ReflectionHelper.lookup("\u2071").getMethod("\u02cb", null).invoke(entityData5, null);
				} catch (Throwable e) {
					throw e.getCause();
				}
				StopReference stop2;
				try {
					stop2 = (StopReference) ReflectionHelper.lookup("\ufe7a").getMethod("\u02cb", null).invoke(entityTerms4, null);
				} catch (Throwable e) {
					throw e.getCause();
				}
				setter.setEndedAt(Long.valueOf(stop2.organisationId.intValue()));

				Object entityData6;
				try {
					entityData6 = ReflectionHelper.lookup("\u02c7").getMethod("\u02ca", null).invoke(currentEntry.entity, null);
				} catch (Throwable e) {
					throw e.getCause();
				}
				Object entityTerms5;
				try {
					entityTerms5 = ReflectionHelper.lookup("\u2071").getMethod("\u02cb", null).invoke(entityData6, null);
				} catch (Throwable e) {
					throw e.getCause();
				}
				Integer entityValue;
				try {
					entityValue = (Integer) ReflectionHelper.lookup("\ufe7a").getMethod("\u02ce", null).invoke(entityTerms5, null);
				} catch (Throwable e) {
					throw e.getCause();
				}
				setter.setPublishedAt((long) entityValue.intValue());
				setter.setName(ByteUtils2.toHexString(header.idBytes));
				setter.setTitle(ByteUtils2.toHexString(header.payload));
				setter.setLabel(ByteUtils2.toHexString(header.trailer));

				Object entityRecords;
				try {
					entityRecords = ReflectionHelper.lookup("\u02c7").getMethod("\u02cb", null).invoke(currentEntry.entity, null);
				} catch (Throwable e) {
					throw e.getCause();
				}
				ProtocolHeader3 protocol;
				try {
					protocol = (ProtocolHeader3) ReflectionHelper.lookup("\u02b3").getMethod("\u02ce", null).invoke(entityRecords, null);
				} catch (Throwable e) {
					throw e.getCause();
				}
				setter.setLevel(Byte.valueOf(protocol.kpvVersion.byteValue()));

				Object entityRecords2;
				try {
					entityRecords2 = ReflectionHelper.lookup("\u02c7").getMethod("\u02cb", null).invoke(currentEntry.entity, null);
				} catch (Throwable e) {
					throw e.getCause();
				}
				ProtocolHeader3 protocol2;
				try {
					protocol2 = (ProtocolHeader3) ReflectionHelper.lookup("\u02b3").getMethod("\u02ce", null).invoke(entityRecords2, null);
				} catch (Throwable e) {
					throw e.getCause();
				}
				setter.setMode(Byte.valueOf(protocol2.kkvpVersion.byteValue()));

				Object entityRecords3;
				try {
					entityRecords3 = ReflectionHelper.lookup("\u02c7").getMethod("\u02cb", null).invoke(currentEntry.entity, null);
				} catch (Throwable e) {
					throw e.getCause();
				}
				ProtocolHeader3 protocol3;
				try {
					protocol3 = (ProtocolHeader3) ReflectionHelper.lookup("\u02b3").getMethod("\u02ce", null).invoke(entityRecords3, null);
				} catch (Throwable e) {
					throw e.getCause();
				}
				setter.setRank(Byte.valueOf(protocol3.kerfVersion.byteValue()));

				// Builds the record written to the card: header ids come from the server reply,
				// and the location comes from the superclass's current station.
				final TransactionRecord3 entry = new TransactionRecord3();

				entry.header.applicationSeq = nextIndex;
				entry.header.transactionId.samNumber = 0;
				entry.header.transactionId.sequenceNumber = 0L;
				entry.header.terminalId.number = reader.getInteger();
				entry.header.terminalId.organisation = reader.getSecondInteger();
				entry.header.terminalId.typeCode = Integer.valueOf(reader.getByteValue().byteValue()).shortValue();
				entry.header.operatorId = reader.getThirdInteger();
				entry.header.location.number = location.station.stationId;
				entry.header.location.organisation = location.station.sequence;
				entry.header.location.type = Integer.valueOf(203).shortValue();

				int code;
				Short category;

				// Round trips use type 27 and category 59. Otherwise the type follows the mode and
				// category is 16, so a one-way check-out gives type 12 and category 16. category
				// also goes into the log and the file name.
				if (currentEntry.kind == PriceLookup.Kind.ROUND_TRIP) {
					code = 27;
					category = (short) 59;
				} else {
					category = (short) 16;
					code = mode == ActLocalizationBottom.LocationMode.CHECK_IN ? 11 : 12;
				}

				entry.header.transactionType = (short) code;
				entry.header.transactionTime.parseDate("");

				// Copies the entity's reference id and organisation into the new record's
				// permissionId through its reflective setters, so findActiveEntry can later match
				// this record to the same entity.
				Serializable contractRef = entry.detail.permissionId;
				Object entityData7;
				try {
					entityData7 = ReflectionHelper.lookup("\u02c7").getMethod("\u02ca", null).invoke(currentEntry.entity, null);
				} catch (Throwable e) {
					throw e.getCause();
				}
				Object entityTerms6;
				try {
					entityTerms6 = ReflectionHelper.lookup("\u2071").getMethod("\u02cb", null).invoke(entityData7, null);
				} catch (Throwable e) {
					throw e.getCause();
				}
				Object entityRef3;
				try {
					entityRef3 = ReflectionHelper.lookup("\ufe7a").getMethod("\u02ca", null).invoke(entityTerms6, null);
				} catch (Throwable e) {
					throw e.getCause();
				}
				Object refId;
				try {
					refId = ReflectionHelper.lookup("\u02c6").getMethod("\u02ca", null).invoke(entityRef3, null);
				} catch (Throwable e) {
					throw e.getCause();
				}
				try {
					Object[] args = {refId};
					ReflectionHelper.lookup("\u02c6").getMethod("\u02ca", Long.class).invoke(contractRef, args);
				} catch (Throwable e) {
					throw e.getCause();
				}

				Serializable contractRef2 = entry.detail.permissionId;
				Object entityData8;
				try {
					entityData8 = ReflectionHelper.lookup("\u02c7").getMethod("\u02ca", null).invoke(currentEntry.entity, null);
				} catch (Throwable e) {
					throw e.getCause();
				}
				Object entityTerms7;
				try {
					entityTerms7 = ReflectionHelper.lookup("\u2071").getMethod("\u02cb", null).invoke(entityData8, null);
				} catch (Throwable e) {
					throw e.getCause();
				}
				Object entityRef4;
				try {
					entityRef4 = ReflectionHelper.lookup("\ufe7a").getMethod("\u02ca", null).invoke(entityTerms7, null);
				} catch (Throwable e) {
					throw e.getCause();
				}
				Object refOrganisation;
				try {
					refOrganisation = ReflectionHelper.lookup("\u02c6").getMethod("\u02cb", null).invoke(entityRef4, null);
				} catch (Throwable e) {
					throw e.getCause();
				}
				try {
					Object[] args = {refOrganisation};
					ReflectionHelper.lookup("\u02c6").getMethod("\u02ca", Integer.class).invoke(contractRef2, args);
				} catch (Throwable e) {
					throw e.getCause();
				}

				// The last record is read from activeItem, the last decoded raw entry, which is
				// not necessarily currentEntry.entity.
				Object activeRecords;
				try {
					activeRecords = ReflectionHelper.lookup("\u02c7").getMethod("\u02cb", null).invoke(activeItem, null);
				} catch (Throwable e) {
					throw e.getCause();
				}
				TransactionRecord3 lastRecord;
				try {
					lastRecord = (TransactionRecord3) ReflectionHelper.lookup("\u02b3").getMethod("\u02cb", null).invoke(activeRecords, null);
				} catch (Throwable e) {
					throw e.getCause();
				}
				// New sequence number is the last record's number plus 2, e.g. 7 gives 9. It is
				// used for both detail.sequenceNumber and tripSegmentBegin.
				int index = lastRecord.detail.sequenceNumber.intValue() + 1 + 1;
				System.out.println(new StringBuilder(decodeString(-shortTable[241], 310, shortTable[306])).append(index).toString());
				entry.detail.sequenceNumber = index;

				StopReference entryStop = entry.detail.product;
				Object entityData9;
				try {
					entityData9 = ReflectionHelper.lookup("\u02c7").getMethod("\u02ca", null).invoke(currentEntry.entity, null);
				} catch (Throwable e) {
					throw e.getCause();
				}
				Object entityTerms8;
				try {
					entityTerms8 = ReflectionHelper.lookup("\u2071").getMethod("\u02cb", null).invoke(entityData9, null);
				} catch (Throwable e) {
					throw e.getCause();
				}
				StopReference stop3;
				try {
					stop3 = (StopReference) ReflectionHelper.lookup("\ufe7a").getMethod("\u02cb", null).invoke(entityTerms8, null);
				} catch (Throwable e) {
					throw e.getCause();
				}
				entryStop.number = stop3.number;

				StopReference entryStop2 = entry.detail.product;
				Object entityData10;
				try {
					entityData10 = ReflectionHelper.lookup("\u02c7").getMethod("\u02ca", null).invoke(currentEntry.entity, null);
				} catch (Throwable e) {
					throw e.getCause();
				}
				Object entityTerms9;
				try {
					entityTerms9 = ReflectionHelper.lookup("\u2071").getMethod("\u02cb", null).invoke(entityData10, null);
				} catch (Throwable e) {
					throw e.getCause();
				}
				StopReference stop4;
				try {
					stop4 = (StopReference) ReflectionHelper.lookup("\ufe7a").getMethod("\u02cb", null).invoke(entityTerms9, null);
				} catch (Throwable e) {
					throw e.getCause();
				}
				entryStop2.organisationId = stop4.organisationId;

				StationLocation station;

				// Check-in uses the route start set by runCheckIn just before this call. Check-out
				// uses the route end, unless the card holds an open check-in (type 11), whose
				// recorded location then becomes the segment start.
				if (mode == ActLocalizationBottom.LocationMode.CHECK_IN) {
					station = checkState.location.start;
				} else {
					TransactionRecord3 entry1 = findActiveEntry();

					station = checkState.location.end;

					if (entry1 != null && entry1.header.transactionType.shortValue() == 11) {
						station = new StationLocation(
								"",
								entry1.header.location.number.intValue(),
								entry1.header.location.organisation.intValue()
						);
					}
				}

				entry.detail.tripSegmentBegin.stationId.number = station.stationId;
				entry.detail.tripSegmentBegin.stationId.organisation = station.sequence;
				entry.detail.tripSegmentBegin.stationId.type = Integer.valueOf(203).shortValue();
				entry.detail.tripSegmentBegin.sequenceNumber = index;
				entry.detail.tripSegmentBegin.transactionTime.parseDate("");

				Object entityRecords4;
				try {
					entityRecords4 = ReflectionHelper.lookup("\u02c7").getMethod("\u02cb", null).invoke(currentEntry.entity, null);
				} catch (Throwable e) {
					throw e.getCause();
				}
				TransactionRecord3 entityRecord;
				try {
					entityRecord = (TransactionRecord3) ReflectionHelper.lookup("\u02b3").getMethod("\u02cb", null).invoke(entityRecords4, null);
				} catch (Throwable e) {
					throw e.getCause();
				}
				entry.trailer = entityRecord.trailer;

				// The record serializes into this 512-byte buffer; position afterwards is the byte
				// count, e.g. 180 bytes written copies 180 bytes.
				final ByteBuffer buffer = ByteBuffer.allocate(512);

				entry.type = TransactionRecord3.TransactionType.ENTRY;
				entry.inputBytes(buffer);

				int position;
				final byte[] data = new byte[position = buffer.position()];

				((Buffer) buffer).clear();
				buffer.get(data, 0, position);

				String entryHex = BinaryRecord.bytesToHex(data);

				decodeString(shortTable[179] - 1, 400, shortTable[113]);
				setter.setNote(entryHex);

				boolean sendUid = false;
				String esUid = "";

				Object activeRecords2;
				try {
					activeRecords2 = ReflectionHelper.lookup("\u02c7").getMethod("\u02cb", null).invoke(activeItem, null);
				} catch (Throwable e) {
					throw e.getCause();
				}
				ProtocolHeader3 activeProtocol;
				try {
					activeProtocol = (ProtocolHeader3) ReflectionHelper.lookup("\u02b3").getMethod("\u02ce", null).invoke(activeRecords2, null);
				} catch (Throwable e) {
					throw e.getCause();
				}

				// For type B protocol headers, the hex of the card's reserved address bytes is
				// sent along with the account update; otherwise an empty uid is sent with the flag
				// false.
				if (activeProtocol.isTypeB) {
					SectionHolder sections;
					try {
						sections = (SectionHolder) ReflectionHelper.lookup("\u05d9").getMethod("\u02bb", null).invoke(cardSession, null);
					} catch (Throwable e) {
						throw e.getCause();
					}
					esUid = BinaryRecord.bytesToHex(sections.payload.addressRecord.reserved);
					sendUid = true;
				}

				ServerApi.getInstance(this);

				// The server answer's text and label, together with the same key id, open the card
				// session. The opened payload and trailer then appear in the log.
				JsonTextReader resp = ServerApi.updateAccount(setter, sendUid, esUid);
				ByteRecordHeader opened = card.openSession(resp.getText(), resp.getLabel(), keyId);

				StringBuffer localizationHashStringBuffer;
				// Log buffer assembled line by line: category, entity values, server text, opened
				// payload, opened trailer. Fields in each line are joined by the same separator
				// call, and each line ends with the call built from shortTable[37] and 0xa6.
				StringBuffer categoryLine = (localizationHashStringBuffer = new StringBuffer()).append(decodeString(103, 113, shortTable[180]))
						.append(decodeString(seed >>> 2, 504, shortTable[37])).append(category);
				short endKey = shortTable[37];
				categoryLine.append(decodeString(endKey, endKey | 0xa6, shortTable[9]));

				StringBuffer entityLine = localizationHashStringBuffer.append(decodeString(85, 632, shortTable[92])).append(decodeString(seed >>> 2, 504, shortTable[37]));
				Object entityData11;
				try {
					entityData11 = ReflectionHelper.lookup("\u02c7").getMethod("\u02ca", null).invoke(currentEntry.entity, null);
				} catch (Throwable e) {
					throw e.getCause();
				}
				Object entityTerms10;
				try {
					entityTerms10 = ReflectionHelper.lookup("\u2071").getMethod("\u02cb", null).invoke(entityData11, null);
				} catch (Throwable e) {
					throw e.getCause();
				}
				Object entityRef5;
				try {
					entityRef5 = ReflectionHelper.lookup("\ufe7a").getMethod("\u02ca", null).invoke(entityTerms10, null);
				} catch (Throwable e) {
					throw e.getCause();
				}
				Object refOrganisation2;
				try {
					refOrganisation2 = ReflectionHelper.lookup("\u02c6").getMethod("\u02cb", null).invoke(entityRef5, null);
				} catch (Throwable e) {
					throw e.getCause();
				}
				StringBuffer entityValues = entityLine.append(refOrganisation2).append(decodeString(seed >>> 2, 504, shortTable[37])).append(currentEntry.posY)
						.append(decodeString(seed >>> 2, 504, shortTable[37])).append(reader.getInteger()).append(decodeString(seed >>> 2, 504, shortTable[37])).append(0)
						.append(decodeString(seed >>> 2, 504, shortTable[37])).append(1);
				short endKey2 = shortTable[37];
				entityValues.append(decodeString(endKey2, endKey2 | 0xa6, shortTable[9]));

				StringBuffer responseLine = localizationHashStringBuffer.append(decodeString(89, 414, shortTable[113])).append(decodeString(seed >>> 2, 504, shortTable[37]))
						.append(resp.getText());
				short endKey3 = shortTable[37];
				responseLine.append(decodeString(endKey3, endKey3 | 0xa6, shortTable[9]));

				StringBuffer payloadLine = localizationHashStringBuffer.append(decodeString(85, seed & 0x3dd, shortTable[180])).append(decodeString(seed >>> 2, 504, shortTable[37]))
						.append(BinaryRecord.bytesToHex(opened.payload)).append(decodeString(seed >>> 2, 504, shortTable[37]))
						.append(Integer.valueOf(80).longValue()).append(decodeString(seed >>> 2, 504, shortTable[37]));
				Object entityRecords5;
				try {
					entityRecords5 = ReflectionHelper.lookup("\u02c7").getMethod("\u02cb", null).invoke(currentEntry.entity, null);
				} catch (Throwable e) {
					throw e.getCause();
				}
				ProtocolHeader3 protocol4;
				try {
					protocol4 = (ProtocolHeader3) ReflectionHelper.lookup("\u02b3").getMethod("\u02ce", null).invoke(entityRecords5, null);
				} catch (Throwable e) {
					throw e.getCause();
				}
				StringBuffer payloadType = payloadLine.append(protocol4.kkvpVersion.longValue()).append(decodeString(seed >>> 2, 504, shortTable[37]));
				Object entityData12;
				try {
					entityData12 = ReflectionHelper.lookup("\u02c7").getMethod("\u02ca", null).invoke(currentEntry.entity, null);
				} catch (Throwable e) {
					throw e.getCause();
				}
				Object entityTerms11;
				try {
					entityTerms11 = ReflectionHelper.lookup("\u2071").getMethod("\u02cb", null).invoke(entityData12, null);
				} catch (Throwable e) {
					throw e.getCause();
				}
				Object entityRef6;
				try {
					entityRef6 = ReflectionHelper.lookup("\ufe7a").getMethod("\u02ca", null).invoke(entityTerms11, null);
				} catch (Throwable e) {
					throw e.getCause();
				}
				Integer refOrganisation3;
				try {
					refOrganisation3 = (Integer) ReflectionHelper.lookup("\u02c6").getMethod("\u02cb", null).invoke(entityRef6, null);
				} catch (Throwable e) {
					throw e.getCause();
				}
				StringBuffer payloadValues = payloadType.append(refOrganisation3.longValue());
				short endKey4 = shortTable[37];
				payloadValues.append(decodeString(endKey4, endKey4 | 0xa6, shortTable[9]));

				StringBuffer trailerLine = localizationHashStringBuffer.append(decodeString(85, 143, shortTable[92])).append(decodeString(seed >>> 2, 504, shortTable[37]))
						.append(BinaryRecord.bytesToHex(opened.trailer)).append(decodeString(seed >>> 2, 504, shortTable[37]))
						.append(Integer.valueOf(64).longValue()).append(decodeString(seed >>> 2, 504, shortTable[37]));
				Object entityRecords6;
				try {
					entityRecords6 = ReflectionHelper.lookup("\u02c7").getMethod("\u02cb", null).invoke(currentEntry.entity, null);
				} catch (Throwable e) {
					throw e.getCause();
				}
				ProtocolHeader3 protocol5;
				try {
					protocol5 = (ProtocolHeader3) ReflectionHelper.lookup("\u02b3").getMethod("\u02ce", null).invoke(entityRecords6, null);
				} catch (Throwable e) {
					throw e.getCause();
				}
				StringBuffer trailerType = trailerLine.append(protocol5.kerfVersion.longValue()).append(decodeString(seed >>> 2, 504, shortTable[37]));
				Object entityData13;
				try {
					entityData13 = ReflectionHelper.lookup("\u02c7").getMethod("\u02ca", null).invoke(currentEntry.entity, null);
				} catch (Throwable e) {
					throw e.getCause();
				}
				Object entityTerms12;
				try {
					entityTerms12 = ReflectionHelper.lookup("\u2071").getMethod("\u02cb", null).invoke(entityData13, null);
				} catch (Throwable e) {
					throw e.getCause();
				}
				StopReference stop5;
				try {
					stop5 = (StopReference) ReflectionHelper.lookup("\ufe7a").getMethod("\u02cb", null).invoke(entityTerms12, null);
				} catch (Throwable e) {
					throw e.getCause();
				}
				StringBuffer trailerValues = trailerType.append(stop5.organisationId.longValue());
				short endKey5 = shortTable[37];
				trailerValues.append(decodeString(endKey5, endKey5 | 0xa6, shortTable[9]));

				// hash
				final String localizationHash;

				try {
					// The digest covers only the lines built so far; the hash line appended after
					// it is excluded. Either exception becomes a RuntimeException, which the final
					// catch turns into flag 0x8000.
					localizationHash = DevFlagHelper.digestHex(localizationHashStringBuffer.toString().getBytes());
				} catch (NoSuchAlgorithmException e) {
					throw new RuntimeException(decodeString(-shortTable[638], seed & 0x3f4, shortTable[172]), e);
				} catch (UnsupportedEncodingException e) {
					throw new RuntimeException(decodeString(-shortTable[638], seed & 0x3f4, shortTable[172]), e);
				}

				localizationHashStringBuffer.append(decodeString(102, 530, shortTable[18])).append(decodeString(seed >>> 2, 504, shortTable[37]));

				StringBuffer hashLine = localizationHashStringBuffer.append(localizationHash);
				short endKey6 = shortTable[37];
				hashLine.append(decodeString(endKey6, endKey6 | 0xa6, shortTable[9]));

				final SharedPreferences state;
				// Daily file counter kept in shared preferences, starting at 1. If the stored date
				// differs from today's formatted date, or is absent (-1), the counter restarts at
				// 1. Example: stored 4 on the same day gives 4 in the name and 5 stored; on a new
				// day it gives 1 and stores 2.
				Integer sequence = (state = getSharedPreferences(decodeString(86, 135, shortTable[20]), 0))
						.getInt(decodeString(seed & 0x7d, 337, shortTable[172]), 1);

				Integer date = Integer.valueOf(DateFormat.format(
					decodeString(108, 645, shortTable[51]),
					new Date()
				).toString());

				if (!date.equals(state.getInt(decodeString(shortTable[179] - 1, 158, shortTable[51]), -1))) {
					sequence = 1;
				}

				StringBuffer filenameStringBuffer = new StringBuffer();

				// File name: session id, formatted date, counter and category, joined by a
				// separator and ending with a suffix. The two format calls pad the counter and the
				// category.
				filenameStringBuffer.append(sessionIdLocal.toString()).append(decodeString(shortTable[537], 327, shortTable[37]))
						.append(DateFormat.format(decodeString(108, 645, shortTable[51]), new Date())).append(decodeString(shortTable[537], 327, shortTable[37]))
						.append(String.format(decodeString(shortTable[91], seed & 0x3d6, shortTable[11]), sequence))
						.append(decodeString(shortTable[537], 327, shortTable[37])).append(String.format(decodeString(shortTable[91], 207, shortTable[11]), category))
						.append(decodeString(shortTable[143], 640, shortTable[11]));

				// The two values are committed in separate synchronous edits, so the next
				// transaction sees the advanced counter even if the file write fails.
				state.edit().putInt(decodeString(seed & 0x7d, 337, shortTable[172]), sequence.intValue() + 1).commit();
				state.edit().putInt(decodeString(shortTable[179] - 1, 158, shortTable[51]), date).commit();

				final String fileName = filenameStringBuffer.toString();

				final File dir = new File(Environment.getExternalStorageDirectory(), decodeString(96, 315, shortTable[51]));
				final File file = new File(dir, fileName);
				// Write errors are only printed, so a failed log file never turns a completed card
				// transaction into a failure; sync forces the bytes to storage before close.
				try {
					dir.mkdirs();
					file.createNewFile();

					FileOutputStream f = new FileOutputStream(file);

					f.write(localizationHashStringBuffer.toString().getBytes());
					f.flush();
					f.getFD().sync();
					f.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			} finally {
				// Runs on success and on every exception after the reservation was read, sending
				// createdAt, the session id and the byte 2 again to the server.
				JsonRecordBuilder builder1 = new JsonRecordBuilder(createdAt, sessionIdLocal, Byte.valueOf((byte) 2));

				ServerApi.getInstance(this);
				ServerApi.fetchConfig(builder1);
			}

			return true;
		} catch (ErrorCodeException e) {
			getResources().getString(R.string.err_comm_card);

			checkState.count |= 1;

			return false;
		} catch (IOException e) {
			getResources().getString(R.string.serv_acc_err_simple);

			checkState.count |= 0x40;

			return false;
		} catch (JSONException e) {
			getResources().getString(R.string.json_parse_error);

			return false;
		} catch (Throwable t) {
			getResources().getString(R.string.err_buy_nfc);

			checkState.count |= 0x8000;

			return false;
		}
	}

	@Override
	protected void onPause()
	{
		// NFC foreground dispatch is only active while the activity is resumed
		if (nfcForeground.nfcAdapter != null) {
			nfcForeground.nfcAdapter.disableForegroundDispatch(nfcForeground.activity);
		}

		super.onPause();
	}

	@Override
	protected void onResume()
	{
		// Re-enabled on every resume so tags reach onNewIntent instead of other apps while this
		// activity is shown.
		if ( nfcForeground.nfcAdapter != null ) {
			nfcForeground.nfcAdapter.enableForegroundDispatch(
					nfcForeground.activity,
					nfcForeground.pendingIntent,
					nfcForeground.intentFilters,
					nfcForeground.techLists
			);
		}

		super.onResume();
	}

	/**
	 * Returns the first card record whose permission id and organisation equal those of
	 * currentEntry's entity and whose type is 11 or 12, or null if none matches. Records without a
	 * detail are skipped. Thrown checked exceptions are rethrown unchecked.
	 */
	final TransactionRecord3 findActiveEntry()
	{
		try {
			TransactionRecord3 found = null;
			Object entityData;
			try {
				entityData = ReflectionHelper.lookup("\u02c7").getMethod("\u02ca", null).invoke(currentEntry.entity, null);
			} catch (Throwable e) {
				throw e.getCause();
			}
			Object entityTerms;
			try {
				entityTerms = ReflectionHelper.lookup("\u2071").getMethod("\u02cb", null).invoke(entityData, null);
			} catch (Throwable e) {
				throw e.getCause();
			}
			Object entityRef;
			try {
				entityRef = ReflectionHelper.lookup("\ufe7a").getMethod("\u02ca", null).invoke(entityTerms, null);
			} catch (Throwable e) {
				throw e.getCause();
			}

			for (TransactionRecord3 record : entries)
			{
				if (record.detail == null) {
					continue;
				}

				Serializable recordRef = record.detail.permissionId;
				Long entityId;
				try {
					entityId = (Long) ReflectionHelper.lookup("\u02c6").getMethod("\u02ca", null).invoke(entityRef, null);
				} catch (Throwable e) {
					throw e.getCause();
				}
				Object recordId;
				try {
					recordId = ReflectionHelper.lookup("\u02c6").getMethod("\u02ca", null).invoke(recordRef, null);
				} catch (Throwable e) {
					throw e.getCause();
				}

				// Long.equals is false when the record's id is of another type, so such records
				// never match.
				if (!entityId.equals(recordId)) {
					continue;
				}

				Integer entityOrganisation;
				try {
					entityOrganisation = (Integer) ReflectionHelper.lookup("\u02c6").getMethod("\u02cb", null).invoke(entityRef, null);
				} catch (Throwable e) {
					throw e.getCause();
				}
				Object recordOrganisation;
				try {
					recordOrganisation = ReflectionHelper.lookup("\u02c6").getMethod("\u02cb", null).invoke(recordRef, null);
				} catch (Throwable e) {
					throw e.getCause();
				}

				// 11 and 12 are the check-in and check-out record codes
				Short code;
				if (entityOrganisation.equals(recordOrganisation)
						&& ((code = record.header.transactionType).shortValue() == 11 || code.shortValue() == 12))
				{
					found = record;
					break;
				}
			}

			return found;
		} catch (Throwable undeclared) {
			throw rethrowUnchecked(undeclared);
		}
	}

	/**
	 * Loads one-way candidates from the encrypted database, then looks for a raw card entry at the
	 * same stop that passes isEligible and is valid now. It sets currentEntry and its entity to
	 * the first such pair and returns true. On failure it clears currentEntry and records why in
	 * checkState.count.
	 */
	private boolean loadEntries() throws Throwable
	{
		// Despite the name, this becomes 1 when an eligible match lies outside its validity
		// window; mismatchedCheckInCount becomes 1 when a match fails isEligible.
		int missingGpsCount = 0;
		int mismatchedCheckInCount = 0;
		byte matchCount = 0;

		final String columnY, columnX, columnTitle, columnSubtitle, columnKind;

		columnY = decodeString(92, 536, shortTable[18]);
		columnX = decodeString(99, 524, shortTable[51]);
		columnTitle = decodeString(85, 504, shortTable[18]);
		columnSubtitle = decodeString(85, 198, shortTable[18]);
		columnKind = decodeString(86, 204, shortTable[18]);

		int posX, posY;
		String title, subtitle;
		PriceLookup.Kind kind;

		SQLiteDatabase db = dbHelper.getReadableDatabase();

		try {
			Cursor cursor = db.query(
					decodeString(shortTable[272], seed - 4, shortTable[180]),
					PriceLookup.getColumns(),
					decodeString(-shortTable[241], -shortTable[159], shortTable[195]),
					new String[]{ String.valueOf(PriceLookup.Kind.toCode(PriceLookup.Kind.ONE_WAY)) },
					null, null, null
			);

			try {
				if (cursor.moveToFirst()) {
					while (!cursor.isAfterLast()) {
						// Rows with any null needed column are skipped, because getInt would
						// otherwise return 0 and create a false candidate.
						if (cursor.isNull(cursor.getColumnIndex(columnY)) ||
								cursor.isNull(cursor.getColumnIndex(columnX)) ||
								cursor.isNull(cursor.getColumnIndex(columnTitle)) ||
								cursor.isNull(cursor.getColumnIndex(columnSubtitle)) ||
								cursor.isNull(cursor.getColumnIndex(columnKind))) {
							cursor.moveToNext();
							continue;
						}
						posY = cursor.getInt(cursor.getColumnIndex(columnY));
						posX = cursor.getInt(cursor.getColumnIndex(columnX));
						title = cursor.getString(cursor.getColumnIndex(columnTitle));
						subtitle = cursor.getString(cursor.getColumnIndex(columnSubtitle));
						kind = PriceLookup.Kind.fromCode(cursor.getInt(cursor.getColumnIndex(columnKind)));

						PendingCheckIn pendingCheckIn = new PendingCheckIn(posX, posY, title, subtitle, kind);
						candidates.add(pendingCheckIn);

						cursor.moveToNext();
					}
				}
			} finally {
				cursor.close();
			}
		} finally {
			db.close();
		}

		boolean entryFound = false;

		for (Serializable rawEntry : rawEntries)
		{
			final Serializable rawData = rawEntry;
			Object rawContent;
			try {
				rawContent = ReflectionHelper.lookup("\u02c7").getMethod("\u02ca", null).invoke(rawData, null);
			} catch (Throwable e) {
				throw e.getCause();
			}
			Object rawTerms;
			try {
				rawTerms = ReflectionHelper.lookup("\u2071").getMethod("\u02cb", null).invoke(rawContent, null);
			} catch (Throwable e) {
				throw e.getCause();
			}
			StopReference rawStop;
			try {
				rawStop = (StopReference) ReflectionHelper.lookup("\ufe7a").getMethod("\u02cb", null).invoke(rawTerms, null);
			} catch (Throwable e) {
				throw e.getCause();
			}

			for (PendingCheckIn pendingCheckIn : candidates)
			{
				int number = rawStop.number;
				int organisationId = rawStop.organisationId;

				// A candidate matches when posX equals the stop number and posY its
				// organisationId, e.g. stop 5 in organisation 3 matches a candidate at 5 and 3.
				if (pendingCheckIn.posX != number || pendingCheckIn.posY != organisationId) {
					continue;
				}

				// Counted before the eligibility check, so every stop match counts, valid or not;
				// more than one leads to flag 0x100.
				matchCount++;

				if (!isEligible(rawData)) {
					mismatchedCheckInCount = 1;
					continue;
				}

				Date now = new Date();
				Object validFromContent;
				try {
					validFromContent = ReflectionHelper.lookup("\u02c7").getMethod("\u02ca", null).invoke(rawData, null);
				} catch (Throwable e) {
					throw e.getCause();
				}
				Object validFromTerms;
				try {
					validFromTerms = ReflectionHelper.lookup("\u2071").getMethod("\u02cb", null).invoke(validFromContent, null);
				} catch (Throwable e) {
					throw e.getCause();
				}
				FatDateTime validFrom;
				try {
					validFrom = (FatDateTime) ReflectionHelper.lookup("\ufe7a").getMethod("\u02cf", null).invoke(validFromTerms, null);
				} catch (Throwable e) {
					throw e.getCause();
				}

				boolean valid;

				// Both bounds are strict: the entry must have started before now and end after
				// now, so a window ending exactly now is invalid.
				if (validFrom.toDate().before(now)) {
					Object validToContent;
					try {
						validToContent = ReflectionHelper.lookup("\u02c7").getMethod("\u02ca", null).invoke(rawData, null);
					} catch (Throwable e) {
						throw e.getCause();
					}
					Object validToTerms;
					try {
						validToTerms = ReflectionHelper.lookup("\u2071").getMethod("\u02cb", null).invoke(validToContent, null);
					} catch (Throwable e) {
						throw e.getCause();
					}
					FatDateTime validTo;
					try {
						validTo = (FatDateTime) ReflectionHelper.lookup("\ufe7a").getMethod("\u141d", null).invoke(validToTerms, null);
					} catch (Throwable e) {
						throw e.getCause();
					}
					valid = validTo.toDate().after(now);
				} else {
					valid = false;
				}

				if (valid) {
					entryFound = true;
					currentEntry = pendingCheckIn;
					currentEntry.entity = rawData;

					break;
				}

				missingGpsCount = 1;
			}

			if (entryFound) {
				break;
			}
		}

		// Cleared so the next call rebuilds candidates from the database instead of accumulating
		// duplicates.
		candidates.clear();

		if (!entryFound)
		{
			// No location from the superclass sets 0x200 here as well as in runCheckIn.
			if (location == null) {
				checkState.count |= 0x200;
			}

			currentEntry = null;

			if (matchCount > 1) {
				checkState.count |= 0x100;
			}

			if (missingGpsCount != 0) {
				checkState.count |= 0x20;
			}

			// Both flags zero means no candidate matched any raw entry's stop, which sets bit 4.
			if (mismatchedCheckInCount == 0 && missingGpsCount == 0) {
				checkState.count |= 4;
			}
		}

		return entryFound;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		nfcForeground = new NfcHelper(this);

		// ensure that NFC is available
		if (nfcForeground.nfcAdapter != null == false) {
			CharSequence text = decodeString(shortTable[4], 498, shortTable[276]);

			Toast toast = Toast.makeText(this, text, Toast.LENGTH_LONG);

			toast.show();
			finish();
		}

		// ensure that NFC is enabled
		if (!(nfcForeground.nfcAdapter != null && nfcForeground.nfcAdapter.isEnabled())) {
			nfcForeground.showNfcDisabledDialog();
		}

		LicenseVerifier verifier = LicenseVerifier.create();
		final ActCiCoNFCLoc activity = this;

		// The license check receives this activity twice, through ItemIdCallback's two constructor
		// arguments.
		verifier.check(this, new ItemIdCallback(activity, activity), false);

		// Created after the NFC checks, so loadEntries can open it whenever a tag arrives.
		dbHelper = new EncryptedDbHelper(this);
	}

	@Override
	protected void onNewIntent(Intent intent)
	{
		// Tags are ignored entirely while no prompt is pending; when one is pending and the action
		// matches, the tag is processed off the UI thread and the intent is not passed on.
		if (scanPending) {
			String action = intent.getAction();

			if (action != null && decodeString(84, shortTable[227], shortTable[143]).equals(action)) {
				Tag tag = (Tag) intent.getParcelableExtra(decodeString(84, 391, shortTable[200]));
				// execute passes this Tag array itself as the varargs, which is why doInBackground
				// can cast its arguments back to Tag[].
				new NfcCheckInTask(this).execute(new Tag[]{ tag });
				return;
			}

			super.onNewIntent(intent);
		}
	}

	@Override
	protected void onBaseReady() {
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		decodeString(shortTable[185], 106, shortTable[198]);

		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Returns true only when neither the card nor the entry is blocked. The card is blocked by
	 * status 19 or a matching row for its owner id, organisation and code. The entry is blocked by
	 * status 19 or a row for its id, organisation and code. Blocks set 0x1000 and 0x80
	 * respectively, and both are checked even if the first fails.
	 */
	private boolean isEligible(Serializable rawEntry) throws Throwable
	{
		Object ownerBlock;
		try {
			ownerBlock = ReflectionHelper.lookup("\u05d9").getMethod("\u02cb", null).invoke(cardSession, null);
		} catch (Throwable e) {
			throw e.getCause();
		}
		Object ownerData;
		try {
			ownerData = ReflectionHelper.lookup("\u1427").getMethod("\u02ca", null).invoke(ownerBlock, null);
		} catch (Throwable e) {
			throw e.getCause();
		}
		Object ownerRef;
		try {
			ownerRef = ReflectionHelper.lookup("\u1428").getMethod("\u02ca", null).invoke(ownerData, null);
		} catch (Throwable e) {
			throw e.getCause();
		}
		Long fkaus;
		try {
			fkaus = (Long) ReflectionHelper.lookup("\ufe73").getMethod("\u02ca", null).invoke(ownerRef, null);
		} catch (Throwable e) {
			throw e.getCause();
		}
		Object ownerBlock2;
		try {
			ownerBlock2 = ReflectionHelper.lookup("\u05d9").getMethod("\u02cb", null).invoke(cardSession, null);
		} catch (Throwable e) {
			throw e.getCause();
		}
		Object ownerData2;
		try {
			ownerData2 = ReflectionHelper.lookup("\u1427").getMethod("\u02ca", null).invoke(ownerBlock2, null);
		} catch (Throwable e) {
			throw e.getCause();
		}
		Object ownerRef2;
		try {
			ownerRef2 = ReflectionHelper.lookup("\u1428").getMethod("\u02ca", null).invoke(ownerData2, null);
		} catch (Throwable e) {
			throw e.getCause();
		}
		Integer sdid;
		try {
			sdid = (Integer) ReflectionHelper.lookup("\ufe73").getMethod("\u02cb", null).invoke(ownerRef2, null);
		} catch (Throwable e) {
			throw e.getCause();
		}
		Object ownerBlock3;
		try {
			ownerBlock3 = ReflectionHelper.lookup("\u05d9").getMethod("\u02cb", null).invoke(cardSession, null);
		} catch (Throwable e) {
			throw e.getCause();
		}
		Object ownerCodes;
		try {
			ownerCodes = ReflectionHelper.lookup("\u1427").getMethod("\u02cb", null).invoke(ownerBlock3, null);
		} catch (Throwable e) {
			throw e.getCause();
		}
		Short cn;
		try {
			cn = (Short) ReflectionHelper.lookup("CON").getMethod("\u02cb", null).invoke(ownerCodes, null);
		} catch (Throwable e) {
			throw e.getCause();
		}
		Object ownerBlock4;
		try {
			ownerBlock4 = ReflectionHelper.lookup("\u05d9").getMethod("\u02cb", null).invoke(cardSession, null);
		} catch (Throwable e) {
			throw e.getCause();
		}
		Object ownerCodes2;
		try {
			ownerCodes2 = ReflectionHelper.lookup("\u1427").getMethod("\u02cb", null).invoke(ownerBlock4, null);
		} catch (Throwable e) {
			throw e.getCause();
		}
		Short cardStatus;
		try {
			cardStatus = (Short) ReflectionHelper.lookup("CON").getMethod("\u02ca", null).invoke(ownerCodes2, null);
		} catch (Throwable e) {
			throw e.getCause();
		}

		// status 19 marks an unusable card
		int cardAllowed;
		if (cardStatus.shortValue() != 19) {
			cardAllowed = 1;
		} else {
			cardAllowed = 0;
		}

		int logKey = -shortTable[638];
		short logKey2 = shortTable[42];
		decodeString(logKey, logKey2, logKey2);

		StringBuilder stringBuilder = new StringBuilder(decodeString(84, 405, shortTable[51])).append(fkaus)
				.append(decodeString(shortTable[17], shortTable[167] + 1, shortTable[113])).append(sdid)
				.append(decodeString(shortTable[17], 165, shortTable[180])).append(cn)
				.append(decodeString(shortTable[17], 652, shortTable[180]));
		Object ownerBlock5;
		try {
			ownerBlock5 = ReflectionHelper.lookup("\u05d9").getMethod("\u02cb", null).invoke(cardSession, null);
		} catch (Throwable e) {
			throw e.getCause();
		}
		Object ownerCodes3;
		try {
			ownerCodes3 = ReflectionHelper.lookup("\u1427").getMethod("\u02cb", null).invoke(ownerBlock5, null);
		} catch (Throwable e) {
			throw e.getCause();
		}
		Object cardStatus2;
		try {
			cardStatus2 = ReflectionHelper.lookup("CON").getMethod("\u02ca", null).invoke(ownerCodes3, null);
		} catch (Throwable e) {
			throw e.getCause();
		}
		stringBuilder.append(cardStatus2);

		String selection = decodeString(shortTable[568], 295, 88);

		// A separate plain DatabaseHelper holds the block list, not the encrypted one used by
		// loadEntries; one connection serves both queries and is closed in the finally block.
		SQLiteDatabase db = new DatabaseHelper(getApplicationContext()).getReadableDatabase();
		int entryAllowed;

		try {
			Cursor cursor;

			// a matching row blocks the card
			if ((cursor = db.query(decodeString(shortTable[568], seed + 5, shortTable[113]), new String[]{decodeString(shortTable[5], 504, shortTable[37])}, selection,
					new String[]{fkaus.toString(), sdid.toString(), cn.toString()}, null, null, null)).moveToFirst()) {
				decodeString(99, 519, shortTable[306]);
				decodeString(shortTable[451], 440, shortTable[14]);
				cardAllowed = 0;
			}

			cursor.close();

			Object entryData;
			try {
				entryData = ReflectionHelper.lookup("\u02c7").getMethod("\u02ca", null).invoke(rawEntry, null);
			} catch (Throwable e) {
				throw e.getCause();
			}
			Object entryTerms;
			try {
				entryTerms = ReflectionHelper.lookup("\u2071").getMethod("\u02cb", null).invoke(entryData, null);
			} catch (Throwable e) {
				throw e.getCause();
			}
			Object entryRef;
			try {
				entryRef = ReflectionHelper.lookup("\ufe7a").getMethod("\u02ca", null).invoke(entryTerms, null);
			} catch (Throwable e) {
				throw e.getCause();
			}
			Long fkusr;
			try {
				fkusr = (Long) ReflectionHelper.lookup("\u02c6").getMethod("\u02ca", null).invoke(entryRef, null);
			} catch (Throwable e) {
				throw e.getCause();
			}
			Object itemData;
			try {
				itemData = ReflectionHelper.lookup("\u02c7").getMethod("\u02ca", null).invoke(rawEntry, null);
			} catch (Throwable e) {
				throw e.getCause();
			}
			Object itemTerms;
			try {
				itemTerms = ReflectionHelper.lookup("\u2071").getMethod("\u02cb", null).invoke(itemData, null);
			} catch (Throwable e) {
				throw e.getCause();
			}
			Object itemRef;
			try {
				itemRef = ReflectionHelper.lookup("\ufe7a").getMethod("\u02ca", null).invoke(itemTerms, null);
			} catch (Throwable e) {
				throw e.getCause();
			}
			Integer itemOrganisation;
			try {
				itemOrganisation = (Integer) ReflectionHelper.lookup("\u02c6").getMethod("\u02cb", null).invoke(itemRef, null);
			} catch (Throwable e) {
				throw e.getCause();
			}
			Object itemData2;
			try {
				itemData2 = ReflectionHelper.lookup("\u02c7").getMethod("\u02ca", null).invoke(rawEntry, null);
			} catch (Throwable e) {
				throw e.getCause();
			}
			Object itemCodes;
			try {
				itemCodes = ReflectionHelper.lookup("\u2071").getMethod("\u02ce", null).invoke(itemData2, null);
			} catch (Throwable e) {
				throw e.getCause();
			}
			Short itemCode;
			try {
				itemCode = (Short) ReflectionHelper.lookup("\ufe76").getMethod("\u02cb", null).invoke(itemCodes, null);
			} catch (Throwable e) {
				throw e.getCause();
			}
			Object entryData2;
			try {
				entryData2 = ReflectionHelper.lookup("\u02c7").getMethod("\u02ca", null).invoke(rawEntry, null);
			} catch (Throwable e) {
				throw e.getCause();
			}
			Object entryCodes;
			try {
				entryCodes = ReflectionHelper.lookup("\u2071").getMethod("\u02ce", null).invoke(entryData2, null);
			} catch (Throwable e) {
				throw e.getCause();
			}
			Short entryStatus;
			try {
				entryStatus = (Short) ReflectionHelper.lookup("\ufe76").getMethod("\u02ca", null).invoke(entryCodes, null);
			} catch (Throwable e) {
				throw e.getCause();
			}

			// The entry rule mirrors the card rule: status 19 or a database row each force
			// entryAllowed to 0.
			if (entryStatus.shortValue() != 19) {
				entryAllowed = 1;
			} else {
				entryAllowed = 0;
			}

			decodeString(shortTable[4], 360, shortTable[42]);

			StringBuilder localizationHashStringBuilder = new StringBuilder(decodeString(85, 637, shortTable[51])).append(fkusr);
			short sepKey = shortTable[17];
			StringBuilder entryBuilder = localizationHashStringBuilder.append(decodeString(sepKey, sepKey | 0x64, shortTable[18])).append(itemOrganisation)
					.append(decodeString(shortTable[17], 165, shortTable[180])).append(itemCode).append(decodeString(shortTable[17], 652, shortTable[180]));
			Object entryData3;
			try {
				entryData3 = ReflectionHelper.lookup("\u02c7").getMethod("\u02ca", null).invoke(rawEntry, null);
			} catch (Throwable e) {
				throw e.getCause();
			}
			Object entryCodes2;
			try {
				entryCodes2 = ReflectionHelper.lookup("\u2071").getMethod("\u02ce", null).invoke(entryData3, null);
			} catch (Throwable e) {
				throw e.getCause();
			}
			Object entryStatus2;
			try {
				entryStatus2 = ReflectionHelper.lookup("\ufe76").getMethod("\u02ca", null).invoke(entryCodes2, null);
			} catch (Throwable e) {
				throw e.getCause();
			}
			entryBuilder.append(entryStatus2);

			String selection2 = decodeString(shortTable[568], 624, 88);
			Cursor cursor1;

			if ((cursor1 = db.query(decodeString(shortTable[568], seed + 5, shortTable[113]), new String[]{decodeString(shortTable[5], 504, shortTable[37])},
					selection2, new String[]{fkusr.toString(), itemOrganisation.toString(), itemCode.toString()}, null, null, null))
					.moveToFirst()) {
				entryAllowed = 0;
			}

			cursor1.close();
		} finally {
			db.close();
		}

		if (cardAllowed == 0) {
			checkState.count |= 0x1000;
		}

		if (entryAllowed == 0) {
			checkState.count |= 0x80;
		}

		return entryAllowed != 0 && cardAllowed != 0;
	}

	/**
	 * Reads the card and fills the fields the later steps need. It reads transaction records until
	 * the card errors, builds cardSession from the select response and reads one key-linked record
	 * per key id. It copies owner values into checkState and rebuilds entries, rawEntries and
	 * activeItem, returning loadEntries' result. Any exception sets bit 1 and is rethrown.
	 */
	private boolean readCardData(Tag tag) throws Exception
	{
		try {
			try {
				IsoDep session;

				(session = IsoDep.get(tag)).setTimeout(20000);
				session.connect();

				IsoDepCard card;
				ByteBuffer buffer = (card = new IsoDepCard(session)).selectAndRead();

				List records = new ArrayList<>();
				byte recordNumber = 1;

				// read records until the card reports an error
				try {
					while (true) {
						records.add(card.readBinary((byte) -16, (byte) 2, (byte) -27, recordNumber));
						recordNumber++;
					}
				} catch (Exception endOfRecords) {
					// All parsing happens inside this catch because reaching it is the normal end
					// of the record loop; exceptions raised here still reach the outer catches
					// below.
					Serializable sessionData;
					try {
						Object[] args = {buffer};
						sessionData = (Serializable) ReflectionHelper.lookup("\u05d9").getDeclaredConstructor(ByteBuffer.class)
								.newInstance(args);
					} catch (Throwable e) {
						throw e.getCause();
					}
					cardSession = sessionData;

					KeyMaterial keys;
					try {
						keys = (KeyMaterial) ReflectionHelper.lookup("\u05d9").getMethod("\u02cf", null).invoke(cardSession, null);
					} catch (Throwable e) {
						throw e.getCause();
					}

					// Each byte of authorityInstance is a key id. For each one, the first
					// collection item whose pointer byte equals it supplies the record number to
					// read. Example: ids 3 and 5 read two records in that order, and an id with no
					// item is skipped.
					final byte[] keyIds = keys.authorityInstance.getBytes();
					List keyRecords = new ArrayList<>();

					for (int i = 0; i < keyIds.length; i++) {
						Collection collection;
						try {
							collection = (Collection) ReflectionHelper.lookup("\u05d9").getMethod("\u141d", null)
									.invoke(cardSession, null);
						} catch (Throwable e) {
							throw e.getCause();
						}

						for (Object item : collection)
						{
							DateRecord record;
							try {
								record = (DateRecord) ReflectionHelper.lookup("\u2071").getMethod("\u02ca", null).invoke(item, null);
							} catch (Throwable e) {
								throw e.getCause();
							}

							Short recordKeyId = record.pointer;

							if (keyIds[i] == recordKeyId.byteValue()) {
								keyRecords.add(card.readBinary((byte) -16, (byte) 2, (byte) -24, recordKeyId.byteValue()));
								break;
							}
						}
					}

					// The connection is closed before the entries are parsed, and processTag opens
					// it again.
					session.close();

					TripRecord state = this.checkState;
					Object ownerBlock;
					try {
						ownerBlock = ReflectionHelper.lookup("\u05d9").getMethod("\u02cb", null).invoke(cardSession, null);
					} catch (Throwable e) {
						throw e.getCause();
					}
					Object ownerData;
					try {
						ownerData = ReflectionHelper.lookup("\u1427").getMethod("\u02ca", null).invoke(ownerBlock, null);
					} catch (Throwable e) {
						throw e.getCause();
					}
					Object ownerRef;
					try {
						ownerRef = ReflectionHelper.lookup("\u1428").getMethod("\u02ca", null).invoke(ownerData, null);
					} catch (Throwable e) {
						throw e.getCause();
					}
					Long ownerId;
					try {
						ownerId = (Long) ReflectionHelper.lookup("\ufe73").getMethod("\u02ca", null).invoke(ownerRef, null);
					} catch (Throwable e) {
						throw e.getCause();
					}
					// startTime and endTime receive the card owner id and organisation; the field
					// names do not describe these values.
					state.startTime = ownerId;

					TripRecord state2 = this.checkState;
					Object ownerBlock2;
					try {
						ownerBlock2 = ReflectionHelper.lookup("\u05d9").getMethod("\u02cb", null).invoke(cardSession, null);
					} catch (Throwable e) {
						throw e.getCause();
					}
					Object ownerData2;
					try {
						ownerData2 = ReflectionHelper.lookup("\u1427").getMethod("\u02ca", null).invoke(ownerBlock2, null);
					} catch (Throwable e) {
						throw e.getCause();
					}
					Object ownerRef2;
					try {
						ownerRef2 = ReflectionHelper.lookup("\u1428").getMethod("\u02ca", null).invoke(ownerData2, null);
					} catch (Throwable e) {
						throw e.getCause();
					}
					Integer ownerOrganisation;
					try {
						ownerOrganisation = (Integer) ReflectionHelper.lookup("\ufe73").getMethod("\u02cb", null).invoke(ownerRef2, null);
					} catch (Throwable e) {
						throw e.getCause();
					}
					state2.endTime = ownerOrganisation.intValue();

					this.entries.clear();

					for (ByteBuffer buf : (List<ByteBuffer>) records)
					{
						TransactionRecord3 localeEntry = new TransactionRecord3(buf);

						this.entries.add(localeEntry);
					}

					this.rawEntries.clear();

					for (ByteBuffer encryptedEntry : (List<ByteBuffer>) keyRecords)
					{
						Serializable entityData;
						try {
							Object[] args = {encryptedEntry};
							entityData = (Serializable) ReflectionHelper.lookup("\u02c7")
									.getDeclaredConstructor(ByteBuffer.class).newInstance(args);
						} catch (Throwable e) {
							throw e.getCause();
						}
						// After the loop, activeItem holds the last decoded entry. processTag reads
						// activeItem later.
						activeItem = entityData;

						rawEntries.add(activeItem);
					}

					// The card's result is whether a valid, eligible entry was found, not just
					// whether reading worked.
					return loadEntries();
				}
			} catch (ErrorCodeException ex) {
				this.checkState.count |= 1;

				ex.printStackTrace();

				throw ex;
			} catch (RuntimeException ex) {
				this.checkState.count |= 1;

				ex.printStackTrace();

				throw ex;
			} catch (Exception ex) {
				this.checkState.count |= 1;

				ex.printStackTrace();

				throw ex;
			}
		} catch (Throwable undeclared) {
			throw rethrowUnchecked(undeclared);
		}
	}

	/**
	 * Runs on the UI thread after each task. It resets the card state and dismisses the prompt. A
	 * false result with bit 0x10 or bit 8 shows a yes/no prompt and sets promptShown, so the next
	 * run skips canProceed's checks once; every other outcome goes to onTransactionResult.
	 */
	static void applyCheckResult(ActCiCoNFCLoc obj, Boolean result)
	{
		try {
			// clean up
			Serializable emptySession;
			try {
				// Replaced with a fresh instance from the no-argument constructor, so card data
				// from this scan is not reused by the next one.
				emptySession = (Serializable) ReflectionHelper.lookup("\u05d9").getDeclaredConstructor(null).newInstance(null);
			} catch (Throwable e) {
				throw e.getCause();
			}
			obj.cardSession = emptySession;

			while (!obj.rawEntries.isEmpty()) {
				obj.rawEntries.removeFirst();
			}

			if (obj.dialog != null) {
				obj.dialog.dismiss();
			}

			final ActLocalizationBottom.LocationMode loc = obj.mode;
			final Map<Long, TripRecord> map = obj.recordsById;

			obj.mode = loc;
			obj.scanPending = false;
			obj.recordsById = map;

			// Bit 0x10 is tested before 8, so if both are set only the already-checked-in prompt
			// appears.
			if (result == false) {
				if ((obj.checkState.count & 0x10) == 0x10) {
					final AlertDialog.Builder builder = new AlertDialog.Builder(obj);
					final ActCiCoNFCLoc outer = obj;

					obj.promptShown = true;
					builder.setTitle(outer.getResources().getString(R.string.checkin_bereits_vorhanden_));
					builder.setMessage(outer.getResources().getString(R.string.bereits_ci)).setCancelable(false)
							.setPositiveButton(outer.getResources().getString(R.string.ja), new LocationResetClickListener(outer))
							.setNegativeButton(outer.getResources().getString(R.string.nein), new ModeSelectClickListener(outer));

					builder.create().show();

					return;
				}

				if ((obj.checkState.count & 8) == 8) {
					final AlertDialog.Builder builder = new AlertDialog.Builder(obj);
					final ActCiCoNFCLoc outer = obj;

					obj.promptShown = true;

					builder.setTitle(outer.getResources().getString(R.string.noch_kein_check_in_durchgef_hrt_));
					builder.setMessage(outer.getResources().getString(R.string.kein_co)).setCancelable(false)
							.setPositiveButton(R.string.ja, new SelectFirstModeListener(outer))
							.setNegativeButton(R.string.nein, new SelectSecondModeListener(outer));

					builder.create().show();

					return;
				}

				// Other failures are reported directly, with isCheckIn holding the result rather
				// than the mode.
				obj.isCheckIn = result.booleanValue();
				obj.onTransactionResult(obj.isCheckIn, obj.checkState);

				return;
			}

			obj.isCheckIn = result.booleanValue();

			obj.onTransactionResult(obj.isCheckIn, obj.checkState);
		} catch (Throwable undeclared) {
			throw rethrowUnchecked(undeclared);
		}
	}

	/**
	 * Starts one transaction: the secure setting must equal the expected value or the activity
	 * finishes (this method still continues). It then resets checkState, sets flags 1 for check-in
	 * and 0 for check-out, and shows the cancellable prompt that applyCheckResult later dismisses.
	 */
	public final void startTransaction()
	{
		if (!Settings.Secure.getString(getContentResolver(), decodeString(96, 327, shortTable[195])).equals(decodeString(-shortTable[159], 504, shortTable[37]))) {
			Toast.makeText(this, R.string.falscheStandorteFehler, Toast.LENGTH_LONG).show();
			finish();
		}

		// A fresh TripRecord clears all outcome bits from the previous run.
		checkState = new TripRecord();

		if (mode == ActLocalizationBottom.LocationMode.CHECK_IN) {
			checkState.flags = 1;
		} else if (mode == ActLocalizationBottom.LocationMode.CHECK_OUT) {
			checkState.flags = 0;
		}

		dialog = new AlertDialog.Builder(this).setTitle(getResources().getString(R.string.transaktion))
				.setMessage(getResources().getString(R.string.cicoaufforderung))
				.setNegativeButton(android.R.string.cancel, new ResetLocationClickListener(this)).create();
		dialog.setOnCancelListener(new CancelLocationListener(this));
		dialog.setOnDismissListener(new LocationDismissListener(this));
		dialog.show();
	}

	/**
	 * Lets a checked throwable leave a method that does not declare it: the cast to the erased
	 * type parameter is not checked at runtime. The method never returns; the RuntimeException
	 * return type only lets callers write throw in front of the call.
	 */
	private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable t) throws T
	{
		throw ((T) t);
	}

	// callbacks
	protected abstract void onTransactionResult(boolean vonConnection, TripRecord checkState);

	/**
	 * Background task for one scanned tag. onPreExecute shows the progress dialog on the UI
	 * thread, doInBackground runs runCheckIn on a worker thread, and onPostExecute dismisses the
	 * dialog and calls applyCheckResult.
	 */
	public final class NfcCheckInTask extends AsyncTask
	{
		// Fields
		private ProgressDialog progressDialog;
		private ActCiCoNFCLoc outerActivity;
		private ActCiCoNFCLoc activity;
		private ProgressBar progressBar;
		private ImageView permissionIcon, writeIcon;
		private TextView permissionText, writeText;

		// Construction
		public NfcCheckInTask(ActCiCoNFCLoc activity)
		{
			super();

			this.progressDialog = new ProgressDialog(activity);
			// outerActivity is the enclosing instance and activity is the constructor argument;
			// onNewIntent passes the same activity for both.
			this.outerActivity = ActCiCoNFCLoc.this;
			this.activity = activity;
		}

		// Access
		public static ActCiCoNFCLoc getOuterActivity(NfcCheckInTask task) {
			return task.outerActivity;
		}

		public static ActCiCoNFCLoc getActivity(NfcCheckInTask task) {
			return task.activity;
		}

		public static TextView getPermissionText(NfcCheckInTask task) {
			return task.permissionText;
		}

		public static ProgressBar getProgressBar(NfcCheckInTask task) {
			return task.progressBar;
		}

		public static ImageView getPermissionIcon(NfcCheckInTask task) {
			return task.permissionIcon;
		}

		// Methods
		@Override
		protected final Object doInBackground(Object... arguments)
		{
			// Runs off the UI thread, so every UI update from runCheckIn is posted through
			// runOnUiThread.
			return runCheckIn((Tag[]) arguments);
		}

		@Override
		protected final void onPostExecute(Object result)
		{
			final Boolean bResult = (Boolean) result;

			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}

			// Called even when the dialog was already gone, so cleanup and reporting happen for
			// every run.
			applyCheckResult(activity, bResult);

			super.onPostExecute(bResult);
		}

		@Override
		protected final void onPreExecute()
		{
			super.onPreExecute();

			progressDialog.show();
			// The views are looked up only after show and setContentView, because findViewById
			// searches the layout installed here.
			progressDialog.setContentView(R.layout.custom_progressdialog);

			this.permissionText = (TextView) progressDialog.findViewById(R.id.tvGPS);
			this.permissionText.setText(activity.getResources().getString(R.string.lese_berechtigungen_));

			this.writeText = (TextView) progressDialog.findViewById(R.id.tvHst);
			this.writeText.setText(activity.getResources().getString(R.string.schreibe_transaktion_));

			this.progressBar = (ProgressBar) progressDialog.findViewById(R.id.progBarGPS);

			this.permissionIcon = (ImageView) progressDialog.findViewById(R.id.ivGPS);
			this.permissionIcon.setVisibility(ImageView.GONE);

			this.writeIcon = (ImageView) progressDialog.findViewById(R.id.ivHst);
			this.writeIcon.setVisibility(ImageView.GONE);
		}

		/**
		 * Orders the steps: read the card, show the read status, check the mode, record the route
		 * station and dates, then write. The route must be set before processTag, which reads
		 * checkState.location. Any Exception yields false without adding a flag here.
		 */
		private Boolean runCheckIn(Tag... tagArray)
		{
			try {
				boolean ok;

				ok = activity.readCardData(tagArray[0]);

				// The read result is shown on the UI thread before the write phase starts.
				outerActivity.runOnUiThread(new PermissionStatusUpdater(this, ok));

				if (ok) {
					// canProceed runs only after a successful read, because findActiveEntry needs
					// currentEntry set by loadEntries.
					if (canProceed(activity) == false) {
						ok = false;
					}
				}

				// Write card data
				if (ok == true) {
					final Tag tag = tagArray[0];

					if (activity.location != null) {
						if (activity.mode == ActLocalizationBottom.LocationMode.CHECK_IN) {
							activity.checkState.startDate = new Date();

							final ActCiCoNFCLoc act = activity;
							final TripRecord tr = act.checkState;
							final StationLocation stat = act.location.station;

							if (tr.location == null) {
								tr.location = new ParcelableRoute();
							}

							tr.location.start = stat;
						} else if (activity.mode == ActLocalizationBottom.LocationMode.CHECK_OUT) {
							// For check-out, the start date comes from the open record's
							// transaction time when one exists; the end date is always now.
							TransactionRecord3 activeEntry = activity.findActiveEntry();

							if (activeEntry != null) {
								Date date = activeEntry.header.transactionTime.toDate();
								activity.checkState.startDate = date;
							}

							activity.checkState.endDate = new Date();

							final ActCiCoNFCLoc act = activity;
							final TripRecord tr = act.checkState;
							final StationLocation stat = act.location.station;

							if (tr.location == null) {
								tr.location = new ParcelableRoute();
							}

							tr.location.end = stat;
						}

						ok = activity.processTag(tag);
					} else {
						// Without a current location nothing is written, and bit 0x200 is set.
						activity.checkState.count |= 0x200;
						ok = false;
					}
				}

				return ok;
			} catch (ErrorCodeException ex) {
				ex.printStackTrace();

				return false;
			} catch (RuntimeException ex) {
				ex.printStackTrace();

				return false;
			} catch (Exception ex) {
				ex.printStackTrace();

				return false;
			}
		}
	}

	/**
	 * One station candidate from the database: posX and posY are compared with a raw entry's stop
	 * number and organisation in loadEntries. entity is the matching card entry and kind selects
	 * the round-trip codes in processTag.
	 */
	public final class PendingCheckIn {
		// Fields
		Serializable entity;
		private ActCiCoNFCLoc owner;
		int posX;
		int posY;
		private String title;
		private String subtitle;
		PriceLookup.Kind kind;

		// Construction
		public PendingCheckIn() {}

		/**
		 * Reads the raw demo_connection resource line by line and appends a newline after each
		 * line, so "a" then "b" gives "a\nb\n". It returns null if reading fails.
		 */
		public static String readDemoConnection(ActFahrkarte activity) {
			final InputStream rawServiceHandle = activity.getResources().openRawResource(R.raw.demo_connection);
			final InputStreamReader serviceHandle = new InputStreamReader(rawServiceHandle);
			final BufferedReader buffer = new BufferedReader(serviceHandle);
			final StringBuilder sb = new StringBuilder();
			String serviceLine;

			try {
				while ((serviceLine = buffer.readLine()) != null) {
					sb.append(serviceLine);
					sb.append('\n');
				}
			} catch (IOException ex) {
				return null;
			}

			return sb.toString();
		}

		public PendingCheckIn(int posX, int posY, String title, String subtitle, PriceLookup.Kind kind)
		{
			this.owner = ActCiCoNFCLoc.this;
			this.posX = posX;
			this.posY = posY;
			this.title = title;
			this.subtitle = subtitle;
			this.kind = kind;
		}
	}

	// Builds a string from the delta-encoded table
	private static String decodeString(int key, int keyLength, int sizeOffset) {
		// Builds a string of sizeOffset + 1 bytes. The first byte is key + 13. Each later byte is
		// the table entry at the next index, plus the previous byte, minus 3, starting at index
		// 656 - keyLength. For example, key 10 gives a first byte of 23, and if the entry read is
		// 5 the next byte is 25. The index span must stay inside the table.
		int current = key + 13;
		final short[] strings = shortTable;
		final int size = sizeOffset + 1;
		int index = 656 - keyLength;
		int i = 0;
		final byte[] arr = new byte[size];
		final int end = size - 1;

		while (true) {
			arr[i] = (byte) current;

			if (i == end) {
				// Each byte becomes one char from 0 to 255, because the high byte is 0; intern
				// returns one shared instance per distinct result.
				return new String(arr, 0).intern();
			}

			final short step = strings[index];

			i++;
			// current is kept as an int; only storing it into arr truncates it to the low 8 bits.
			current = step + current - 3;
			index++;
		}
	}
}
