/*
 * Binds a parcelable two-level structure of maps to an expandable list: each group is one map for
 * a header row, and each group's children are a list of maps for its detail rows. Every view
 * method looks up the row's map by position and fetches fields by keys that decodeString rebuilds
 * from decodeBytes at call time. Child rows reuse recycled views through a holder kept under tag1
 * and take one of three styles chosen by their value field. Group rows are inflated fresh on every
 * call and marked with an icon or plain text according to their status field.
 */
package unnamed;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TwoLineListItem;

import com.cyviria.my.traq.R;
import com.cyviria.my.traq.actionbar.BottomActionActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class ExpandableResultAdapter extends BaseExpandableListAdapter {
	/**
	 * Shared table for decodeString. Its bytes act as running deltas, and single elements are also
	 * passed as start, key-offset and length arguments, so editing any byte changes every key and
	 * label derived from it.
	 */
	private static final byte[] decodeBytes = { 14, -73, 98, -13, -52, 60,
			0, 5, -42, 59, 5, 5, 5, 5, 5, 5, 18, 26, -6, -4, 21, -21, 24, 12,
			4, -9, 0, 13, -4, 18, -30, -8, 46, -22, 0, 13, -4, 5, -30, 16,
			35, -22, -70, 70, 23, -11, 8, -2, 17, 26, -6, -4, 21, -21, 18,
			14, 7, 4, -7, -8, 5, 5, 5, 5, 5, 5, 16, -19, 15, -1, 6, 26, -5, 0,
			13, -1, 16, -14, 20, -8, 8, 9, 2, -3, 8, 0, 14, 5, 5, 5, 5, 5, 5,
			5, 5, 5, 5, 5, 5, 5, 5, 5 };
	/**
	 * Mixed by bitwise AND into some decodeString arguments; nothing in this class assigns it.
	 */
	private static int decodeKey = 158;

	/**
	 * Caches the child layout's views so a recycled row skips findViewById; it is stored on the
	 * row under tag1 the first time the row is inflated.
	 */
	final class ChildViewHolder {
		private ExpandableResultAdapter owner = ExpandableResultAdapter.this;
		TextView nameLabel;
		TextView valueLabel;
		RelativeLayout rowLayout;
		ImageView arrowImage;
	}

	/**
	 * Same idea for group rows, but getGroupView creates a new one on every call.
	 */
	final class GroupViewHolder {
		private ExpandableResultAdapter owner = ExpandableResultAdapter.this;
		TextView headlineLabel;
		TextView leftLabel;
		TextView rightLabel;
		TwoLineListItem groupBack;
		View divider;
	}

	/**
	 * Holds groups and children as parallel lists: groups[i] is the Map for group i and
	 * children[i] is the List of Maps for its rows, so both need the same order and matching
	 * sizes.
	 */
	public static final class ResultData implements Parcelable {
		public static final Parcelable.Creator<ResultData> CREATOR = new DataCreator();
		public final ArrayList groups = new ArrayList();
		public final ArrayList children = new ArrayList();

		public ResultData() {
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			// The write order here must match the read order in the Parcel constructor below.
			dest.writeList(this.groups);
			dest.writeList(this.children);
		}

		private ResultData(Parcel source) {
			source.readList(this.groups, (ClassLoader) null);
			source.readList(this.children, (ClassLoader) null);
		}

		/**
		 * The byte argument is ignored; this overload only forwards to the private parcel
		 * constructor so package code can reach it.
		 */
		ResultData(Parcel parcel, byte paramByte) {
			this(parcel);
		}
	}

	final BottomActionActivity activity;
	private final ResultData data;
	private final LayoutInflater inflater;

	public ExpandableResultAdapter(BottomActionActivity bottomActivity, ResultData resultData) {
		super();
		this.data = resultData;
		this.activity = bottomActivity;
		// Fetches a system service by a decoded name and casts it to LayoutInflater; both view
		// methods inflate with it.
		this.inflater = (LayoutInflater) bottomActivity
				.getSystemService(decodeString(decodeBytes[6],
						decodeBytes[20], decodeBytes[0]));
	}

	@Override
	public final Object getChild(int groupPosition, int childPosition) {
		// Throws IndexOutOfBoundsException for a bad position; getChildView expects each element
		// to be a Map.
		return ((List) this.data.children.get(groupPosition))
				.get(childPosition);
	}

	@Override
	public final long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public final View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		// Key of the field whose contents pick the row style; it is decoded once per call and
		// reused below. Group maps use the same key for their status field.
		String valueKey = decodeString(-decodeBytes[33], 38, decodeKey & 43);
		ChildViewHolder holder;
		// Nothing to recycle: inflate without attaching to the parent, cache the views in a new
		// holder and give the row the default grey background.
		if (convertView == null) {
			convertView = this.inflater.inflate(
					R.layout.list_item_karte_auslesen_child, parent, false);
			holder = new ChildViewHolder();
			holder.nameLabel = (TextView) convertView.findViewById(R.id.lblName);
			holder.valueLabel = (TextView) convertView
					.findViewById(R.id.lblValue);
			holder.rowLayout = (RelativeLayout) convertView
					.findViewById(R.id.layChildList);
			holder.arrowImage = (ImageView) convertView
					.findViewById(R.id.iVPfeilRechts);
			holder.rowLayout.setBackgroundColor(this.activity.getResources()
					.getColor(R.color.lightgrey));
			convertView.setTag(R.id.tag1, holder);
		} else {
			// Recycled row: this holder was attached under tag1 when the view was first inflated
			// above.
			holder = (ChildViewHolder) convertView
					.getTag(R.id.tag1);
		}

		Map child = (Map) this.getChild(groupPosition, childPosition);
		String value;
		// First style: the value contains one decoded marker. The row becomes tappable with an
		// arrow, and the value is shown with as many leading characters dropped as the marker is
		// long.
		if ((value = (String) child.get(valueKey)) != null && value.contains(
				decodeString(63, 45, decodeBytes[56]))) {
			// The two extra fields go into tags tag2 and tag3 only when both are non-null;
			// otherwise whatever an earlier binding of this recycled row set stays in place.
			if (child.get(decodeString(decodeBytes[40],
					decodeBytes[5] + 1, decodeBytes[46])) != null
					&& child.get(decodeString(decodeBytes[40], 53,
							decodeBytes[46])) != null) {
				holder.rowLayout.setTag(R.id.tag2, child
						.get(decodeString(decodeBytes[40],
								decodeBytes[5] + 1, decodeBytes[46])));
				holder.rowLayout.setTag(R.id.tag3, child
						.get(decodeString(decodeBytes[40], 53,
								decodeBytes[46])));
			}

			holder.rowLayout
					.setOnTouchListener(new TouchHighlightListener(
							this));
			holder.rowLayout.setContentDescription((CharSequence) child
					.get(decodeString(-decodeBytes[33],
							decodeBytes[43], decodeBytes[81])));
			// Every branch resets arrow, clickability, background, gravity and value visibility,
			// because the recycled row may last have shown another style.
			holder.arrowImage.setVisibility(View.VISIBLE);
			holder.rowLayout.setClickable(true);
			holder.rowLayout.setBackgroundColor(this.activity.getResources()
					.getColor(R.color.lightgrey));
			holder.nameLabel.setGravity(Gravity.LEFT);
			holder.valueLabel.setVisibility(View.VISIBLE);
			holder.nameLabel.setText((CharSequence) child.get(decodeString(
					-decodeBytes[33], decodeBytes[43], decodeBytes[81])));
			String fullValue;
			// Example: a 10-character value with a 3-character marker shows characters 3 to 9.
			int valueLength = (fullValue = (String) child.get(valueKey)).length();
			byte prefixLastIndex = decodeBytes[56];
			fullValue = fullValue.substring(decodeString(63, 45, prefixLastIndex)
					.length(), valueLength);
			holder.valueLabel.setText(fullValue);
		} else if (value != null
				&& value.contains(decodeString(63, 83, decodeBytes[70]))) {
			// Second style: the value contains another decoded marker, and the row becomes a blue,
			// non-clickable header with centred text and no value column.
			holder.rowLayout.setOnTouchListener(null);
			holder.rowLayout.setContentDescription("");
			holder.rowLayout.setBackgroundColor(this.activity.getResources()
					.getColor(R.color.hqBlau));
			holder.arrowImage.setVisibility(View.GONE);
			holder.rowLayout.setClickable(false);
			// An empty name shows a fixed decoded label; otherwise the name is wrapped between two
			// decoded strings. A null name throws NullPointerException here.
			if (((String) child.get(decodeString(-decodeBytes[33],
					decodeBytes[43], decodeBytes[81]))).isEmpty()) {
				holder.nameLabel.setText(decodeString(63,
						decodeBytes[6], decodeBytes[68]));
			} else {
				StringBuilder builder;
				(builder = new StringBuilder(decodeString(63,
						77, decodeBytes[56])))
						.append((String) child.get(decodeString(
								-decodeBytes[33], decodeBytes[43],
								decodeBytes[81])));
				builder.append(decodeString(76, decodeKey & 125,
						decodeBytes[56]));
				holder.nameLabel.setText(builder.toString());
			}

			holder.nameLabel.setGravity(Gravity.CENTER);
			holder.valueLabel.setVisibility(View.GONE);
		} else {
			// Third style, also taken when the value is null: a plain grey, non-clickable row with
			// the name left-aligned and the raw value shown.
			holder.rowLayout.setOnTouchListener(null);
			holder.rowLayout.setContentDescription("");
			holder.rowLayout.setBackgroundColor(this.activity.getResources()
					.getColor(R.color.lightgrey));
			holder.arrowImage.setVisibility(View.GONE);
			holder.rowLayout.setClickable(false);
			holder.nameLabel.setText((CharSequence) child.get(decodeString(
					-decodeBytes[33], decodeBytes[43], decodeBytes[81])));
			holder.nameLabel.setGravity(Gravity.LEFT);
			holder.valueLabel.setVisibility(View.VISIBLE);
			holder.valueLabel.setText((CharSequence) child.get(valueKey));
		}

		return convertView;
	}

	@Override
	public final int getChildrenCount(int groupPosition) {
		return ((List) this.data.children.get(groupPosition)).size();
	}

	@Override
	public final Object getGroup(int groupPosition) {
		return this.data.groups.get(groupPosition);
	}

	@Override
	public final int getGroupCount() {
		return this.data.groups.size();
	}

	@Override
	public final long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public final View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		int startArg;
		// convertView is ignored and a new row is inflated each time, so no state from an earlier
		// header can carry over.
		View groupView = this.inflater
				.inflate(R.layout.list_item_kontrolle, parent, false);
		GroupViewHolder holder = new GroupViewHolder();
		holder.groupBack = (TwoLineListItem) groupView
				.findViewById(R.id.groupback);
		holder.headlineLabel = (TextView) groupView
				.findViewById(R.id.lblHeadline);
		holder.leftLabel = (TextView) groupView.findViewById(R.id.lblLeft);
		holder.rightLabel = (TextView) groupView.findViewById(R.id.lblRight);
		holder.divider = groupView.findViewById(R.id.Trenner);
		holder.headlineLabel.setTextColor(this.activity.getResources().getColor(
				R.color.hqDunkelBlau));
		// Only the first group shows the divider.
		if (groupPosition == 0) {
			holder.divider.setVisibility(View.VISIBLE);
		} else {
			holder.divider.setVisibility(View.GONE);
			// Group 0 keeps the layout's default colour.
			holder.rightLabel.setTextColor(Color.BLACK);
		}

		groupView.setTag(R.id.tag1, holder);
		Map group = (Map) this.getGroup(groupPosition);
		String rightText;
		Drawable drawable;
		// The status is compared in turn with two decoded strings and then three resource strings.
		// The first match gets a 70x70 icon and empty text; any other status is shown as text. A
		// null status throws NullPointerException.
		if (((String) group.get(decodeString(-decodeBytes[33],
				38, decodeKey & 43))).equals(decodeString(37, 61,
				decodeBytes[6]))) {
			rightText = "";
			(drawable = this.activity.getResources().getDrawable(
					R.drawable.haken_aktiv)).setBounds(0, 0, 70, 70);
			holder.rightLabel.setCompoundDrawables(drawable, null,
					null, null);
		} else if (((String) group.get(decodeString(-decodeBytes[33],
				38, decodeKey & 43))).equals(decodeString(
				-decodeBytes[67], 53, decodeBytes[6]))) {
			rightText = "";
			(drawable = this.activity.getResources().getDrawable(
					R.drawable.haken_inaktiv)).setBounds(0, 0, 70, 70);
			holder.rightLabel.setCompoundDrawables(drawable, null,
					null, null);
		} else if (((String) group.get(decodeString(-decodeBytes[33],
				38, decodeKey & 43))).equals(this.activity.getResources()
				.getString(R.string.sperrliste))
				|| ((String) group.get(decodeString(
						-decodeBytes[33], 38, decodeKey & 43)))
						.equals(this.activity.getResources().getString(
								R.string.gesperrt))) {
			rightText = "";
			(drawable = this.activity.getResources().getDrawable(
					R.drawable.ic_gesperrt)).setBounds(0, 0, 70, 70);
			holder.rightLabel.setCompoundDrawables(drawable, null, null,
					null);
		} else if (((String) group.get(decodeString(-decodeBytes[33],
				38, decodeKey & 43))).equals(this.activity.getResources()
				.getString(R.string.ungueltig))) {
			rightText = "";
			(drawable = this.activity.getResources().getDrawable(
					R.drawable.ungueltig)).setBounds(0, 0, 70, 70);
			holder.rightLabel.setCompoundDrawables(drawable, null, null,
					null);
		} else {
			// Fallback: transparent background, and the status text itself becomes the right
			// label.
			holder.rightLabel.setBackgroundColor(this.activity.getResources()
					.getColor(android.R.color.transparent));
			rightText = (String) group.get(decodeString(
					-decodeBytes[33], 38, decodeKey & 43));
		}

		TextView headline = holder.headlineLabel;
		// Builds the headline key. It is decoded again below for the comparison, with the same
		// arguments.
		startArg = decodeBytes[40] + 1;
		byte lengthArg = decodeBytes[56];
		headline.setText((CharSequence) group.get(decodeString(startArg, lengthArg,
				lengthArg)));
		startArg = decodeBytes[40] + 1;
		lengthArg = decodeBytes[56];
		// Only a headline equal to the KInfo string gets the 60x40 icon with 10-pixel padding; the
		// freshly inflated view needs no reset for other headlines.
		if (((String) group.get(decodeString(startArg, lengthArg, lengthArg)))
				.equals(this.activity.getResources().getString(R.string.KInfo))) {
			(drawable = holder.headlineLabel.getContext().getResources()
					.getDrawable(R.drawable.eticket)).setBounds(0, 0, 60, 40);
			holder.headlineLabel.setCompoundDrawables(drawable, null,
					null, null);
			holder.headlineLabel.setCompoundDrawablePadding(10);
		}

		// Same key as the child rows' name field.
		holder.leftLabel.setText((CharSequence) group.get(decodeString(
				-decodeBytes[33], decodeBytes[43], decodeBytes[81])));
		holder.rightLabel.setText(rightText);
		return groupView;
	}

	@Override
	public final boolean hasStableIds() {
		return true;
	}

	@Override
	public final boolean isChildSelectable(int groupPosition, int childPosition) {
		// Every child reports as selectable; getChildView decides per style whether the row is
		// clickable.
		return true;
	}

	/**
	 * Rebuilds an interned string of lastIndex + 1 bytes. The first byte is 108 - startOffset, and
	 * each later byte is the previous one + 5 minus decodeBytes at a running index that starts at
	 * 87 - keyOffset. For example, keyOffset 80 reads index 7 first, and lastIndex 2 yields 3
	 * bytes. Arguments that push the index past the table throw ArrayIndexOutOfBoundsException.
	 */
	private static String decodeString(int startOffset, int keyOffset, int lastIndex) {
		int index = 0;
		++lastIndex;
		int current = 108 - startOffset;
		int keyIndex = 86 - keyOffset;
		byte[] key = decodeBytes;
		byte[] decoded = new byte[lastIndex];

		while (true) {
			decoded[index++] = (byte) current;
			if (index == lastIndex) {
				// String(byte[], int) with high byte 0 turns each byte into the char with the same
				// low 8 bits; interning lets equal keys share one instance.
				return (new String(decoded, 0)).intern();
			}

			++keyIndex;
			current = -key[keyIndex] + current + 5;
		}
	}
}
