/*
 * Fills a list view with one row per ServerRecord connection and, while carGroup is set, one extra
 * row at the end that sums up a car group. getCount adds that row and getItemViewType gives the
 * last position type 1. getView inflates the matching layout in a first switch and fills it in a
 * second switch on the same type. Connection rows show times, up to six leg icons, three rating
 * icons from a ZoneClassifier, a change count, a price and a duration. The car row shows an area
 * label chosen by a shared preference, plus the item count. Fixed texts and number patterns come
 * from decodeText over stringTable.
 */
package unnamed;

import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyviria.my.traq.ActConnections;
import com.cyviria.my.traq.R;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.util.Iterator;
import java.util.LinkedList;

public final class ConnectionListAdapter
extends ArrayAdapter<ServerRecord> {
    /**
     * Character data read by decodeText: from index 86 - offset onward, each entry is turned into
     * a step (4095 minus the entry) that is added to the running character value. Some call sites
     * also pass entries 0 and 1 directly as arguments.
     */
    private static final short[] stringTable = {79, 1, -102, -10, 4095, 4121, 4077, 4099, 4086, 4097, 4078, 4159, 4042, 4087, 4156, 4076, 4114, 4007, 4082, 4097, 4093, 4095, 4111, -4237, 4111, 4007, 4094, 4100, 4077, 4089, 4101, 4115, 4082, 4098, 4085, 4094, 4116, 4078, 4093, 4108, 4094, 4062, 4174, 4018, 4107, 4076, 4112, 4090, 4094, 4090, 4102, 4166, 4058, 4094, 4100, 4115, 4057, 4057, 4101, 4094, 4110, 4087, 4172, 4025, 4086, 4089, 4102, 4105, 4162, 4062, 4094, 4096, 4095, 4108, 4101, 4078, 4093, 3920, 4237, 4106, 4090, 4098, 4086, 3924, 4233, 4093, 4106, 4071, 4105, 4089, 4096, 4116, 4085, 4090, 4103, 4089, 4106, 4076, 4110, 4082};
    /**
     * Both formats are built once in the static block from decoded patterns. priceFormat also
     * always shows the decimal separator.
     */
    private static final DecimalFormat priceFormat;
    private static final DecimalFormat minuteFormat;
    /**
     * While non-null, adds one trailing row to the list and supplies the car count shown in it.
     * Changing it changes what getCount and getItemViewType return.
     */
    public ItemListResponse carGroup = null;
    /**
     * The same list is handed to the superclass, so super.getCount() counts it; getView indexes it
     * directly by position for type-0 rows.
     */
    private LinkedList<ServerRecord> connections;
    private final LayoutInflater inflater;
    private ActConnections activity;
    /**
     * Time-of-day format taken from the activity's context, used for both the departure and the
     * arrival text.
     */
    private final DateFormat timeFormat;

    public ConnectionListAdapter(ActConnections actConnections, LinkedList<ServerRecord> connections) {
        super(actConnections, R.layout.list_item_connections, connections);
        this.connections = connections;
        this.activity = actConnections;
        // key works out to 0, because stringTable[1] is 1. The decoded service name's result is
        // cast to LayoutInflater.
        int key = stringTable[1] - 1;
        this.inflater = (LayoutInflater)actConnections.getSystemService(decodeText(14, key, key));
        this.timeFormat = android.text.format.DateFormat.getTimeFormat(actConnections);
    }

    /**
     * Only the last position can be the car row, and only while carGroup is set. With 3
     * connections and a car group, getCount is 4: positions 0 to 2 give type 0 and position 3
     * gives type 1.
     */
    @Override
    public final int getItemViewType(int position) {
        if (position == this.getCount() - 1 && this.carGroup != null) {
            return 1;
        }
        return 0;
    }

    @Override
    public final int getViewTypeCount() {
        return super.getViewTypeCount();
    }

    @Override
    public final int getCount() {
        // The extra slot is the car row; it has no entry in connections, so getView never calls
        // connections.get for it.
        if (this.carGroup != null) {
            return super.getCount() + 1;
        }
        return super.getCount();
    }

    @Override
    public final View getView(int position, View view, ViewGroup parent) {
        int viewType;
        ServerRecord serverRecord = null;
        viewType = this.getItemViewType(position);
        ViewHolder viewHolder = new ViewHolder();
        switch (viewType) {
            case 0: {
                view = this.inflater.inflate(R.layout.list_item_connections, null);
                viewHolder.departureText = (TextView)view.findViewById(R.id.lblAn);
                viewHolder.arrivalText = (TextView)view.findViewById(R.id.lblAb);
                viewHolder.changesText = (TextView)view.findViewById(R.id.lblUmstiege);
                viewHolder.priceText = (TextView)view.findViewById(R.id.lblPreis);
                viewHolder.durationText = (TextView)view.findViewById(R.id.lblDauer);
                viewHolder.transportIcon1 = (ImageView)view.findViewById(R.id.iVArt1);
                viewHolder.transportIcon2 = (ImageView)view.findViewById(R.id.iVArt2);
                viewHolder.transportIcon3 = (ImageView)view.findViewById(R.id.iVArt3);
                viewHolder.transportIcon4 = (ImageView)view.findViewById(R.id.iVArt4);
                viewHolder.transportIcon5 = (ImageView)view.findViewById(R.id.iVArt5);
                viewHolder.transportIcon6 = (ImageView)view.findViewById(R.id.iVArt6);
                viewHolder.ecoIcon = (ImageView)view.findViewById(R.id.ivBilanceEco);
                viewHolder.costIcon = (ImageView)view.findViewById(R.id.ivBilanceCost);
                viewHolder.timeIcon = (ImageView)view.findViewById(R.id.ivBilanceTime);
                viewHolder.cartButton = (ImageButton)view.findViewById(R.id.iButtonCart);
                viewHolder.connectionLayout = (LinearLayout)view.findViewById(R.id.llVerbindung);
                viewHolder.cartLayout = (LinearLayout)view.findViewById(R.id.llCart);
                // serverRecord stays null for the car row. For a connection row it is the element
                // at this position, which may itself be null.
                serverRecord = this.connections.get(position);
                viewHolder.cartButton.setTag(this.connections.get(position));
                viewHolder.connectionLayout.setTag(this.connections.get(position));
                break;
            }
            case 1: {
                view = this.inflater.inflate(R.layout.list_item_c2g, null);
                viewHolder.areaText = (TextView)view.findViewById(R.id.tvArea);
                viewHolder.carCountText = (TextView)view.findViewById(R.id.tvCntCars);
            }
        }
        view.setTag(viewHolder);
        switch (viewType) {
            case 0: {
                viewHolder.cartButton.setTag(this.connections.get(position));
                viewHolder.connectionLayout.setTag(this.connections.get(position));
                // A null element leaves the row inflated but without data, and skips the
                // classifier and every field below.
                if (serverRecord == null) break;
                // The classifier gets the whole list as well as this record; the three fields read
                // below (activityType, distanceZone, timeZone) carry its result for this row.
                ZoneClassifier zoneClassifier = new ZoneClassifier();
                zoneClassifier.classify(this.connections, serverRecord);
                // All six icon slots are hidden first, because later only the legs with a known
                // category switch their slot back on. INVISIBLE keeps the slot's space.
                viewHolder.transportIcon1.setVisibility(View.INVISIBLE);
                viewHolder.transportIcon2.setVisibility(View.INVISIBLE);
                viewHolder.transportIcon3.setVisibility(View.INVISIBLE);
                viewHolder.transportIcon4.setVisibility(View.INVISIBLE);
                viewHolder.transportIcon5.setVisibility(View.INVISIBLE);
                viewHolder.transportIcon6.setVisibility(View.INVISIBLE);
                // Running sum of every leg's price, used only when the record's own attachment
                // price can't be read.
                Double priceSum = 0.0;
                // Starts at the bad icon so that setImageResource below always gets a valid id,
                // even when the default branch has hidden the view.
                Integer ecoIconRes = R.drawable.ic_eco_bad;
                // The icon is shown by default. The default branch removes it when the classifier
                // gives no BAD, MEDIUM or GOOD rating.
                viewHolder.ecoIcon.setVisibility(View.VISIBLE);
                switch (zoneClassifier.activityType) {
                    case BAD: {
                        ecoIconRes = R.drawable.ic_eco_bad;
                        break;
                    }
                    case MEDIUM: {
                        ecoIconRes = R.drawable.ic_eco_medium;
                        break;
                    }
                    case GOOD: {
                        ecoIconRes = R.drawable.ic_ecologic;
                        break;
                    }
                    default: {
                        viewHolder.ecoIcon.setVisibility(View.GONE);
                    }
                }
                viewHolder.ecoIcon.setImageResource(ecoIconRes.intValue());
                // Same pattern as the eco icon: bad by default, and hidden when distanceZone is
                // not one of the three ratings.
                Integer costIconRes = R.drawable.ic_cost_bad;
                viewHolder.costIcon.setVisibility(View.VISIBLE);
                switch (zoneClassifier.distanceZone) {
                    case BAD: {
                        costIconRes = R.drawable.ic_cost_bad;
                        break;
                    }
                    case MEDIUM: {
                        costIconRes = R.drawable.ic_cost_medium;
                        break;
                    }
                    case GOOD: {
                        costIconRes = R.drawable.ic_cost_good;
                        break;
                    }
                    default: {
                        viewHolder.costIcon.setVisibility(View.GONE);
                    }
                }
                viewHolder.costIcon.setImageResource(costIconRes.intValue());
                // Same pattern again, driven by timeZone.
                Integer timeIconRes = R.drawable.ic_time_bad;
                viewHolder.timeIcon.setVisibility(View.VISIBLE);
                switch (zoneClassifier.timeZone) {
                    case BAD: {
                        timeIconRes = R.drawable.ic_time_bad;
                        break;
                    }
                    case MEDIUM: {
                        timeIconRes = R.drawable.ic_time_medium;
                        break;
                    }
                    case GOOD: {
                        timeIconRes = R.drawable.ic_time_good;
                        break;
                    }
                    default: {
                        viewHolder.timeIcon.setVisibility(View.GONE);
                    }
                }
                viewHolder.timeIcon.setImageResource(timeIconRes.intValue());
                // Walks the record's notices as legs, numbered from 1 by legIndex; leg n fills
                // icon slot n.
                Iterator iterator = serverRecord.getNotices().iterator();
                int legIndex = 0;
                while (iterator.hasNext()) {
                    Category category;
                    ++legIndex;
                    JsonEnvelope jsonEnvelope = (JsonEnvelope)iterator.next();
                    // The price is added before the skip check, so legs past the sixth and legs
                    // with no known category still count toward the sum. For example, with 8 legs
                    // all 8 prices are summed but at most 6 icons are shown.
                    priceSum += jsonEnvelope.getDetail().getPrice().intValue();
                    // A leg whose getCount() maps to no Category leaves its slot hidden; the next
                    // leg still goes to the next slot number, so gaps can appear.
                    if (legIndex > 6 || (category = Category.lookup(jsonEnvelope.getCount())) == null) continue;
                    Drawable drawable = this.activity.getResources().getDrawable(category.iconResId);
                    switch (legIndex) {
                        case 1: {
                            viewHolder.transportIcon1.setImageDrawable(drawable);
                            viewHolder.transportIcon1.setVisibility(View.VISIBLE);
                            continue;
                        }
                        case 2: {
                            viewHolder.transportIcon2.setImageDrawable(drawable);
                            viewHolder.transportIcon2.setVisibility(View.VISIBLE);
                            continue;
                        }
                        case 3: {
                            viewHolder.transportIcon3.setImageDrawable(drawable);
                            viewHolder.transportIcon3.setVisibility(View.VISIBLE);
                            continue;
                        }
                        case 4: {
                            viewHolder.transportIcon4.setImageDrawable(drawable);
                            viewHolder.transportIcon4.setVisibility(View.VISIBLE);
                            continue;
                        }
                        case 5: {
                            viewHolder.transportIcon5.setImageDrawable(drawable);
                            viewHolder.transportIcon5.setVisibility(View.VISIBLE);
                            continue;
                        }
                        case 6: {
                            viewHolder.transportIcon6.setImageDrawable(drawable);
                            viewHolder.transportIcon6.setVisibility(View.VISIBLE);
                            continue;
                        }
                    }
                }
                // The attachment's price wins. Any RuntimeException while reading it (for example
                // a null attachment or a null price) leaves the summed leg prices in place.
                double price = priceSum;
                try {
                    price = serverRecord.getAttachment().getPrice().intValue();
                }
                catch (RuntimeException runtimeException) {
                    // keeps the summed leg prices
                }
                // The stored values are divided by 100 before display, so a stored 1250 becomes
                // 12.5 and is then formatted by priceFormat.
                price /= 100.0;
                // Whole minutes from createdAt to updatedAt, plus one. 90,000 ms gives 1 + 1 = 2
                // minutes, and exactly 120,000 ms gives 2 + 1 = 3.
                long minutes = (serverRecord.getUpdatedAt().getTime() - serverRecord.getCreatedAt().getTime()) / 60000 + 1;
                // departureText shows updatedAt and arrivalText shows createdAt, the same two
                // dates as in the duration above.
                viewHolder.departureText.setText(this.timeFormat.format(serverRecord.getUpdatedAt()));
                viewHolder.arrivalText.setText(this.timeFormat.format(serverRecord.getCreatedAt()));
                int changeCount = 0;
                serverRecord.getNotices();
                // Counts legs whose category is not WALK. Legs with an unknown category give null,
                // which is not WALK, so they are counted too.
                Iterator iterator2 = serverRecord.getNotices().iterator();
                while (iterator2.hasNext()) {
                    if (Category.lookup(((JsonEnvelope)iterator2.next()).getCount()) == Category.WALK) continue;
                    ++changeCount;
                }
                TextView textView = viewHolder.changesText;
                // Shows the count minus one, followed by a decoded suffix. For example, 3 non-walk
                // legs show 2 and then the suffix. With no non-walk legs, a separate decoded text
                // is shown instead.
                CharSequence changes = changeCount > 0 ? new StringBuffer().append(changeCount - 1).append(decodeText(stringTable[1], 76, 69)) : decodeText(stringTable[1] + 1, 60, 62);
                textView.setText(changes);
                // A price of exactly 0 (from the attachment, or from the leg sum when there is no
                // attachment) shows decoded text instead of an amount, hides the cart layout and
                // disables the cart button.
                if (price != 0.0) {
                    viewHolder.priceText.setText(priceFormat.format(price));
                    viewHolder.cartLayout.setVisibility(View.VISIBLE);
                    viewHolder.cartButton.setEnabled(true);
                    viewHolder.cartButton.setTag(this.connections.get(position));
                } else {
                    viewHolder.priceText.setText(decodeText(3, stringTable[1], 72));
                    viewHolder.cartLayout.setVisibility(View.GONE);
                    viewHolder.cartButton.setEnabled(false);
                }
                TextView textView2 = viewHolder.durationText;
                int key = stringTable[1] - 1;
                // Hours, then a decoded separator, then the remaining minutes through
                // minuteFormat. For example, 135 minutes gives 2, the separator and 15 formatted.
                StringBuilder stringBuilder = new StringBuilder(String.valueOf(minutes / 60)).append(decodeText(key, key | 50, 77));
                DecimalFormat decimalFormat = minuteFormat;
                long remainder = minutes % 60;
                textView2.setText(stringBuilder.append(decimalFormat.format(remainder)).toString());
                viewHolder.connectionLayout.setTag(this.connections.get(position));
                break;
            }
            case 1: {
                // The label starts with the R.string.raum resource plus a decoded suffix; the
                // preference below may append one more decoded part.
                String areaLabel = new StringBuilder(String.valueOf(this.activity.getResources().getString(R.string.raum))).append(decodeText(stringTable[1], 50, 81)).toString();
                try {
                    SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this.activity);
                    String preferenceKey = decodeText(15, 7, 60);
                    int key = stringTable[1] - 1;
                    // The preference is stored as a string under a decoded key, with a decoded
                    // default, and parsed as an int. Only 1, 6, 17 and 34 append text; any other
                    // number leaves the label as it is.
                    switch (Integer.parseInt(sharedPreferences.getString(preferenceKey, decodeText(key, key | 60, stringTable[0] + 1)))) {
                        case 1: {
                            areaLabel = new StringBuilder(String.valueOf(areaLabel)).append(decodeText(8, 25, 17)).toString();
                            break;
                        }
                        case 6: {
                            areaLabel = new StringBuilder(String.valueOf(areaLabel)).append(decodeText(6, 31, 9)).toString();
                            break;
                        }
                        case 17: {
                            areaLabel = new StringBuilder(String.valueOf(areaLabel)).append(decodeText(3, 33, 3)).toString();
                            break;
                        }
                        case 34: {
                            areaLabel = new StringBuilder(String.valueOf(areaLabel)).append(decodeText(3, 21, stringTable[0] + 1)).toString();
                        }
                    }
                }
                catch (NumberFormatException numberFormatException) {
                    // A preference that isn't a number lands here and keeps the base label.
                    decodeText(5, 9, 77);
                    decodeText(28, 30, 45);
                }
                viewHolder.areaText.setText(areaLabel);
                TextView textView = viewHolder.carCountText;
                // carGroup is non-null here, because this row type only exists while it is set.
                // The count is the size of its item list.
                StringBuilder stringBuilder = new StringBuilder(String.valueOf(this.carGroup.getItems().size()));
                int key = stringTable[1] - 1;
                int lengthKey = key | 76;
                textView.setText(stringBuilder.append(decodeText(key, lengthKey, lengthKey + 5)).append(this.activity.getResources().getString(R.string._cars)).toString());
            }
        }
        return view;
    }

    // Decodes a string from stringTable.
    private static String decodeText(int length, int valueKey, int offset) {
        // Builds length + 1 characters. The first is 108 - valueKey, and each later one adds 4095
        // - stringTable[index], with index starting at 86 - offset. For example, length 3 yields
        // four characters and reads three consecutive entries. The result is interned.
        int pos = -1;
        int value = 108 - valueKey;
        char[] charArray = new char[length + 1];
        int last = charArray.length - 1;
        int index = 86 - offset;
        do {
            charArray[++pos] = (char)value;
            if (pos == last) return new String(charArray).intern();
            value = value + (4095 - stringTable[index++]);
        } while (true);
    }

    static {
        // Runs at class load. It can read stringTable because stringTable's initialiser appears
        // earlier in the class, and Java runs static initialisers in textual order.
        priceFormat = new DecimalFormat(decodeText(6, 73, 68));
        priceFormat.setDecimalSeparatorAlwaysShown(true);
        minuteFormat = new DecimalFormat(decodeText(stringTable[1], 60, 82));
    }

    /**
     * Created fresh for each getView call. Only the fields belonging to the inflated layout are
     * set; the others stay null.
     */
    final class ViewHolder {
        ImageButton cartButton;
        TextView departureText;
        TextView arrivalText;
        ImageView costIcon;
        TextView changesText;
        TextView priceText;
        ImageView timeIcon;
        TextView areaText;
        TextView durationText;
        ImageView transportIcon1;
        ImageView transportIcon2;
        ImageView transportIcon3;
        ImageView transportIcon4;
        ImageView transportIcon5;
        ImageView transportIcon6;
        LinearLayout cartLayout;
        LinearLayout connectionLayout;
        ImageView ecoIcon;
        TextView carCountText;

        private ViewHolder() {}
    }

}
