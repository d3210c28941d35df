/*
 * Shows the content of a scanned ticket barcode as an expandable list of groups, each made of a
 * header map and a list of label/value rows. loadBarcode hex-encodes the raw bytes and starts
 * ParseTask. In the background, ParseTask registers parser assets once, builds a Ticket, opens the
 * encrypted database and calls showTicket, which fills groupData through addEntry, addNewGroup,
 * addTransactionSection, addRegionalTickets and the database lookups. onPostExecute then passes
 * the result to onTicketParsed, which binds a new adapter, or to onParseError. groupData.groups
 * and groupData.children are parallel lists, so each group map added must be followed by exactly
 * one child list, and the database is only open while showTicket runs.
 */
package com.cyviria.my.traq;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.cyviria.my.traq.actionbar.BottomActionActivity;

import java.io.InputStream;
import java.io.Serializable;
import java.nio.ByteBuffer;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import unnamed.BinaryRecord;
import unnamed.CharLookup;
import unnamed.CodeNames;
import unnamed.CodeTable;
import unnamed.ContentRecord;
import unnamed.CourseRecord;
import unnamed.DatedRecord;
import unnamed.EncryptedDbHelper;
import unnamed.ExpandableKarteAdapter;
import unnamed.HeaderInfo;
import unnamed.ItemRecord;
import unnamed.Journey;
import unnamed.LicenseStore;
import unnamed.LocationRecord;
import unnamed.ParseCallback;
import unnamed.PriceLookup;
import unnamed.ReflectionHelper;
import unnamed.RecordEntry;
import unnamed.ServiceTicket;
import unnamed.StopReference;
import unnamed.StoredRecord2;
import unnamed.StringTable;
import unnamed.Ticket;
import unnamed.TicketInfoBuilder;
import unnamed.TransactionRecord;
import unnamed.TransactionRecord2;

/**
 * Acts as the ParseCallback for its own ParseTask, so parse results and errors come back to this
 * activity on the UI thread.
 */
public class ActBarcodeDetails extends BottomActionActivity implements
		ParseCallback {

	private ExpandableListView listView;
	private ExpandableKarteAdapter adapter;
	private TextView infoView;
	/**
	 * Holds the parallel lists of group header maps and child row lists. It is replaced with a
	 * fresh instance before each parse and on each parse error, so rows from an earlier barcode
	 * never mix with new ones.
	 */
	private ExpandableKarteAdapter.KarteData groupData;
	/**
	 * ParseTask opens this just before showTicket and closes it right after. Every lookup method
	 * queries it, so those methods must only run inside that window; onPause and onDestroy also
	 * close it if it is still open.
	 */
	private SQLiteDatabase database;
	/**
	 * Bytes of the barcode currently shown, set from the launching intent in onCreate and replaced
	 * by each rescan.
	 */
	private byte[] rawBarcode;
	/**
	 * Null from the start of a parse until onTicketParsed; onChildClick forwards whatever it holds
	 * to the next screen.
	 */
	private Ticket currentTicket;
	/**
	 * The group map most recently created by addNewGroup; addTransactionSection writes its
	 * validity value through this reference after the group is already in the list.
	 */
	private HashMap<String, String> currentGroup;
	/**
	 * Filled lazily by buildOrdinalMap and null until its first call.
	 */
	private static int[] ordinalMap = null;
	/**
	 * Source table for decodeText. Each decoded character comes from a running sum over
	 * consecutive entries, so changing, adding or removing any value alters every string whose
	 * range covers it.
	 */
	private static final short[] encodedData = { 61, -71, 99, 49, -32, -35,
			-32, -56, -6, -27, -51, -28, -99, 13, -3, -50, -12, -50, -26, 42,
			-113, 121, -177, -22, -44, -30, -41, -8, -40, 116, -177, -25, -44,
			-35, -36, -31, 42, -113, 121, -60, -150, -29, -42, 42, -113, 121,
			-60, -150, -30, -41, 42, -113, 121, -60, -144, -32, -45, -6, -22,
			-26, -49, -28, -36, -102, 15, 1, 105, -183, -20, -31, -41, -33,
			-41, -30, -12, -80, 9, -36, -25, -38, -31, -35, -54, -22, -24, -49,
			-7, -52, -40, -32, -19, -20, -33, -33, -33, -33, -33, -33, -33,
			148, -177, -25, -44, -35, -29, -39, -29, -22, -8, -40, 116, -177,
			-25, -44, -35, -35, -20, -115, 1, -2, -16, -48, -21, -44, -32, -11,
			-35, -26, -46, -14, -32, -36, -115, 52, -40, -40, 116, -177, -25,
			-44, -35, -103, -8, -45, -30, -27, -43, -20, -33, -27, -48, -20,
			-115, 25, -22, -29, -22, -35, -50, -13, -41, -51, -15, -74, -3,
			-43, -53, -12, -2, -16, -48, -21, -44, -32, -3, -28, -21, -45, -36,
			-29, -22, -117, 42, -43, -20, -33, -111, 45, -38, -39, -28, -21,
			-117, 187, -187, -30, -20, -35, -31, 105, -183, -19, -117, 54, -51,
			-20, -47, -32, -24, -110, 1, -36, -44, -16, -43, -24, -48, 42, -113,
			121, -60, -150, -28, -43, 148, -177, -25, -44, -35, -33, -87, -2,
			-33, -64, 42, -33, -36, -14, -52, 42, -113, 121, -175, 17, -82, -41,
			-29, -43, 38, -100, -45, -17, -36, -26, -45, -45, -39, -33, 11,
			-44, -32, -73, -31, -33, -37, -45, -39, -33, 11, -44, -32, -19, 42,
			-98, -51, -17, -36, -26, -45, -16, -49, -35, -20, -16, -46, -46,
			-19, -31, -42, -25, -23, -16, -37, -26, -40, -40, 42, -113, 121,
			-60, -150, -26, -45, -31, -36, -44, -60, -38, -40, -31, -64, 0,
			-20, -43, -69, 40, -38, -38, -17, -30, -44, -39, -69, -31, -48,
			-16, -67, -38, 6, -12, -39, -25, -39, -18, -30, -44, -63, -38, -40,
			-31, -31, -38, -28, -34, -31, -38, -28, -35, -31, -38, -28, -36,
			-31, -38, -28, -37, -33, -33, -33, -33, -33, -33, -33, -46, -54,
			-22, -24, -49, -7, -46, -42, -35, -32, -21, -47, -39, -31, -38,
			-28, -29, -50, -28, -4, -44, -20, -33, -39, -36, -23, -32, -48,
			-102, 40, -23, -32, -117, 45, -38, -39, -28, -21, -117, 32, -23,
			-24, -32, -49, -26, -33, -95, -37, -32, -65, 11, -34, -27, -48,
			-24, -27, -34, -17, -30, -74, -12, -2, -16, -48, -21, -44, -32, -3,
			-19, -36, -44, -20, -33, -31, -36, -37, -30, -25, -36, -28, -42, 2,
			-44, -39, -20, -38, -23, -51, -14, -44, -27, -34, -42, -24 };
	/**
	 * Used with & to keep only the low eight bits of a constant, e.g. byteMask & 0x3d7 = 0xd7 =
	 * 215.
	 */
	private static int byteMask = 255;
	/**
	 * Default-style, default-locale date format shared by every group that shows plain dates.
	 */
	private static DateFormat dateFormat = DateFormat.getDateInstance();
	/**
	 * Parses the validFrom and validTo text of service tickets in the licence branch of
	 * showTicket; its pattern is produced by decodeText.
	 */
	private static SimpleDateFormat dateParser = new SimpleDateFormat(
			decodeText(-encodedData[41], -encodedData[16], byteMask & 0x3d7));
	/**
	 * Maps organisation codes to names, which the licence branch of showTicket appends to the
	 * code. The static block fills it once, and it is only read afterwards.
	 */
	@SuppressWarnings("rawtypes")
	private static HashMap codeNames = new HashMap();

	/**
	 * Turns a ServiceTicket.Kind into a case number for the switch in showTicket: LICENCE gives 1,
	 * TICKET gives 2, and any other kind stays 0, which matches no case. The NoSuchFieldError
	 * catches let a missing constant leave its slot at 0 instead of failing.
	 */
	private static int[] buildOrdinalMap() {
		if (ordinalMap != null) {
			return ordinalMap;
		}
		// Sized from the enum, so every ordinal is a valid index.
		ordinalMap = new int[ServiceTicket.Kind.values().length];
		try {
			ordinalMap[ServiceTicket.Kind.LICENCE.ordinal()] = 1;
		} catch (NoSuchFieldError ok) {
		}
		try {
			ordinalMap[ServiceTicket.Kind.TICKET.ordinal()] = 2;
		} catch (NoSuchFieldError ok) {
		}
		return ordinalMap;
	}

	static {
		// Six fixed code-to-name pairs. Keys are matched exactly against organisationCode as read
		// from the ticket, with no trimming or number parsing.
		codeNames.put(
				decodeText(encodedData[402], encodedData[0], byteMask & 0x15c),
				decodeText(-encodedData[343], encodedData[153], 410));
		codeNames.put(
				decodeText(encodedData[402], encodedData[0], byteMask & 0x160),
				decodeText(-encodedData[343], -encodedData[18], byteMask & 0x146));
		codeNames.put(
				decodeText(encodedData[402], encodedData[0],
						-encodedData[249]),
				decodeText(-encodedData[343], -encodedData[25], byteMask & 0x3c6));
		codeNames.put(
				decodeText(encodedData[402], encodedData[0], byteMask & 0x168),
				decodeText(-encodedData[343], -encodedData[18], byteMask & 0x3b5));

		codeNames.put(decodeText(-encodedData[71], byteMask & 0x3a, 365),
				decodeText(-encodedData[343], -encodedData[41], -encodedData[233]));

		codeNames.put(
				decodeText(encodedData[402], encodedData[0], byteMask & 0x144),
				decodeText(encodedData[402],
						-encodedData[27], -encodedData[27] | 0x1b0));
	}

	/**
	 * Appends one child row map holding the label under one decoded key and the value under
	 * another. A null value is stored as an empty string, so the value field is never null. Rows
	 * appear in the order of the calls.
	 */
	@SuppressWarnings("unchecked")
	private static void addEntry(ArrayList groupKinder, String key, String value) {
		HashMap item = new HashMap();
		groupKinder.add(item);
		item.put(decodeText(-encodedData[9], -encodedData[18], 362),
				key);
		item.put(
				decodeText(-encodedData[18],
						-encodedData[18], -encodedData[75]),
				value != null ? value : "");
	}

	/**
	 * Builds all groups for one parsed ticket, in display order, choosing a layout by ticket.kind.
	 * SERVICE gives a single group, TRANSACTION goes straight to addTransactionSection, and any
	 * other kind gives an info group followed by optional passenger, outbound, return, card,
	 * regional and transaction groups. It runs inside ParseTask while the database is open.
	 * Exceptions such as NumberFormatException from the parse calls propagate to parseTicket,
	 * which reports them through onParseError.
	 */
	@SuppressWarnings("unchecked")
	private static void showTicket(ActBarcodeDetails me, Ticket ticket) {
		if (ticket.kind.equals(Ticket.Kind.SERVICE)) {
			ServiceTicket sT = ticket.serviceTicket;

			HashMap groupedName = new HashMap();
			// The header is added first and its child list only at the end of this branch, so both
			// lists grow by one together.
			me.groupData.groups.add(groupedName);
			groupedName.put(
					decodeText(-encodedData[41],
							encodedData[315], -encodedData[86]),
					decodeText(-encodedData[18], encodedData[187],
							-encodedData[84]));
			groupedName
					.put(decodeText(-encodedData[9], -encodedData[18], 362),
							new StringBuilder().append(sT.ticketType)
									.append(sT.ticketTypeName).toString());
			groupedName.put(decodeText(-encodedData[18],
					-encodedData[18], -encodedData[75]), decodeText(
					-encodedData[41], -encodedData[326], encodedData[99]));

			ArrayList groupKinder = new ArrayList();
			// Without details, the group gets one row with a decoded label and an empty value
			// instead of the fields below.
			if (sT.hasDetails) {
				addEntry(groupKinder, me.getString(R.string.vonNach),
						sT.route);

				// The class row, the gender row and an empty spacer row appear only for licences.
				if (sT.kind == ServiceTicket.Kind.LICENCE) {
					// An empty class becomes an empty value, because Byte.parseByte throws
					// NumberFormatException on an empty string.
					if (sT.serviceClass.isEmpty()) {
						addEntry(groupKinder, me.getString(R.string.Serviceklasse), "");
					} else {
						addEntry(groupKinder,
								me.getString(R.string.Serviceklasse),
								CodeTable.lookup(Byte
										.parseByte(sT.serviceClass)));

					}
					addEntry(groupKinder, me.getString(R.string.Geschlecht),
							CodeNames.labelFor(Byte.parseByte(sT.gender)));

					addEntry(groupKinder, "", "");
				}

				addEntry(groupKinder, me.getString(R.string.g_ltig_von),
						sT.validFrom);

				addEntry(groupKinder, me.getString(R.string.g_ltig_bis),
						sT.validTo);
				addEntry(groupKinder, me.getString(R.string.fahrgasttyp),
						CharLookup.lookupChar(Byte.parseByte(sT.passengerType)));

				// Per buildOrdinalMap, case 1 is LICENCE and case 2 is TICKET; any other kind adds
				// no rows here.
				switch (buildOrdinalMap()[sT.kind.ordinal()]) {
				case 1:
					addEntry(groupKinder,
							me.getString(R.string.Fahrkartentyp),
							sT.ticketTypeName);
					addEntry(groupKinder,
							me.getString(R.string.berechtigungsnummer),
							sT.authorizationNumber);

					String sOnverbatim = sT.organisationCode;
					String qq = (String) codeNames.get(sOnverbatim);

					// A code found in codeNames is shown as the code, a decoded separator and the
					// name; an unknown code is shown on its own.
					String verbatimResult = qq == null ? sOnverbatim
							: sOnverbatim
									+ decodeText(-encodedData[34], -encodedData[412], 401) + qq;

					addEntry(groupKinder,
							me.getString(R.string.OrgID_verbatim),
							verbatimResult);

					// A matching record in LicenseStore is checked first. When one exists, it sets
					// the same group value that the expired and unparsable-date cases use, and the
					// dates are not examined.
					if (sT.checkLicence) {
						// Long.valueOf and Integer.valueOf throw NumberFormatException on
						// non-numeric text, which aborts the whole parse.
						if (LicenseStore.hasLicenseRecord(
								me,
								Integer.valueOf(1),
								Long.valueOf(sT.authorizationNumber),
								Integer.valueOf(sT.organisationCode),
								Short.valueOf((short) 0))) {
							addEntry(
									groupKinder,
									decodeText(-encodedData[9], -encodedData[26], 345),
									decodeText(-encodedData[41], -encodedData[26], -encodedData[129]));

							groupedName
									.put(decodeText(-encodedData[41],
											-encodedData[326], byteMask & 0x3c4),
											decodeText(-encodedData[34], -encodedData[9], 345));
						} else {
							try {
								Date valid_from = dateParser
										.parse(sT.validFrom);
								Date gültig_bis = dateParser.parse(sT.validTo);
								// Adding one day makes the end of the period exclusive after the whole last day: with valid-to 31.01
								// the ticket still counts as valid at 23:59 on 31.01.
								Calendar c = Calendar.getInstance();
								c.setTime(gültig_bis);
								c.add(Calendar.DATE, 1);
								gültig_bis = c.getTime();
								Date now = new Date();

								// Both comparisons are strict, so a current time exactly equal to
								// validFrom or to the extended end counts as outside the window.
								if (now.after(valid_from)
										&& now.before(gültig_bis)) {
									addEntry(groupKinder,
											decodeText(-encodedData[9],
													-encodedData[26],
													345),
											decodeText(-encodedData[35],
													-encodedData[26],
													byteMask & 0x3dc));

									groupedName
											.put(decodeText(
													-encodedData[41],
													-encodedData[326],
													byteMask & 0x3c4),
													decodeText(
															-encodedData[34],
															-encodedData[26],
															353));
								} else {
									addEntry(groupKinder,
											decodeText(-encodedData[9],
													-encodedData[26],
													345),
											decodeText(-encodedData[41],
													-encodedData[9],
													417));

									// Outside the window, a time before validFrom gets its own
									// group value; a time after the end gets the value shared with
									// the other invalid cases.
									if (now.before(valid_from)) {
										groupedName
												.put(decodeText(
														-encodedData[41],
														-encodedData[326],
														byteMask & 0x3c4),
														decodeText(
																-encodedData[34],
																-encodedData[23],
																336));
									} else {
										groupedName
												.put(decodeText(
														-encodedData[41],
														-encodedData[326],
														byteMask & 0x3c4),
														decodeText(
																-encodedData[34],
																-encodedData[9],
																345));
									}
								}
							} catch (ParseException ex) {

								// Unparsable dates add a note row and set the expired group value
								// instead of aborting the parse.
								addEntry(groupKinder,
										decodeText(-encodedData[9],
												-encodedData[26],
												345),
										decodeText(encodedData[243], -encodedData[9], 302));

								groupedName
										.put(decodeText(-encodedData[41],
												-encodedData[326],
												byteMask & 0x3c4),
												decodeText(-encodedData[34], -encodedData[9], 345));
							}
						}
					} else {
						// When checkLicence is false, no date check is done and the group still
						// gets the expired value.
						addEntry(
								groupKinder,
								decodeText(-encodedData[9], -encodedData[26], 345),
								decodeText(-encodedData[68],
										encodedData[19], 387));

						groupedName
								.put(decodeText(-encodedData[41],
										-encodedData[326], byteMask & 0x3c4),
										decodeText(-encodedData[34], -encodedData[9], 345));
					}
					break;

				case 2:
					addEntry(groupKinder, me.getString(R.string.tickettyp),
							sT.ticketType);

					addEntry(groupKinder, me.getString(R.string.ticket_nr_),
							sT.ticketNumber);

					addEntry(groupKinder,
							me.getString(R.string.anzahl_personen),
							sT.personCount);

					addEntry(groupKinder, me.getString(R.string.ausgabestelle),
							sT.issuePoint);

					addEntry(groupKinder, me.getString(R.string.buchungstag),
							sT.bookingDay);

					addEntry(groupKinder,
							me.getString(R.string.reservierungsnummer),
							sT.reservationNumber);

					addEntry(groupKinder, me.getString(R.string.komfortklasse),
							sT.comfortClass);
				}
			} else {
				addEntry(groupKinder,
						decodeText(-encodedData[90], -encodedData[9], 336),
						"");
			}
			me.groupData.children.add(groupKinder);

		} else if (ticket.kind.equals(Ticket.Kind.TRANSACTION)) {
			// A pure transaction ticket produces only the transaction groups; the certification is
			// passed along for the last row there.
			me.addTransactionSection(ticket.transaction, ticket.certification);
		} else {
			HashMap groupedName = new HashMap();
			me.groupData.groups.add(groupedName);

			groupedName.put(decodeText(-encodedData[41],
					encodedData[315], -encodedData[86]), me.getResources()
					.getString(R.string.ticket_infos));
			groupedName.put(
					decodeText(-encodedData[9], -encodedData[18],
							362),
					new StringBuilder().append(
							me.getResources()
									.getString(R.string.aussteller))
							.append(decodeText(-encodedData[34], -encodedData[75], 401))
							.append(me.lookupName(ticket.issuer))
							.toString());
			groupedName.put(decodeText(-encodedData[18],
					-encodedData[18], -encodedData[75]), decodeText(
					-encodedData[41], -encodedData[326], encodedData[99]));

			ArrayList groupKinder = new ArrayList();
			// Unknown validity and unknown period each set a distinct group value and add an
			// unlabelled note row. periodKnown is only consulted when validityKnown is true.
			if (!ticket.validityKnown) {
				groupedName
						.put(decodeText(-encodedData[41], -encodedData[326], byteMask & 0x3c4),
								decodeText(-encodedData[34], encodedData[3], 365));

				addEntry(groupKinder, "",
						decodeText(encodedData[311], -encodedData[146], 270));
			} else if (!ticket.periodKnown) {
				groupedName
						.put(decodeText(-encodedData[41], -encodedData[326],
								byteMask & 0x3c4),
								decodeText(-encodedData[34], -encodedData[9], 345));

				addEntry(groupKinder, "",
						decodeText(-encodedData[90],
								-encodedData[41], -encodedData[41] | 0x122));
			}
			addEntry(groupKinder, me.getString(R.string.zertifizierung),
					ticket.certification);

			// ticket.order is read without a null check, so every ticket of this kind must carry
			// one, or the resulting exception ends the parse.
			addEntry(groupKinder,
					me.getResources().getString(R.string.buchungs_datum),
					dateFormat.format(ticket.order.orderDate));

			// The product and comfort rows need journey, product and comfort all present.
			if (ticket.journey != null
					&& ticket.journey.product != null
					&& ticket.journey.comfort != null) {
				String appendix = "";
				// Products whose name contains the normalpreis text get a trip suffix: the
				// single-trip text, replaced by the round-trip text when legCount is above 1.
				if (ticket.journey.product.name.contains(me
						.getString(R.string.normalpreis))) {
					appendix = me
							.getString(R.string._einfache_fahrt_);
					if (ticket.journey.legCount > 1) {
						appendix = me
								.getString(R.string._hin_und_rueckfahrt);
					}
				}
				addEntry(groupKinder, me.getString(R.string.produkt),
						(new StringBuilder()).append(
								ticket.journey.product.name).append(appendix)
								.toString());

				addEntry(groupKinder,
						me.getResources().getString(R.string.KomfortKlasse),
						ticket.journey.comfort.name.substring(1));
			}
			addEntry(groupKinder,
					me.getResources().getString(R.string.auftragsnummer),
					ticket.order.orderNumber);

			// A supplement adds only one fixed decoded row; none of its fields are shown.
			if (ticket.supplement != null) {
				addEntry(
						groupKinder,
						decodeText(-encodedData[18], -encodedData[25], -encodedData[25] << 2),
						decodeText(-encodedData[41], -encodedData[326], byteMask & 0x3ac));
			}
			me.groupData.children.add(groupKinder);

			// The passenger and outbound groups are independent; each is added only when its part
			// of the journey exists.
			if (ticket.journey != null) {
				if (ticket.journey.passenger != null) {
					Journey j = ticket.journey;

					groupedName = new HashMap();
					me.groupData.groups.add(groupedName);
					groupedName.put(decodeText(-encodedData[41],
							encodedData[315], -encodedData[86]),
							me.getResources().getString(
									R.string.personen_infos));

					groupedName
							.put(decodeText(-encodedData[9], -encodedData[18],
									362),
									new StringBuilder().append(
											me.getResources().getString(
													R.string.hier_finden_sie_die_personendaten))
											.append(decodeText(-encodedData[34], -encodedData[75], 401))
											.append(j.passenger.name)
											.toString());
					groupedName.put(
							decodeText(-encodedData[18], -encodedData[18],
									-encodedData[75]),
							decodeText(-encodedData[41], -encodedData[326],
									394));

					groupKinder = new ArrayList();
					addEntry(groupKinder, me.getResources().getString(
							R.string.name), j.passenger.name);
					if (j.adults != null) {
						addEntry(groupKinder,
								me.getString(R.string.erwachsene),
								j.adults.count.toString());

						String bc = "";
						// Example: discount 1 and card type X give "1", the _person_mit_ text,
						// then X; with discount 0 only X is shown.
						if (j.adults.discount.shortValue() > 0) {
							bc = j.adults.discount
									+ me.getString(R.string._person_mit_);
						}
						bc = bc + j.adults.cardType;

						addEntry(groupKinder, me.getResources().getString(
								R.string.bahncard), bc);
						// Children are listed only inside the adults check, so a journey without
						// adults never shows them.
						if (j.children != null) {
							addEntry(groupKinder,
									me.getString(R.string.kinder),
									j.children.name);
						}
					}
					if (j.idCard != null) {
						addEntry(groupKinder, me.getResources().getString(
								R.string.ausweis_id), j.idCard.name);
					}
					if (ticket.cardId != null) {
						addEntry(
								groupKinder,
								me.getResources().getString(R.string.id_karte),
								new StringBuilder().append(
										ticket.cardId.prefix).append(decodeText(-encodedData[34], -encodedData[75], 401))
										.append(ticket.cardId.number).toString());
					}
					me.groupData.children.add(groupKinder);
				}

				if (ticket.journey.origin != null) {
					Journey j = ticket.journey;

					groupedName = new HashMap();
					me.groupData.groups.add(groupedName);
					groupedName.put(decodeText(-encodedData[41],
							encodedData[315], -encodedData[86]),
							me.getResources().getString(R.string.hinfahrt));

					groupedName
							.put(decodeText(-encodedData[9], -encodedData[18],
									362),
									new StringBuilder().append(j.origin.name)
											.append(decodeText(-encodedData[5], -encodedData[326], byteMask & 0x3a5))
											.append(j.destination.name)
											.toString());
					groupedName.put(
							decodeText(-encodedData[18], -encodedData[18],
									-encodedData[75]),
							decodeText(-encodedData[41], -encodedData[326],
									-encodedData[326] | 0xa0));

					groupKinder = new ArrayList();

					DatedRecord record;
					// Outbound validity comes from the first entry of validities. A null entry
					// leaves the group with no validity value and an empty child list.
					if ((record = (DatedRecord) j.validities.get(0)) != null) {
						// Full-day mode: the ticket counts as valid for the whole first and last
						// calendar day.
						if (isValidAt(record.startDate, record.endDate, true)) {
							groupedName
									.put(decodeText(-encodedData[41],
											-encodedData[326], byteMask & 0x3c4),
											decodeText(-encodedData[34], -encodedData[26], 353));
						} else {
							groupedName
									.put(decodeText(-encodedData[41],
											-encodedData[326], byteMask & 0x3c4),
											decodeText(-encodedData[34], -encodedData[9], 345));
						}
						addEntry(groupKinder, me.getResources().getString(
								R.string.von), j.origin.name);

						addEntry(groupKinder, me.getResources().getString(
								R.string.nach), j.destination.name);
						if (j.via != null) {
							addEntry(groupKinder, me.getString(R.string.ueber),
									j.via.name);
						}
						addEntry(groupKinder, me.getResources().getString(
								R.string.mit), j.transport.name);

						addEntry(groupKinder,
								me.getString(R.string.gueltig_ab),
								dateFormat.format(record.startDate));

						addEntry(groupKinder,
								me.getString(R.string.gueltig_bis),
								dateFormat.format(record.endDate));

						addEntry(groupKinder, me.getResources().getString(
								R.string.zertifikat), record.name);
						addEntry(groupKinder, me.getResources().getString(
								R.string.seriennummer), record.code);
					}
					me.groupData.children.add(groupKinder);

					// A second leg adds the return group, read from validities index 1 and the
					// return fields; the via row reuses the outbound via.
					if (ticket.journey.legCount > 1) {
						j = ticket.journey;

						groupedName = new HashMap();
						me.groupData.groups.add(groupedName);
						groupedName
								.put(decodeText(-encodedData[41],
										encodedData[315], -encodedData[86]),
										me.getResources().getString(R.string.rueckfahrt));

						groupedName
								.put(decodeText(-encodedData[9],
										-encodedData[18], 362),
										new StringBuilder().append(j.returnOrigin.name)
												.append(decodeText(-encodedData[5], -encodedData[326], byteMask & 0x3a5))
												.append(j.returnDestination.name)
												.toString());
						groupedName
								.put(decodeText(-encodedData[18],
										-encodedData[18],
										-encodedData[75]),
										decodeText(-encodedData[41],
												-encodedData[326],
												408));

						groupKinder = new ArrayList();

						if ((record = (DatedRecord) j.validities.get(1)) != null) {
							if (isValidAt(record.startDate, record.endDate,
									true)) {
								groupedName
										.put(decodeText(
												-encodedData[41],
												-encodedData[326],
												byteMask & 0x3c4),
												decodeText(
														-encodedData[34],
														-encodedData[26],
														353));
							} else {
								groupedName
										.put(decodeText(
												-encodedData[41],
												-encodedData[326],
												byteMask & 0x3c4),
												decodeText(
														-encodedData[34],
														-encodedData[9],
														345));
							}
							addEntry(groupKinder,
									me.getString(R.string.von),
									j.returnOrigin.name);
							addEntry(groupKinder,
									me.getString(R.string.nach),
									j.returnDestination.name);
							if (j.via != null) {
								addEntry(groupKinder,
										me.getString(R.string.ueber),
										j.via.name);
							}
							addEntry(groupKinder,
									me.getString(R.string.mit),
									j.returnTransport.name);
							addEntry(groupKinder,
									me.getString(R.string.gueltig_ab),
									dateFormat.format(record.startDate));
							addEntry(groupKinder,
									me.getString(R.string.gueltig_bis),
									dateFormat.format(record.endDate));
							addEntry(groupKinder,
									me.getString(R.string.zertifikat),
									record.name);

							addEntry(groupKinder,
									me.getString(R.string.seriennummer),
									record.code);
						}
						me.groupData.children.add(groupKinder);
					}
				}
			}

			// Card record group: the location and description rows are skipped when empty, and
			// several text fields are trimmed before display.
			if (ticket.cardRecord != null) {
				TransactionRecord tr = ticket.cardRecord;
				groupedName = new HashMap();
				me.groupData.groups.add(groupedName);
				groupedName.put(decodeText(-encodedData[41],
						encodedData[315], -encodedData[86]),
						decodeText(encodedData[153], -encodedData[11], 436));

				groupedName
						.put(decodeText(-encodedData[9], -encodedData[18],
								362),
								new StringBuilder().append(
										me.getString(R.string.gueltig_ab_doppelpunkt)).append(tr.balanceText).toString());
				groupedName.put(
						decodeText(-encodedData[18], -encodedData[18],
								-encodedData[75]),
						decodeText(-encodedData[11], -encodedData[326], 425));

				groupKinder = new ArrayList();
				addEntry(groupKinder, me.getString(R.string.name),
						tr.merchantName.trim());
				addEntry(groupKinder, me.getString(R.string.kundennummer),
						tr.cardNumber);
				addEntry(groupKinder, me.getString(R.string.erwachsene),
						tr.statusCode.toString());
				addEntry(groupKinder, me.getString(R.string.kinder),
						tr.recordCount.toString());
				addEntry(groupKinder, me.getString(R.string.ausweis),
						tr.timestamp.trim());

				addEntry(groupKinder, me.getString(R.string.beschreibung),
						tr.ownerName.trim());
				if (!tr.location.equals(""))
					addEntry(groupKinder, me.getString(R.string.von),
							tr.location.trim());
				if (!tr.description.equals(""))
					addEntry(groupKinder, me.getString(R.string.nach),
							tr.description.trim());
				addEntry(groupKinder, me.getString(R.string.klasse),
						Byte.toString(tr.flags));
				addEntry(groupKinder, me.getString(R.string.kaufdatum),
						tr.footer);
				addEntry(groupKinder, me.getString(R.string.vorgangsnummer),
						tr.terminalId.trim());
				me.groupData.children.add(groupKinder);
			}

			// Regional tickets and then the transaction section come last, after all journey and
			// card groups.
			if (ticket.regionalTickets != null) {
				me.addRegionalTickets(ticket);
			}

			if (ticket.transaction != null) {
				me.addTransactionSection(ticket.transaction, ticket.certification);
			}
		}
	}

	/**
	 * Adds the entitlement group, then whatever TicketInfoBuilder builds from extraPayload, then
	 * the transaction group. Any Throwable, checked ones included, is rethrown through sneakyThrow
	 * without a throws clause, so a failure here ends the surrounding parse.
	 */
	private void addTransactionSection(TransactionRecord2 p_transaktion,
			String certification) {
		try {
			Serializable berpayload = p_transaktion.berId;

			ArrayList groupKinder = addNewGroup(
					decodeText(-encodedData[290], -encodedData[18],
							-encodedData[18] | 0x101),
					getString(R.string.berechtigungsdaten),
					decodeText(-encodedData[41], -encodedData[326],
							encodedData[99]));
			if (berpayload != null) {
				String organisationLabel = getString(R.string.organisation);
				// The payload accessors are looked up by name at runtime
				Integer berOrgId;
				try {
					berOrgId = (Integer) ReflectionHelper.lookup("\u02c6")
							.getMethod("\u02cb").invoke(berpayload);
				} catch (Throwable e) {
					// The reflective call wraps failures in an exception whose cause is the real
					// error; rethrowing getCause surfaces that error instead of the wrapper.
					throw e.getCause();
				}
				addEntry(groupKinder, organisationLabel, lookupOrgName(berOrgId));

				String numberLabel = getString(R.string.berechtigungsnummer);
				Long berNumber;
				try {
					berNumber = (Long) ReflectionHelper.lookup("\u02c6")
							.getMethod("\u02ca").invoke(berpayload);
				} catch (Throwable e) {
					throw e.getCause();
				}
				addEntry(groupKinder, numberLabel, berNumber.toString());
			}

			// The product organisation is resolved to a name, and the product number is resolved
			// through lookupStation with the same organisation id.
			StopReference productPayload = p_transaktion.productId;
			if (productPayload != null) {
				addEntry(groupKinder, getString(R.string.produkt_organisation),
						lookupOrgName(productPayload.organisationId));

				addEntry(groupKinder, getString(R.string.produkt_nummer),
						lookupStation(productPayload.organisationId,
								productPayload.number));
			}
			Date autostart = null;
			Date autostop = null;
			if (p_transaktion.validFrom != null) {
				autostart = p_transaktion.validFrom.toDate();
				addEntry(groupKinder, getString(R.string.g_ltig_ab), DateFormat
						.getDateTimeInstance().format(autostart));
			}
			if (p_transaktion.validTo != null) {
				autostop = p_transaktion.validTo.toDate();
				addEntry(groupKinder, getString(R.string.g_ltig_bis), DateFormat
						.getDateTimeInstance().format(autostop));
			}
			// The validity value is set only when both dates exist, comparing exact timestamps
			// without day rounding. It must be written before the next addNewGroup call replaces
			// currentGroup.
			if ((autostart != null) && (autostop != null)) {
				if (isValidAt(autostart, autostop, false)) {
					currentGroup.put(
							decodeText(-encodedData[41], -encodedData[326],
									byteMask & 0x3c4),
							decodeText(-encodedData[34], -encodedData[26], 353));
				} else {
					currentGroup.put(
							decodeText(-encodedData[41], -encodedData[326],
									byteMask & 0x3c4),
							decodeText(-encodedData[34], -encodedData[9], 345));
				}
			}
			// Closes the first group. TicketInfoBuilder then appends its own groups to groupData,
			// so the transaction group follows them.
			groupData.children.add(groupKinder);

			Serializable maybeRownames = p_transaktion.extraPayload;
			new TicketInfoBuilder(this.database, this).addSections(this.groupData,
					maybeRownames);

			groupKinder = addNewGroup(getString(R.string.transaktions_informationen), getString(R.string.alle_informationen_zur_transaktion), decodeText(-encodedData[41], -encodedData[326], 401));

			addEntry(groupKinder, getString(R.string.operator),
					lookupOrgName(p_transaktion.transactionOperatorId));

			// transactionLocationId is read without a null check.
			LocationRecord payload = p_transaktion.transactionLocationId;
			addEntry(groupKinder, getString(R.string.organisation),
					lookupOrgName(payload.organisation));

			String s = getString(R.string.ort);

			Integer number = payload.number;
			Integer organisation = payload.organisation;
			// A known location shows its stored name; otherwise the number, a decoded separator
			// and the organisation name are shown.
			CourseRecord cP = CourseRecord.findByIdIn(number.intValue(),
					organisation.intValue(), this.database);
			addEntry(groupKinder, s, cP != null ? cP.getName()
					: new StringBuilder().append(number.toString())
					.append(decodeText(-encodedData[34], -encodedData[412], 401)).append(lookupOrgName(organisation))
					.toString());
			addEntry(groupKinder, getString(R.string.orttyp), StringTable.lookup(payload.type.byteValue()));

			Date d = p_transaktion.transactionTime.toDate();
			addEntry(groupKinder, getString(R.string.zeitpunkt), DateFormat
					.getDateTimeInstance().format(d));
			// The SAM number and sequence rows appear only when transactionId is present.
			if (p_transaktion.transactionId != null) {
				addEntry(
						groupKinder,
						getString(R.string.sam_nummer),
						p_transaktion.transactionId.samNumber.toString());
				addEntry(groupKinder, getString(R.string.sam_sequenznummer),
						p_transaktion.transactionId.sequenceNumber.toString());
			}

			addEntry(groupKinder, getString(R.string.zertifizierung), certification);

			this.groupData.children.add(groupKinder);
		} catch (Throwable thrown) {
			throw sneakyThrow(thrown);
		}
	}

	/**
	 * Creates a header map with a title, a description and a third decoded field, appends it to
	 * groupData.groups and makes it currentGroup. The returned child list is not added; the caller
	 * must add it to groupData.children after filling it, so both lists stay aligned.
	 */
	@SuppressWarnings("unchecked")
	private ArrayList addNewGroup(String key, String description,
			String iconInfo) {
		currentGroup = new HashMap();
		this.groupData.groups.add(currentGroup);
		this.currentGroup.put(decodeText(-encodedData[41],
				encodedData[315], -encodedData[86]), key);
		this.currentGroup
				.put(decodeText(-encodedData[9], -encodedData[18],
						362), description);
		this.currentGroup.put(decodeText(-encodedData[18],
				-encodedData[18], -encodedData[75]), iconInfo);
		return new ArrayList();
	}

	/**
	 * Starts a fresh parse. The ticket is cleared first so onChildClick cannot forward the
	 * previous one. The bytes are hex-encoded because ParseTask takes a String and decodes it
	 * back. The import time is shown only when one was stored; 0 means none.
	 */
	private void loadBarcode(byte[] barcode) {
		rawBarcode = barcode;
		currentTicket = null;
		String hexBarcodeString = BinaryRecord.bytesToHex(barcode);
		// ParseTask's constructor shows a progress dialog, so this must run on the UI thread.
		ParseTask pt = new ParseTask(this, this);
		pt.execute(new String[] { hexBarcodeString });
		SharedPreferences preferences = getSharedPreferences(
				getString(R.string.sperrlistenmanager_pref_key), 0);
		long last = preferences.getLong(
				getString(R.string.lastimporttimestamp_key), 0L);
		if (last > 0L) {
			TextView sperrlistenVersion = (TextView) findViewById(R.id.lblSperrlistenversion);
			sperrlistenVersion
					.setText(new StringBuilder()
							.append(getString(R.string.sperrliste_vom_))
							.append(DateFormat.getDateInstance().format(
									new Date(last)))
							.append(decodeText(-encodedData[34], -encodedData[75], 401))
							.append(DateFormat
									.getTimeInstance(3)
									.format(new Date(last))).toString());

			sperrlistenVersion.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Returns the stored value of the first row whose column matches designator. When nothing
	 * matches, or reading the row throws, it returns designator unchanged. The cursor is closed on
	 * every path.
	 */
	private String lookupName(String designator) {
		String name = designator.toString();
		Cursor cursor = this.database.query(
				decodeText(-encodedData[41], -encodedData[9], byteMask & 0x3b3),
				ContentRecord.getColumnNames(),
				decodeText(-encodedData[11], -encodedData[9], byteMask & 0x3bd),
				new String[] { designator.toString() }, null, null, null);
		try {
			if (cursor.moveToFirst()) {
				name = new ContentRecord(cursor).getStoredValue();
			}
		} catch (Exception e) {
			return name;
		} finally {
			cursor.close();
		}

		return name;
	}

	/**
	 * Adds one group listing all regional tickets, with five rows per item.
	 */
	private void addRegionalTickets(Ticket ticket) {
		RecordEntry rd = ticket.regionalTickets;
		HashMap groupedName = new HashMap();
		this.groupData.groups.add(groupedName);
		groupedName.put(decodeText(-encodedData[41],
				encodedData[315], -encodedData[86]),
				getString(R.string.regionale_tickets));
		// Exactly one item uses the singular text; any other count, including 0, uses the
		// formatted text with the count.
		if (rd.itemCount == 1)
			groupedName.put(
					decodeText(-encodedData[9], -encodedData[18],
							362),
					getString(R.string.weiteresTicket));
		else {

			groupedName.put(
					decodeText(-encodedData[9], -encodedData[18],
							362),
					String.format(getResources()
							.getString(R.string.mehrzTicket,
									Byte.toString(rd.itemCount))));
		}
		groupedName.put(
				decodeText(-encodedData[18], -encodedData[18],
						-encodedData[75]),
				decodeText(-encodedData[41], -encodedData[326], 401));

		ArrayList groupKinder = new ArrayList();
		// Items are read by index 0 to itemCount - 1, so items must hold at least itemCount
		// entries; a count of zero or less adds no rows.
		if (rd.itemCount > 0) {
			for (int i = 1; i <= rd.itemCount; i++) {
				ItemRecord is = (ItemRecord) rd.items.get(i - 1);

				HeaderInfo header = is.header;
				BinaryRecord payload = is.body;
				// The row label wraps the station name between two decoded strings, looking it up
				// with shortB as organisation and shortA as number.
				addEntry(
						groupKinder,
						new StringBuilder(decodeText(-encodedData[11], -encodedData[326], byteMask & 0x158))
								.append(lookupStation(
										Integer.valueOf(payload.shortB.shortValue()),
										Integer.valueOf(payload.shortA.shortValue())))
								.append(decodeText(-encodedData[11], -encodedData[75], 353)).toString(),
						decodeText(-encodedData[41], -encodedData[326], byteMask & 0x3cd));

				// Shows header.size, a separator and the organisation named by header.flags.
				addEntry(
						groupKinder,
						getResources().getString(
								R.string.ber_org_id),
						new StringBuilder().append(
								Integer.toString(header.size
										.intValue())).append(decodeText(-encodedData[34], -encodedData[412], 401))
								.append(lookupOrgName(Integer
										.valueOf(header.flags
												.shortValue())))
								.toString());

				addEntry(
						groupKinder,
						getResources().getString(
								R.string.produkt),
						new StringBuilder().append(
								Short.toString(payload.shortA
										.shortValue()))
								.append(decodeText(-encodedData[34], -encodedData[412], 401)).append(lookupOrgName(Integer
										.valueOf(payload.shortB
												.shortValue())))
								.toString());

				addEntry(groupKinder, getResources().getString(
						R.string.gueltig_ab), dateFormat.format(payload.auxA
						.toDate()));

				addEntry(groupKinder, getResources().getString(
						R.string.gueltig_bis), dateFormat.format(payload.auxB
						.toDate()));
			}
		}
		this.groupData.children.add(groupKinder);
	}

	/**
	 * Falls back to the id as decimal text when no row matches or reading fails; for example, id
	 * 42 with no match returns "42".
	 */
	private String lookupOrgName(Integer orgId) {
		String organisationName = orgId.toString();

		Cursor orgNameCursor = database.query(
				decodeText(-encodedData[290], -encodedData[71], encodedData[311]),
				StoredRecord2.getColumns(),
				decodeText(-encodedData[25], encodedData[65], -encodedData[209]),
				new String[] { orgId.toString() }, null, null, null);
		try {
			if (orgNameCursor.moveToFirst()) {
				organisationName = new StoredRecord2(orgNameCursor)
						.getStoredValue();
			}
		} catch (Exception e) {
			orgNameCursor.close();
			return organisationName;
		} finally {
			orgNameCursor.close();
		}

		return organisationName;
	}

	/**
	 * The default text is the number, a separator and the organisation id. The first matching row
	 * replaces it with one decoded column. If that column is missing, getColumnIndex returns -1,
	 * getString throws and the default is returned.
	 */
	private String lookupStation(Integer orgId, Integer number) {
		String dek = (new StringBuilder())
				.append(Integer.toString(number.intValue())).append(decodeText(-encodedData[34], -encodedData[412], 401))
				.append(Integer.toString(orgId.intValue())).toString();

		Cursor cp_cursor = this.database.query(
				decodeText(-encodedData[41], encodedData[402],
						encodedData[402] | 0xca),
				PriceLookup.getColumns(),
				decodeText(encodedData[64], encodedData[311],
						encodedData[311] | 0x8d), new String[] {
						number.toString(), orgId.toString() }, null, null,
				null);

		try {
			if (cp_cursor.moveToFirst()) {
				dek = cp_cursor.getString(cp_cursor
						.getColumnIndex(decodeText(-encodedData[25], -encodedData[129], 371)));
			}

			return dek;

		} catch (Exception e) {
			return dek;
		} finally {
			cp_cursor.close();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 7854 is the request code sent by onAgainClick.
		if ((requestCode == 7854) && (resultCode == RESULT_OK)) {
			// The rescanned bytes replace the shown ticket through a full new parse; a cancelled
			// scan leaves the display as it was.
			byte[] bArray = data
					.getByteArrayExtra(decodeText(-encodedData[18], -encodedData[41], byteMask & 0x3a4));

			loadBarcode(bArray);
		}
	}

	/**
	 * Uses the request code that onActivityResult checks.
	 */
	public void onAgainClick(View v) {
		startActivityForResult(new Intent(this, ActBCScanNEO.class), 7854);
	}

	/**
	 * Opens the detail screen with currentTicket, which is null while a parse runs or after a
	 * failed one.
	 */
	public void onChildClick(View view) {
		Intent scannedTicket = new Intent(this, ActScannedTicket.class);
		scannedTicket.putExtra(decodeText(-encodedData[9], -encodedData[129], -encodedData[71]),
				currentTicket);
		startActivity(scannedTicket);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lay_barcode_details);
		this.listView = ((ExpandableListView) findViewById(R.id.lvNFCKartenInfo));
		this.infoView = ((TextView) findViewById(R.id.infoText));
		// onParseError switches to left-aligned for the error text.
		this.infoView.setGravity(Gravity.RIGHT);
		this.groupData = new ExpandableKarteAdapter.KarteData();
		// The barcode bytes arrive as a byte array extra under a decoded key.
		this.rawBarcode = getIntent().getByteArrayExtra(
				decodeText(-encodedData[71], -encodedData[16], byteMask & 0x3d0));

		currentTicket = null;
		loadBarcode(this.rawBarcode);
		SharedPreferences preferences = getSharedPreferences(
				getString(R.string.sperrlistenmanager_pref_key), 0);
		long last = preferences.getLong(
				getString(R.string.lastimporttimestamp_key), 0L);
		// Warns when the stored import time is two or more whole days old. toDays truncates, so 47
		// hours gives 1 and no warning, while 48 hours gives 2. A timestamp of 0 means no import
		// has happened and shows nothing.
		if (last > 0L) {
			long delta = System.currentTimeMillis() - last;

			if (TimeUnit.MILLISECONDS.toDays(delta) >= 2L) {
				AlertDialog.Builder errBuilder = new AlertDialog.Builder(this);
				errBuilder.setTitle(
						decodeText(-encodedData[25], encodedData[153],
								byteMask & 0x39a));

				errBuilder.setMessage(decodeText(-encodedData[27], -encodedData[41], byteMask & 0x3e));

				errBuilder.setPositiveButton(decodeText(-encodedData[5], -encodedData[71], -encodedData[343]), null);

				AlertDialog errorBox = errBuilder.create();
				errorBox.show();
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes the database if a parse left it open, for example after showTicket threw.
		if ((this.database != null) && (this.database.isOpen())) {
			this.database.close();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// ParseTask reopens the database for each parse, so closing it here loses nothing.
		if ((this.database != null) && (this.database.isOpen())) {
			this.database.close();
		}
	}

	// In full-day mode the range runs from the start of the first day to the end of the last day
	private static boolean isValidAt(Date gültig_ab, Date gültig_bis,
			boolean fullDayInclusiveMode) {
		Date q = new Date();
		if (fullDayInclusiveMode) {
			Calendar invalideTest = Calendar.getInstance();
			Calendar v1 = Calendar.getInstance();
			Calendar v3 = Calendar.getInstance();

			invalideTest.setTime(q);

			v1.setTime(gültig_ab);

			// Fields 11, 12 and 13 are HOUR_OF_DAY, MINUTE and SECOND, and milliseconds are kept.
			// Example: a start of 10.03 14:30 and an end of 12.03 08:00 become 10.03 00:00:00 and
			// 12.03 23:59:59, so 12.03 20:00 counts as valid.
			v1.set(11, 0);
			v1.set(12, 0);
			v1.set(13, 0);

			v3.setTime(gültig_bis);

			v3.set(11, 23);
			v3.set(12, 59);
			v3.set(13, 59);

			boolean invalideSinceIt = invalideTest.after(v1);
			boolean validUntilIt = invalideTest.before(v3);

			return invalideSinceIt && validUntilIt;
		}

		// Exact mode: both bounds are exclusive, so a current time equal to either one returns
		// false.
		boolean invalideSinceIt = gültig_ab.before(q);

		boolean validUntilIt = gültig_bis.after(q);

		return invalideSinceIt && validUntilIt;
	}

	@Override
	public final void onTicketParsed(Ticket ticket) {
		// Runs on the UI thread after a successful parse, with groupData already filled by
		// showTicket; the check time shown is taken now, not when scanning started.
		currentTicket = ticket;
		Date parseDate = new Date();
		this.infoView.setGravity(Gravity.RIGHT);
		this.infoView.setText(new StringBuilder().append(
				getResources().getString(R.string.pruefdatum_)).append(decodeText(-encodedData[34], -encodedData[75], 401))
				.append(DateFormat.getDateInstance().format(parseDate))
				.append(decodeText(-encodedData[34], -encodedData[75], 401))
				.append(DateFormat.getTimeInstance(3).format(parseDate))
				.toString());

		if (this.groupData != null) {
			// A new adapter is built for every parse, and a lone group is expanded so its rows
			// show at once.
			this.adapter = new ExpandableKarteAdapter(this, this.groupData);
			this.listView.setAdapter(this.adapter);
			if (this.adapter.getGroupCount() == 1) {
				this.listView.expandGroup(0);
			}
			this.adapter.notifyDataSetChanged();
		}
	}

	@Override
	public final void onParseError(Exception e) {
		// Drops any partial groups. The list stays empty because onPreExecute already removed the
		// adapter.
		this.groupData = new ExpandableKarteAdapter.KarteData();
		this.infoView.setGravity(Gravity.LEFT);
		e.printStackTrace();
		this.infoView.setText(e.getMessage());
	}

	// Rebuilds a string constant from the encoded table
	private static String decodeText(int lengthSeed, int valueSeed, int offsetSeed) {
		// The output length is 37 - lengthSeed. The first byte is 112 - valueSeed, and each next
		// byte adds the next table entry plus 33, starting at index 444 - offsetSeed. Example with
		// lengthSeed 35: two bytes, 112 - valueSeed and that value plus encodedData[444 -
		// offsetSeed] + 33.
		int value = 112 - valueSeed;
		int index = 443 - offsetSeed;
		byte text[] = new byte[-lengthSeed + 37];
		for (int pos = 0;; pos++) {
			index++;
			text[pos] = (byte) value;
			if (pos + 1 == text.length)
				break;
			value = value + encodedData[index] + 33;
		}
		// The deprecated String(byte[], int) constructor with high byte 0 maps each byte b to the
		// char (b & 0xff). intern makes equal map keys the same instance.
		return new String(text, 0).intern();
	}

	// Rethrows any throwable without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast to T is erased, so the throwable passed in is thrown as is. The
		// RuntimeException return type only lets callers write throw sneakyThrow(...).
		throw (T) thrown;
	}

	// Parses the scanned barcode in the background and fills the list data
	final class ParseTask extends AsyncTask {
		/**
		 * Receives the result callbacks; the enclosing activity supplies all other state,
		 * including listView, groupData and database.
		 */
		private ActBarcodeDetails target;
		private ProgressDialog progressDialog;

		/**
		 * Source table for the nested decodeText only.
		 */
		private static final byte[] decodeKey = { 1, 81, -8, 7, 10, 4, 43, -49, 0, -5, 46,
				-49, 48, 5, 10, 4, 50 };
		/**
		 * Set in the background and passed to onTicketParsed.
		 */
		private Ticket ticket;

		public ParseTask(ActBarcodeDetails tgt, ActBarcodeDetails ctx) {
			progressDialog = new ProgressDialog(ctx);
			progressDialog.setTitle(ctx.getString(R.string.bitte_warten));

			progressDialog
					.setMessage(ctx.getString(R.string.barcode_informationen_werden_aufbereitet_));

			progressDialog.show();
			this.target = tgt;
		}

		@Override
		protected final void onPreExecute() {
			// Removing the adapter before the background work starts keeps the list from reading
			// groupData while it is being replaced.
			listView.setAdapter((ExpandableListAdapter) null);
			currentTicket = null;
			super.onPreExecute();
		}

		@Override
		protected final Object doInBackground(Object... inputs) {
			return parseTicket((String[]) inputs);
		}

		@Override
		protected final void onPostExecute(Object e) {
			// parseTicket returns null on success, otherwise the caught exception.
			Exception ex = (Exception) e;
			if (progressDialog != null) {
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
			}
			if (ex == null) {
				target.onTicketParsed(ticket);
			} else {
				target.onParseError(ex);
			}
			super.onPostExecute(e);
		}

		private Exception parseTicket(String... inputs) {
			String s = inputs[0];
			if (s != null) {
				try {
					// Parser assets are registered only until Ticket reports them cached, so later
					// scans skip the asset reads.
					if (!Ticket.isCached()) {
						AssetManager mgr = ActBarcodeDetails.this.getAssets();
						String[] parts = mgr.list(
								decodeText(decodeKey[3] - 1, -decodeKey[0], decodeKey[0]).intern());
						int length = parts.length;
						for (int i = 0; i < length; ++i) {
							String part = parts[i];
							InputStream inputStream = mgr.open(new StringBuilder(
									decodeText(decodeKey[13], decodeKey[13]
											+ 4, decodeKey[0]).intern())
									.append(part).toString());
							// replaceFirst treats the decoded text as a regular expression and
							// removes its first match from the asset name.
							part = part.replaceFirst(decodeText(decodeKey[8],
									decodeKey[0], decodeKey[8]).intern(), "");
							Ticket.addAsset(part, inputStream);
						}
					}
					ByteBuffer bb = ByteBuffer.wrap(BinaryRecord
							.hexToBytes((CharSequence) s));
					ticket = new Ticket(bb);
					if (ticket != null) {
						// Gives each parse a fresh groupData, which showTicket then appends to.
						groupData = new ExpandableKarteAdapter.KarteData();
						EncryptedDbHelper wrappedDatabase = new EncryptedDbHelper(
								ActBarcodeDetails.this);
						database = wrappedDatabase.getReadableDatabase();

						showTicket(ActBarcodeDetails.this, ticket);
						// Closed once the groups are built, because lookups are only needed during
						// showTicket.
						database.close();
					}
				} catch (Exception e) {
					return e;
				}
			}
			return null;
		}

		private static String decodeText(int lengthSeed, int indexSeed, int valueSeed) {
			// The length is 9 - lengthSeed. The first byte is 91 + 26 * valueSeed, and each next
			// byte subtracts the next decodeKey entry and 2, starting at decodeKey[5 + indexSeed].
			// Callers intern the result themselves.
			int value = 91 + 26 * valueSeed;
			int index = 4 + indexSeed;
			byte text[] = new byte[-lengthSeed + 9];
			for (int pos = 0;; pos++) {
				text[pos] = (byte) value;
				if (pos + 1 == text.length)
					break;
				index++;
				value = value + -decodeKey[index] - 2;
			}
			return new String(text, 0);
		}
	}
}
