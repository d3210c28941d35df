/*
 * Shows each element of items as a CartItem group row with an icon, a price, departure and arrival
 * times and names, and a transfer count, above exactly one child row whose two buttons are tagged
 * with that same item. Group rows are recycled through a GroupViewHolder kept in the view's tag,
 * while child rows reuse convertView but look up their buttons every time. Group ids come from
 * CartItem.getId and are declared stable.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyviria.my.traq.R;
import com.cyviria.my.traq.actionbar.BottomActionActivity;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.util.ArrayList;

public final class TicketListAdapter extends BaseExpandableListAdapter {

	private static final short[] lookupTable = { 5, -88, 120, -67, 4067, 4142,
			4157, 4153, 4155, 4171, -4177, 4166, 4131, 4165, 4149, 4156, 4176,
			4145, 4150, 4163, 4149, 4166, 4136, 4170, 4142 };

	/**
	 * Raw list, so every element must be a CartItem, since each access casts it.
	 */
	private final ArrayList items;
	private final int childLayoutId;
	private final int groupLayoutId;
	private final LayoutInflater inflater;
	/**
	 * Shared by every adapter. The static block below runs after this initializer, so each
	 * formatted price shows its decimal separator.
	 */
	private static final DecimalFormat priceFormat = new DecimalFormat(
			decodeString(0, 8, 3).intern());
	private final DateFormat timeFormat;

	static {
		priceFormat.setDecimalSeparatorAlwaysShown(true);
	}

	/**
	 * Caches the group row's child views so that a recycled row skips the findViewById calls.
	 */
	final class GroupViewHolder {
		ImageView ticketIcon;
		TextView priceLabel;
		TextView arrivalLabel;
		TextView departureLabel;
		TextView arrivalTimeLabel;
		TextView departureTimeLabel;
		TextView transfersLabel;

		private GroupViewHolder() {
		}

	}

	public TicketListAdapter(BottomActionActivity activity,
			ArrayList items, int groupLayoutId, int childLayoutId) {
		this.items = items;
		this.childLayoutId = childLayoutId;
		this.groupLayoutId = groupLayoutId;

		// An offset of 6 makes the first read lookupTable[11], and a length of 15 - 0 gives 15
		// chars, so reads end at index 24, the last entry. The result names the system service
		// whose object is cast to LayoutInflater.
		String serviceKey = decodeString(lookupTable[0] + 1, 0, 76).intern();
		LayoutInflater inflater = (LayoutInflater) activity
				.getSystemService(serviceKey);

		this.inflater = inflater;

		// Follows the device's 12 or 24 hour setting.
		timeFormat = android.text.format.DateFormat.getTimeFormat(activity);
	}

	/**
	 * Child rows carry no data object; their buttons reach the CartItem through view tags instead.
	 */
	public Object getChild(int groupPosition, int childPosition) {
		return null;
	}

	public long getChildId(int groupPosition, int childPosition) {
		return (long) childPosition;
	}

	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {

		View cell = convertView;
		if (convertView == null) {
			cell = inflater.inflate(childLayoutId, parent, false);
		}

		Button btnDetails = (Button) cell.findViewById(R.id.btnDetails);
		// Both buttons carry the group's CartItem in their tag, so a click listener can tell which
		// item was pressed.
		btnDetails.setTag(items.get(groupPosition));
		Button btnEigenschaften = (Button) cell
				.findViewById(R.id.btnEigenschaften);
		btnEigenschaften.setTag(items.get(groupPosition));
		// With a count of 0 the visibility is left untouched, so a recycled cell keeps whatever
		// the previous item set.
		if (((CartItem) items.get(groupPosition)).getCount() != 0) {
			if (((CartItem) items.get(groupPosition)).getType() == CartItem.ItemType.ROUTE)
				btnEigenschaften.setVisibility(View.GONE);
			else
				btnEigenschaften.setVisibility(View.VISIBLE);
		}
		return cell;
	}

	public int getChildrenCount(int groupPosition) {
		return 1;
	}

	public Object getGroup(int groupPosition) {

		return items.get(groupPosition);
	}

	public int getGroupCount() {

		return items.size();
	}

	/**
	 * Because hasStableIds returns true, these ids must be unique and stay fixed for an item
	 * across data changes.
	 */
	public long getGroupId(int groupPosition) {

		CartItem item = (CartItem) getGroup(groupPosition);
		return item.getId();
	}

	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {

		CartItem cartItem = (CartItem) getGroup(groupPosition);
		GroupViewHolder holder = null;
		View cell = convertView;
		if (cell == null) {

			cell = inflater.inflate(groupLayoutId, parent, false);

			holder = new GroupViewHolder();

			holder.ticketIcon = (ImageView) cell
					.findViewById(R.id.imgTicketType);
			holder.priceLabel = (TextView) cell.findViewById(R.id.lblPrice);
			holder.departureTimeLabel = (TextView) cell
					.findViewById(R.id.lblDepartureTime);
			holder.arrivalTimeLabel = (TextView) cell
					.findViewById(R.id.lblArrivalTime);

			holder.departureLabel = (TextView) cell
					.findViewById(R.id.lblDeparture);
			holder.arrivalLabel = (TextView) cell.findViewById(R.id.lblArrival);
			holder.transfersLabel = (TextView) cell
					.findViewById(R.id.lblTransfers);

			cell.setTag(holder);
		} else {
			// Assumes convertView came from this method and so carries a GroupViewHolder tag.
			holder = (GroupViewHolder) cell.getTag();
		}

		holder.ticketIcon
				.setImageResource(cartItem.getType() == CartItem.ItemType.TICKET ? R.drawable.bc_opak
						: R.drawable.cyviria_ic_menu_karte);
		// Price is held in hundredths, so 1250 becomes 12.5 before formatting.
		holder.priceLabel.setText(priceFormat.format(cartItem
				.getPrice().longValue() / 100.0));
		holder.departureTimeLabel.setText(timeFormat.format(cartItem
				.getDepartureTime()));
		holder.arrivalTimeLabel.setText(timeFormat.format(cartItem
				.getArrivalTime()));
		holder.departureLabel.setText(cartItem.getDepartureName());
		holder.arrivalLabel.setText(cartItem.getArrivalName());
		// decodeString(-1, 13, 0) yields 15 - 13 = 2 chars and reads only lookupTable[4].
		holder.transfersLabel.setText(cartItem.getTransfers()
				+ decodeString(-1, 13, 0).intern());
		return cell;
	}

	public boolean hasStableIds() {
		return true;
	}

	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	// Decodes a string stored as successive differences in lookupTable
	private static String decodeString(int offset, int maxLength, int adder) {
		// Builds chars, not bytes. The first char is adder + 32, and each later step adds 4155
		// minus the next table entry.
		int length = 15 - maxLength;
		char[] charsOut = new char[length];

		short[] intermediate = lookupTable;
		int c = offset + 4;
		int b = adder + 32;
		int cur = 0;
		int last = length - 1;
		charsOut[cur] = (char) b;
		while (cur != last) {
			c++;
			b += -intermediate[c] + 4155;
			cur++;
			charsOut[cur] = (char) b;
		}

		String decoded = new String(charsOut);
		return decoded;
	}
}
