/*
 * Fills an expandable trip view. Records with enabled set get the transfer layout, showing a stop
 * name, two codes, times and two difference labels; the other records get the vehicle layout, with
 * an icon, title, note and fold arrow. Every group and child row is newly inflated without reusing
 * convertView, and each carries a TripProgressView filled by computeProgress from the current
 * clock and the row's start and end dates. Times pass through formatTime, whose empty result lets
 * the transfer layout hide a label. The expand and collapse hooks set the fold arrow image for
 * non-enabled records.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyviria.my.traq.ActVerbindungsDetails;
import com.cyviria.my.traq.R;
import com.cyviria.my.traq.utils.TripProgressView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.Locale;

/**
 * Expandable list of trip sections: each group is a SessionRecord and its children are that
 * record's items, cast to SessionItem when drawn. Group and child ids are always 0, so hasStableIds
 * must stay false.
 */
public final class TripDetailsAdapter extends BaseExpandableListAdapter {
	/**
	 * Besides feeding decodeString, single entries serve directly as numeric arguments, so
	 * changing any entry also changes those calls.
	 */
	private static final short[] lookupTable = { 81, -51, 106, 117, -26, -16,
			2, 11, 80, -72, -1, 4, 3, -3, 18, 72, -75, 8, 9, -2, -9, 87, -62,
			-17, 18, 2, 5, -4, -135, 134, 2, 87, -84, 21, -10, 17, 2, -6, 80,
			3, 17, -48, 3, -2, -12, -10, 19, -4, -2, 13, -14, 10, 10, -9, 49,
			-48, 11, 18, -10, 13, 6, 2, -7, 10, 39, -32, 6, -12, -1, 18, -10 };

	/**
	 * LinkedList.get walks from one end, so each positional lookup costs time in proportion to its
	 * distance from that end.
	 */
	private final LinkedList<SessionRecord> groups;
	private LayoutInflater inflater;
	private ActVerbindungsDetails activity;

	/**
	 * Assigned unchecked from a raw list, so each element must be a SessionRecord or the first
	 * typed access fails with a cast error.
	 */
	public TripDetailsAdapter(ActVerbindungsDetails act, LinkedList groups) {
		activity = act;
		this.groups = groups;
		inflater = act.getLayoutInflater();
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return groups.get(groupPosition).items.get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return 0;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		SessionItem stop = (SessionItem) getChild(groupPosition, childPosition);
		// A null root means the XML root's layout params are not applied, and the row is never
		// recycled.
		View view = this.inflater.inflate(
				R.layout.list_item_details_verkehrsmittel_zwischenhalt, null);

		TripProgressView progressView = (TripProgressView) view
				.findViewById(R.id.viewProgress);
		// The measured height is whatever the list last measured, which can be 0 before its first
		// layout pass.
		progressView.setMinimumHeight(parent.getMeasuredHeight());
		TextView haltestelle = (TextView) view
				.findViewById(R.id.tvHaltestelle);
		TextView gleis = (TextView) view.findViewById(R.id.tvGleis);
		TextView ankunftszeit = (TextView) view
				.findViewById(R.id.tvAnkunftszeit);
		TextView abfahrtszeit = (TextView) view
				.findViewById(R.id.tvAbfahrtszeit);
		TextView ankunftdiff = (TextView) view.findViewById(R.id.tvAnkuftdiff);
		TextView abfahrtdiff = (TextView) view
				.findViewById(R.id.tvAbfahrtdiff);

		// The end time goes to abfahrtszeit and the start time to ankunftszeit, and a null date
		// gives empty text.
		String to = formatTime(stop.endDate);
		String from = formatTime(stop.startDate);

		haltestelle.setText(stop.label);
		gleis.setText(stop.note);
		ankunftszeit.setText(from);
		abfahrtszeit.setText(to);
		ankunftdiff.setText("");
		// The label turns green when its text equals decodeString(1, 43, 34), a 2-char string
		// whose second byte comes from lookupTable[43], and red otherwise.
		if (ankunftdiff.getText().equals(decodeString(-lookupTable[10], 43, 34)))
			ankunftdiff.setTextColor(activity.getResources().getColor(
					R.color.holo_green_light));
		else
			ankunftdiff.setTextColor(activity.getResources().getColor(
					R.color.holo_red_light));

		abfahrtdiff.setText("");
		if (ankunftdiff.getText().equals(decodeString(-lookupTable[10], 43, 34)))
			abfahrtdiff.setTextColor(activity.getResources().getColor(
					R.color.holo_green_light));
		else
			abfahrtdiff.setTextColor(activity.getResources().getColor(
					R.color.holo_red_light));

		// Arguments are passed end first, then start, matching computeProgress.
		progressView.setProgress(computeProgress(stop.endDate, stop.startDate));
		return view;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return groups.get(groupPosition).items.size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groups.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return groups.size();
	}

	@Override
	public void onGroupCollapsed(int groupPosition) {
		// getGroupView is called here with a null parent, which is why it checks parent before
		// measuring.
		if (!((SessionRecord) this.getGroup(groupPosition)).enabled) {
			ImageView image = (ImageView) this.getGroupView(groupPosition,
					false, null, null).findViewById(R.id.ivFolding);
			image.setImageDrawable(activity.getResources().getDrawable(
					R.drawable.ic_action_folded));
		}
		super.onGroupCollapsed(groupPosition);
	}

	@Override
	public void onGroupExpanded(int groupPosition) {
		if (!((SessionRecord) this.getGroup(groupPosition)).enabled) {
			ImageView image = (ImageView) this.getGroupView(groupPosition,
					false, null, null).findViewById(R.id.ivFolding);
			image.setImageDrawable(activity.getResources().getDrawable(
					R.drawable.ic_action_expanded));
		}
		super.onGroupExpanded(groupPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return 0;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		SessionRecord sess = (SessionRecord) getGroup(groupPosition);

		// enabled picks the layout, and the same flag decides below which views are looked up, so
		// each layout must hold the ids used in its branch.
		View view = this.inflater
				.inflate(
						sess.enabled ? R.layout.list_item_details_umstiege
								: R.layout.list_item_details_verkehrsmittel_parent,
						null);
		TripProgressView progressView = (TripProgressView) view
				.findViewById(R.id.viewProgress);
		if (parent != null) {
			progressView.setMinimumHeight(parent.getMeasuredHeight());
		}
		progressView.setProgress(computeProgress(sess.endDate, sess.startDate));
		// Last group and start group must display the start and end indicator
		if (groupPosition == 0)
			progressView.setStart(true);
		if (groupPosition == groups.size() - 1)
			progressView.setEnd(true);

		if (sess.enabled) {
			// With three groups, only position 1 gets the change mark.
			if ((groupPosition != 0) & (groupPosition != (groups.size() - 1)))
				progressView.setChange(true);

			TextView haltestelle = (TextView) view
					.findViewById(R.id.tvHaltestelle);
			TextView ankunftgleis = (TextView) view
					.findViewById(R.id.tvGleisAnkuft);
			TextView abfahrtgleis = (TextView) view
					.findViewById(R.id.tvGleisAbfahrt);

			TextView ankunftszeit = (TextView) view
					.findViewById(R.id.tvAnkunftszeit);
			TextView abfahrtszeit = (TextView) view
					.findViewById(R.id.tvAbfahrtszeit);
			TextView ankunftdiff = (TextView) view
					.findViewById(R.id.tvAnkuftdiff);
			TextView abfahrtdiff = (TextView) view
					.findViewById(R.id.tvAbfahrtdiff);

			haltestelle.setText(sess.name);

			// description and code must be non-null, since isEmpty is called on them directly;
			// empty text hides its label.
			String text = sess.description;
			if (text.isEmpty())
				abfahrtgleis.setVisibility(View.GONE);
			else {
				abfahrtgleis.setVisibility(View.VISIBLE);
				abfahrtgleis.setText(text);
			}

			text = sess.code;
			if (text.isEmpty())
				ankunftgleis.setVisibility(View.GONE);
			else {
				ankunftgleis.setVisibility(View.VISIBLE);
				ankunftgleis.setText(text);
			}

			String to = formatTime(sess.endDate);
			String from = formatTime(sess.startDate);
			// formatTime gives an empty string for a null date or a failed format, which hides
			// that label.
			if (to.isEmpty())
				abfahrtszeit.setVisibility(View.GONE);
			else {
				abfahrtszeit.setVisibility(View.VISIBLE);
				abfahrtszeit.setText(to);
			}
			if (from.isEmpty())
				ankunftszeit.setVisibility(View.GONE);
			else {
				ankunftszeit.setVisibility(View.VISIBLE);
				ankunftszeit.setText(from);
			}
			// A null id leaves the label empty. Otherwise the id follows a one-char prefix, since
			// a length of 36 - 35 is 1 and no table entry is read.
			ankunftdiff
					.setText(sess.id != null ? (decodeString(lookupTable[26],
							43, 35)) + (sess.id.toString()) : "");
			if (ankunftdiff.getText().equals(decodeString(-lookupTable[10], 43, 34)))
				ankunftdiff.setTextColor(activity.getResources().getColor(
						R.color.holo_green_light));
			else
				ankunftdiff.setTextColor(activity.getResources().getColor(
						R.color.holo_red_light));

			abfahrtdiff
					.setText(sess.count != null ? (decodeString(lookupTable[26],
							43, 35)) + (sess.count.toString()) : "");
			if (abfahrtdiff.getText().equals(decodeString(-lookupTable[10], 43, 34)))
				abfahrtdiff.setTextColor(activity.getResources().getColor(
						R.color.holo_green_light));
			else
				abfahrtdiff.setTextColor(activity.getResources().getColor(
						R.color.holo_red_light));
		} else {
			TextView hint = (TextView) view.findViewById(R.id.tvHint);
			TextView verkehrsmittel = (TextView) view
					.findViewById(R.id.tvVerkehrsmittel);
			ImageView image = (ImageView) view
					.findViewById(R.id.ivVerkehrsmittel);
			ImageView folding = (ImageView) view.findViewById(R.id.ivFolding);

			// The fold arrow shows only when the category is not NONE and the record has items,
			// and it points according to isExpanded.
			if (sess.category == Category.NONE || sess.items.size() == 0) {
				folding.setVisibility(View.GONE);
			} else {
				folding.setVisibility(View.VISIBLE);
				folding.setImageDrawable(activity.getResources().getDrawable(
						isExpanded ? R.drawable.ic_action_expanded
								: R.drawable.ic_action_folded));
			}

			hint.setText(sess.note);
			verkehrsmittel.setText(sess.title);
			image.setImageDrawable(activity.getResources().getDrawable(
					sess.category.iconResId));
		}
		return view;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;
	}

	/**
	 * Returns a value from 0 to 100. With start 10:00, end 10:30 and now 10:15, it computes 900000
	 * / 1800000 * 100 = 50; at 10:40 the result would be 133, which is clamped to 100.
	 */
	private static Integer computeProgress(Date endDate, Date startDate) {
		// A row with neither date counts as complete.
		if ((endDate == null) && (startDate == null)) {
			return 100;
		}

		Long now = System.currentTimeMillis();
		Long to = endDate != null ? endDate.getTime() : 0L;
		Long from = startDate != null ? startDate.getTime() : 0L;
		Long duration = to - from;
		Long progressed = now - from;
		Integer progress = 0;

		// With only one date, or with equal dates, progress jumps from 0 to 100 once now is
		// strictly past that date.
		if (endDate == null) {
			if (now > from) {
				progress = 100;
			} else {
				progress = 0;
			}
		} else if (startDate == null) {
			if (now > to) {
				progress = 100;
			} else {
				progress = 0;
			}
		} else if (duration == 0) {
			// startDate == endDate
			if (to.equals(from)) {
				// Already started
				if (now > from) {
					progress = 100;
				} else {
					progress = 0;
				}
			}
		} else {
			Double percent = (progressed.floatValue() / duration.floatValue()) * 100.0;
			// intValue truncates toward zero, so 99.9 shows as 99, and times before the start give
			// negatives that the clamp below lifts to 0.
			progress = percent.intValue();
		}

		if (progress < 0) {
			progress = 0;
		} else if (progress > 100) {
			progress = 100;
		}

		return progress;
	}

	// Decodes a string stored as successive differences in lookupTable
	private static String decodeString(int offset, int seed, int sizeAdjust) {
		// The loop writes before it checks for the end, so a sizeAdjust of 35 gives one byte and
		// reads no table entry. The first byte is 86 - seed, and each later byte adds 3 minus the
		// next entry, starting at index 44 - offset.
		int length = 36 - sizeAdjust;
		byte[] bytesOut = new byte[length];

		int cur = 0;
		int last = length - 1;
		int b = 86 - seed;
		int c = 43 - offset;
		while (true) {
			bytesOut[cur] = (byte) b;
			if (cur == last) {
				break;
			}
			c++;
			b += -lookupTable[c] + 3;
			cur++;
		}

		// Interned, so equal results share one String instance.
		String decoded = new String(bytesOut, 0).intern();
		return decoded;
	}

	private static String formatTime(Date timestamp) {
		// Builds a new formatter on each call, using the German locale and a pattern from
		// decodeString.
		DateFormat formatter = new SimpleDateFormat(
				(decodeString(lookupTable[26], -lookupTable[50], -lookupTable[50] | 0x11)), Locale.GERMANY);
		String date = "";
		try {
			// A null timestamp, or any exception from format, yields an empty string.
			date = timestamp != null ? formatter.format(timestamp) : "";
		} catch (Exception e) {
			String validationMsg = decodeString((lookupTable[10]+1), (lookupTable[10]+1), lookupTable[17]);
			String fallback = decodeString((lookupTable[64]+1), lookupTable[14], (lookupTable[10]+1));
		}
		return date;
	}
}
