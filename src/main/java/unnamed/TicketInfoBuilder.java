/*
 * Turns a credential into sections of an expandable list: addSections fetches up to five parts
 * through reflection and, for each non-null part, a helper appends one header map to record.groups
 * and then one list of row maps to record.children. Header and row keys, and some labels, come
 * from decryptString over encodedStrings, while most visible text comes from the activity's string
 * resources. Stop, organisation and provider ids become names through queries on database. Checked
 * exceptions raised by the reflected calls leave addSections through rethrow.
 */
package unnamed;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.app.FragmentActivity;

import com.cyviria.my.traq.R;

import unnamed.ExpandableKarteAdapter.KarteData;

import java.io.Serializable;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public final class TicketInfoBuilder {

    /**
     * Used by formatStop and lookupStopName to resolve ids; it must be open when addSections runs.
     */
    private SQLiteDatabase database;
    private FragmentActivity activity;
    /**
     * Set by newSection to the header map it created last.
     */
    private HashMap<String, String> currentSection;

    public TicketInfoBuilder(SQLiteDatabase database, FragmentActivity activity) {
        this.database = database;
        this.activity = activity;
    }

    /**
     * Read by decryptString; each entry is added to the running char value together with 4107.
     */
    private static final short[] encodedStrings = {
            52, -112, -19, 72, -4102, -4088, -4048, -4032, -4187, -3953, -4134, -4224, -4104, -4115, -4032,
            -4187, -3953, -4134, -4218, -4106, -4119, -4128, -4096, -4098, -4123, -4081, -4126, -4114, -4106,
            -4093, -4096, -4105, -4057, -4111, -4155, -4104, -4032, -4187, -3953, -4134, -4224, -4102, -4117,
            4225, -4088, -4115, -4172, -4104, -4104, -4118, -4137, -4112, -4114, -4105, -4128, -4096, -4098,
            -4123, -4081, -4120, -4116, -4109, -4106, -4095, -4110, -4111, -4104, -4099, -4110, -4102, -4116,
            -4072, -4118, -4113, -4094, -4112, -4097, -4125, -4088, -4118, -4101, -4108, -4116, -4098
    };

    /**
     * Returns an interned string of last + 1 chars: the first is 111 - keyBase and each next one
     * is the previous plus encodedStrings[k] + 4107, with k starting at from + 4. Equal arguments
     * give the same interned string, which is how header and row keys match across methods.
     */
    private static String decryptString(int from, int keyBase, int last) {
        int length = last + 1;
        int key = 111 - keyBase;
        int i = 0;
        int k = from + 4;
        char[] clearChars = new char[length];
        while (true) {
            clearChars[i] = (char) key;
            if (++i == length) {
                return new String(clearChars).intern();
            }
            key = encodedStrings[k] + key + 4107;
            k++;
        }
    }

    /**
     * Private and never reassigned in this class, so its masks are fixed; for example seed & 0x1b
     * is 238 & 27 = 10, giving an 11-char string when passed as last.
     */
    private static int seed = 238;

    /**
     * Adds a section to the given record for each data part that the credential provides.
     */
    public final void addSections(KarteData record, Serializable credential) {
        // The outer catch sends every Throwable, including checked ones from getCause, through
        // rethrow, so the method needs no throws clause.
        try {
            // Passengerdata
            PassengerInfo passengerInfo;
            try {
                // getMethod with null parameter types and invoke with null arguments call a
                // no-argument method on credential; throwing the cause unwraps an
                // InvocationTargetException into the exception that method itself raised.
                passengerInfo = (PassengerInfo) ReflectionHelper.lookup("\u1d62").getMethod("\u02cb", null).invoke(credential, null);
            } catch (Throwable e) {
                throw e.getCause();
            }
            // A null part adds nothing, so the groups appear in this order: passenger, price,
            // identity, line, route, with absent ones skipped.
            if (null != passengerInfo) {
                addPassengerSection(record, passengerInfo);
            }

            // PriceInfo
            PriceInfo priceInfo;
            try {
                priceInfo = (PriceInfo) ReflectionHelper.lookup("\u1d62").getMethod("\u02ca", null).invoke(credential, null);
            } catch (Throwable e) {
                throw e.getCause();
            }
            if (null != priceInfo) {
                addPriceSection(record, priceInfo);
            }

            // Identity
            KeyedItem identifyKey;
            try {
                identifyKey = (KeyedItem) ReflectionHelper.lookup("\u1d62").getMethod("\u02cf", null).invoke(credential, null);
            } catch (Throwable e) {
                throw e.getCause();
            }
            if (null != identifyKey) {
                addIdentitySection(record, identifyKey);
            }

            // Line
            LineInfo lineInfo;
            try {
                lineInfo = (LineInfo) ReflectionHelper.lookup("\u1d62").getMethod("\u141d", null).invoke(credential, null);
            } catch (Throwable e) {
                throw e.getCause();
            }
            if (null != lineInfo) {
                addLineSection(record, lineInfo);
            }

            // Route
            RouteRecord2 route;
            try {
                route = (RouteRecord2) ReflectionHelper.lookup("\u1d62").getMethod("\u02ce", null).invoke(credential, null);
            } catch (Throwable e) {
                throw e.getCause();
            }
            if (null != route) {
                addRouteSection(record, route);
            }
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    private void addRouteSection(KarteData record, RouteRecord2 route) {
        // Stays 0 when the route has no organisation and is then passed to every stop lookup
        // below.
        int organisationId = 0;
        ArrayList<Map<String, String>> group = newSection(record,
                activity.getString(R.string.oertliche_gueltigkeit),
                activity.getString(R.string.zeigt_alle_gueltigkeits_raeume),
                decryptString(seed & 0x30, seed & 0x153, 7));

        if (null != route.organisation) {
            organisationId = route.organisation;
            addRow(group,
                    activity.getString(R.string.organisation), lookupStopName(route.organisation));
        }

        if (null != route.roomNumber) {
            addRow(group,
                    activity.getString(R.string.raumnummer), String.valueOf(route.roomNumber));
        }

        if (null != route.fromTp) {
            addRow(group,
                    activity.getString(R.string.von_tp), String.valueOf(route.fromTp));
        }

        if (null != route.startHost) {
            addRow(group,
                    activity.getString(R.string.starthaltestelle),
                    formatStop(Integer.valueOf(route.startHost.intValue()), organisationId));
        }

        if (null != route.viaTps) {
            // i + 1 numbers the labels from 1, so the third via stop gets the prefix followed by
            // 3.
            for (int i = 0; i < route.viaTps.length; ++i) {
                addRow(group,
                        new StringBuilder(decryptString(seed & 0x38, 25, seed & 0x15)).append(i + 1).toString(),
                        formatStop(Integer.valueOf(route.viaTps[i].intValue()), organisationId));
            }
        }

        if (null != route.tpList) {
            for (int i = 0; i < route.tpList.length; ++i) {
                addRow(group,
                        new StringBuilder(decryptString(29, 27, 3)).append(i + 1).toString(),
                        formatStop(Integer.valueOf(route.tpList[i].intValue()), organisationId));
            }
        }

        if (null != route.toTp) {
            addRow(group,
                    activity.getString(R.string.nach_tp), String.valueOf(route.toTp));
        }

        if (null != route.targetHosts) {
            for (int i = 0; i < route.targetHosts.length; ++i) {
                addRow(group,
                        new StringBuilder(String.valueOf(activity.getString(R.string.zielhaltestelle_))).append(i + 1).toString(),
                        formatStop(Integer.valueOf(route.targetHosts[i].intValue()), organisationId));
            }
        }

        if (null != route.targetHostsRaw) {
            String rawValue = "";
            for (int i = 0; i < route.targetHostsRaw.length; ++i) {
                // Masking with 0xFF limits a negative byte to 8 bits: -1 gives 11111111 rather
                // than 32 ones, and 5 gives 101, which toBinaryString leaves unpadded; any spaces
                // the format pattern adds become '0'. Each byte's text is preceded by the one-char
                // string from decryptString(1, 79, 0).
                rawValue = new StringBuilder(String.valueOf(rawValue)).append(decryptString(1, 79, 0))
                        .append(String.format(decryptString(1, seed & 0x15b, (seed & 0x15b) & 7), Integer.toBinaryString(route.targetHostsRaw[i] & 0xFF)).replace(' ', '0')).toString();
            }

            addRow(group,
                    activity.getString(R.string.fl_che_im_verbundtarif_bitmaske_), rawValue);
        }


        // Added last, so this children entry sits at the same position as the header that
        // newSection appended to record.groups.
        record.children.add(group);
    }

    private void addLineSection(KarteData record, LineInfo lineInfo) {
        // If any of the three ids is zero or negative, neither a header nor rows are added,
        // keeping groups and children paired.
        if (lineInfo.lineNumber > 0 && lineInfo.serviceProvider > 0 && lineInfo.productOwner > 0) {
            ArrayList<Map<String, String>> group = newSection(record,
                    activity.getString(R.string.linie),
                    activity.getString(R.string.gueltige_linie),
                    decryptString(seed & 0x1b, seed & 0x153, 7));

            addRow(group, activity.getString(R.string.linien_nummer), String.valueOf(lineInfo.lineNumber));
            // Provider and owner ids go through the same table lookup as organisations and fall
            // back to the id text.
            addRow(group, activity.getString(R.string.dienstleister), lookupStopName(lineInfo.serviceProvider));
            addRow(group, activity.getString(R.string.produktverantwortlicher), lookupStopName(lineInfo.productOwner));

            record.children.add(group);
        }
    }


    private void addIdentitySection(KarteData record, KeyedItem keyedItem) {
        ArrayList<Map<String, String>> group = newSection(record,
                activity.getString(R.string.identifikation),
                activity.getString(R.string.zur_kontrolle_der_identitaet),
                decryptString(seed & 0x1b, seed & 0x153, 7));

        addRow(group, activity.getString(R.string.medium), CharLookup.lookupChar(keyedItem.getCode().byteValue()));
        addRow(group, activity.getString(R.string.nummer), keyedItem.getLabel());
        record.children.add(group);
    }

    private ArrayList<Map<String, String>> newSection(KarteData record, String title,
                                                      String detail, String value) {
        // Replaces currentSection and appends it to record.groups before filling it; the caller
        // must later add the returned empty list to record.children.
        currentSection = new HashMap<>();
        record.groups.add(currentSection);

        currentSection.put(decryptString(60, 39, 7), title);
        // The detail and value keys use the same decryptString arguments as addRow, so header and
        // row maps share those two keys; the title key is separate.
        currentSection.put(decryptString(17, 25, 9), detail);
        currentSection.put(decryptString(50, 25, seed & 0x1b), value);

        return new ArrayList<>();
    }


    private void addPassengerSection(KarteData record, PassengerInfo passengerInfo) {
        ArrayList<Map<String, String>> section = newSection(record,
                activity.getString(R.string.fahrgast),
                activity.getString(R.string.informationen_ber_den_fahrgast),
                decryptString(seed & 0x1b, seed & 0x153, 7));

        String genderLabel = "";
        // 1 and 2 select a title label; any other value leaves the prefix empty, and no separator
        // is inserted before firstName.
        if (passengerInfo.gender == 1) {
            genderLabel = activity.getString(R.string.herr);
        } else if (passengerInfo.gender == 2) {
            genderLabel = activity.getString(R.string.frau);
        }

        addRow(section, activity.getString(R.string.name_gek_rzt_), new StringBuilder(String.valueOf(genderLabel))
                .append(passengerInfo.firstName).toString());

        // birthDate itself must be non-null; only a null result from toDate skips the row.
        if (passengerInfo.birthDate.toDate() != null) {
            addRow(section, activity.getString(R.string.geburtsdatum),
                    DateFormat.getDateInstance()
                            .format(passengerInfo.birthDate.toDate()));
        }
        record.children.add(section);
    }

    private void addPriceSection(KarteData record, PriceInfo priceInfo) {
        // Builds its header inline with the same three keys as newSection but leaves
        // currentSection unchanged.
        Map<String, String> section = new HashMap<>();
        record.groups.add(section);

        section.put(decryptString(60, 39, 7), activity.getString(R.string.grundlegende_daten));
        section.put(decryptString(17, 25, 9), activity.getString(R.string.preis_und_bezahlart));
        section.put(decryptString(50, 25, seed & 0x1b), decryptString(3, seed & 0x153, 7));

        ArrayList<Map<String, String>> rows = new ArrayList<>();
        // Amounts are in hundredths: 1250 gives 1250 / 100 = 12, a one-char separator, then 1250 %
        // 100 = 50 through the format pattern, then a two-char suffix. Zero or negative amounts
        // add no row.
        if (priceInfo.price > 0) {
            addRow(rows, activity.getString(R.string.preis),
                    new StringBuilder(String.valueOf(priceInfo.price / 100)).append(decryptString(3, 67, 0))
                            .append(String.format(decryptString(26, seed & 0x15b, 3), priceInfo.price % 100)).append(decryptString(39, 79, 1)).toString());
        }

        if (priceInfo.vat > 0) {
            // Same layout as the price, except that the suffix is read from table start 0 instead
            // of 39.
            addRow(rows, activity.getString(R.string.mwst_),
                    new StringBuilder(String.valueOf(priceInfo.vat / 100)).append(decryptString(3, 67, 0))
                            .append(String.format(decryptString(26, seed & 0x15b, 3), priceInfo.vat % 100)).append(decryptString(0, 79, 1)).toString());
        }

        if (priceInfo.paymentType != null) {
            addRow(rows, activity.getString(R.string.bezahlt_mit),
                    CodeLabels.labelFor(priceInfo.paymentType.byteValue()));
        }
        // Added even when empty, so record.children stays paired with the header added above.
        record.children.add(rows);
    }

    private static void addRow(ArrayList<Map<String, String>> data, String heading, String detail) {
        // The map is appended before its entries are put; the list holds a reference to it, so the
        // row is complete when this method returns.
        Map<String, String> row = new HashMap<>();
        data.add(row);
        row.put(decryptString(17, 25, 9), heading);
        row.put(decryptString(50, 25, seed & 0x1b), detail);
    }

    private String formatStop(Integer stopId, Integer organisationId) {
        // First tries a record matching both stop and organisation; otherwise the result is the
        // stop id, a one-char separator and the organisation name, so stop 42 on a route without
        // an organisation becomes 42, the separator, then the lookup of id 0.
        CourseRecord record = CourseRecord.findByIdIn(stopId.intValue(), organisationId.intValue(), database);
        if (null != record) {
            return record.getName();
        }

        return new StringBuilder(String.valueOf(stopId.toString())).append(decryptString(3, seed & 0x150, 0))
                .append(lookupStopName(organisationId)).toString();
    }


    private String lookupStopName(Integer stopId) {
        String stopName = stopId.toString();

        // The table name and the selection come from decryptString, and the id is passed as a
        // selection argument rather than joined into the SQL; an exception from query itself is
        // not caught here.
        Cursor cursor = database.query(decryptString(67, seed & 0x30, 13),
                StoredRecord2.getColumns(), decryptString(seed & 0x3d, 0, 6),
                new String[]{stopId.toString()}, null, null, null);

        try {
            // Only the first matching row is used; when there is no row, or reading it throws, the
            // id text set above is returned.
            if (cursor.moveToFirst()) {
                StoredRecord2 record = new StoredRecord2(cursor);
                stopName = record.getStoredValue();
            }
        } catch (Exception e) {
            cursor.close();
            return stopName;
        } finally {
            cursor.close();
        }

        return stopName;
    }

    // Throws a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is erased and unchecked, and at the call site T is inferred as
        // RuntimeException, so a checked Throwable is thrown unchanged without a declaration; the
        // RuntimeException return type lets callers write throw rethrow(x).
        throw (T) thrown;
    }
}
