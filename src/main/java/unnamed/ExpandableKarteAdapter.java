/*
 * Feeds an Android ExpandableListView from a KarteData, which holds group maps and, for each
 * group, a list of child maps, and binds the maps' entries to inflated row layouts. Every map key
 * and every compared value is rebuilt at run time by decodeString from encodedTable, so the
 * adapter and the code that fills KarteData must agree on those strings. A child row whose value
 * holds a marker becomes clickable, gets a TouchHighlightListener and takes extra tags. Other
 * child rows are reset to plain or heading style. Each group row picks an icon from a type entry
 * and a status icon from a check entry.
 */
package unnamed;

import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TwoLineListItem;

import com.cyviria.my.traq.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class ExpandableKarteAdapter extends BaseExpandableListAdapter {
    /**
     * decodeString reads these signed steps, and some entries are also passed to it directly as
     * arguments, so changing any entry alters every string built from it, map keys included.
     */
    private static final short[] encodedTable = {63, 89, 66, -95, 70, -85, 149, -149, 6, -16, -2, -13, 70, -85, 149, -32, -122,
            -1, -14, 70, -85, 149, -32, -122, -2, -13, 70, -85, 149, -32, -116, -4, -17, -26, 6, 4, -21, 21, -24, -12,
            -4, 9, 0, -13, 4, -18, 30, 8, -46, 22, 0, -13, 4, -5, 30, -16, -35, 22, 70, -85, 149, -32, -122, 0, -15, 70,
            -85, 149, -147, 45, -54, -13, 66, -72, -17, 11, -8, 2, -17, 70, -70, -23, 11, -8, 2, -17, -26, 6, 4, -21,
            21, -18, -14, -7, -4, 7, -16, 19, -15, 1, -6, -26, 5, 0, -13, 1, -16, 14, -20, 8, -8, -9, -2, 3, -8, 0, -14};
	/**
	 * A mutable static used only as a skip term through offset & 381; changing it changes which
	 * slice of the table one key is built from.
	 */
	private static int offset = 198;
	
    private final KarteData data;
    private final FragmentActivity activity;
    private final LayoutInflater inflater;

    public ExpandableKarteAdapter(FragmentActivity activity, KarteData data) {
        this.data = data;
        this.activity = activity;   	
		short type = encodedTable[107];
        // The service name is decoded from the table, and the cast requires the returned service
        // to be a LayoutInflater.
        this.inflater = (LayoutInflater) activity.getSystemService(decodeString(type,type,encodedTable[42]));
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // children holds one List per group at the same index as groups, and each element is a
        // Map.
        return ((List) data.children.get(groupPosition)).get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ChildViewHolder keeper;
        // A recycled row keeps its holder under tag1, so findViewById runs only when a row is
        // first inflated.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_item_karte_auslesen_child, parent, false);
            keeper = new ChildViewHolder();
            keeper.nameView = (TextView) convertView.findViewById(R.id.lblName);
            keeper.valueView = (TextView) convertView.findViewById(R.id.lblValue);
            keeper.layout = (RelativeLayout) convertView.findViewById(R.id.layChildList);
            keeper.arrowView = (ImageView) convertView.findViewById(R.id.iVPfeilRechts);
            keeper.layout.setBackgroundColor(activity.getResources().getColor(R.color.lightgrey));
            convertView.setTag(R.id.tag1, keeper);
        } else {
            keeper = (ChildViewHolder) convertView.getTag(R.id.tag1);
        }

        final Map child = (Map) getChild(groupPosition, childPosition);

        // Each child map must hold a String under this decoded key, because a missing entry makes
        // key.contains throw.
        final String key = (String) child.get(decodeString(encodedTable[75]-1,-encodedTable[38],encodedTable[49]));
			 
		if(key.contains(decodeString(encodedTable[95],encodedTable[95] | 24 ,encodedTable[0]))){

			// Both extra entries are copied to tag2 and tag3 only when both are present; otherwise
			// the layout keeps whatever tags a recycled row already had.
			if(child.get(decodeString(encodedTable[47],offset & 381,-encodedTable[56])) != null 
					&& child.get(decodeString(encodedTable[47],encodedTable[47] | 52,-encodedTable[56])) != null){
				keeper.layout.setTag(R.id.tag2,child.get(decodeString(encodedTable[47],offset & 381,-encodedTable[56])));
				keeper.layout.setTag(R.id.tag3,child.get(decodeString(encodedTable[47],encodedTable[47] | 52,-encodedTable[56])));
			}
			
			// A new listener is created on each bind; it greys the row on touch and returns false,
			// so the click still reaches the layout.
			keeper.layout.setOnTouchListener(new TouchHighlightListener(this));
			keeper.layout.setContentDescription((CharSequence) child.get(decodeString(encodedTable[41],encodedTable[41] | 68,encodedTable[49])));
			keeper.arrowView.setVisibility(View.VISIBLE);
			keeper.layout.setClickable(true);
			keeper.nameView.setText((CharSequence) child.get(decodeString(encodedTable[41],encodedTable[41] | 68,encodedTable[49])));
			String value = (String) child.get(decodeString(encodedTable[75]-1,-encodedTable[38],encodedTable[49]));
			// Drops as many leading characters as the marker has, so a value that starts with the
			// marker shows only the text after it.
			keeper.valueView.setText(value.substring(decodeString(encodedTable[95],encodedTable[95] | 24,encodedTable[0]).length(), value.length()));

		}else{
			// Each property set in the marker branch is undone here, because convertView may be a
			// row last bound to a marker child.
			keeper.layout.setOnTouchListener(null);
			keeper.layout.setContentDescription("");
			keeper.arrowView.setVisibility(View.GONE);
			keeper.layout.setClickable(false);
			keeper.nameView.setText((CharSequence) child.get(decodeString(encodedTable[41],encodedTable[41] | 68,encodedTable[49])));
			keeper.valueView.setText((CharSequence) child.get(decodeString(encodedTable[75]-1,-encodedTable[38],encodedTable[49])));
			
			 // A value equal to this second decoded string marks a heading row: the value text is
			 // cleared and the name is bold at size 15. Other rows get normal 12, and both styles
			 // are set explicitly because rows are recycled.
			 if(((String)child.get(decodeString(encodedTable[75]-1,-encodedTable[38],encodedTable[49]))).equals(decodeString(encodedTable[95],encodedTable[69],encodedTable[0]))){
				   keeper.valueView.setText("");
				   keeper.nameView.setTypeface(null, Typeface.BOLD);
				   keeper.nameView.setTextSize(15);
			   }else {
				   keeper.nameView.setTypeface(null, Typeface.NORMAL);
				   keeper.nameView.setTextSize(12);
			   }
		}

        return convertView;
    }

    @Override
    public int getChildrenCount(int i) {
        return ((List) data.children.get(i)).size();
    }

    @Override
    public Object getGroup(int i) {
        return data.groups.get(i);
    }

    @Override
    public int getGroupCount() {
        return data.groups.size();
    }

    @Override
    public long getGroupId(int i) {
        return i;
    }

    @Override
    public View getGroupView(int i, boolean isExpanded, View convertView, ViewGroup parent) {
        // convertView is not reused here, so a fresh group row is inflated on every call.
        View vItem = inflater.inflate(R.layout.list_item_kontrolle, parent, false);
        GroupViewHolder holder = new GroupViewHolder();
        holder.groupBack = (TwoLineListItem) vItem.findViewById(R.id.groupback);
        holder.headlineView = (TextView) vItem.findViewById(R.id.lblHeadline);
        holder.leftView = (TextView) vItem.findViewById(R.id.lblLeft);
        holder.rightView = (TextView) vItem.findViewById(R.id.lblRight);
        holder.divider = vItem.findViewById(R.id.Trenner);
        holder.headlineView.setTextColor(activity.getResources().getColor(R.color.hqDunkelBlau));
        
        // Only the first group shows the divider; later groups hide it and draw the right text in
        // black.
        if (i==0){ 
        	holder.divider.setVisibility(View.VISIBLE);
        }else{ 
        	holder.divider.setVisibility(View.GONE);
        	holder.rightView.setTextColor(Color.BLACK);
        }
		vItem.setTag(R.id.tag1, holder);

		Map group = (Map) getGroup(i);
	
        holder.headlineView.setText((CharSequence) group.get(decodeString(encodedTable[95],encodedTable[42],encodedTable[42] | 36)));
 			
        String imageType = (String)group.get(decodeString(encodedTable[75]-1,-encodedTable[38],encodedTable[49]));
        
		// The info icon is the fallback when the type matches none of the decoded names; a null
		// type makes imageType.equals throw.
		Drawable img=holder.headlineView.getContext().getResources().getDrawable(R.drawable.ic_action_action_info_outline);
		if(imageType.equals(decodeString(encodedTable[95],52,encodedTable[0])))
			img=holder.headlineView.getContext().getResources().getDrawable(R.drawable.hin);
		else if(imageType.equals(decodeString(encodedTable[95],91,encodedTable[0])))
			img=holder.headlineView.getContext().getResources().getDrawable(R.drawable.inkl);
		else if(imageType.equals(decodeString(encodedTable[95],84,encodedTable[0])))
			img=holder.headlineView.getContext().getResources().getDrawable(R.drawable.ic_person);
		else if(imageType.equals(decodeString(encodedTable[95],98,encodedTable[0])))
			img=holder.headlineView.getContext().getResources().getDrawable(R.drawable.rueck);
		else if(imageType.equals(decodeString(encodedTable[47],encodedTable[47] | 98,encodedTable[0])))
			img=holder.headlineView.getContext().getResources().getDrawable(R.drawable.icon_tut);

		// setCompoundDrawables draws with the drawable's own bounds, so the 80 by 80 box must be
		// set before the drawable is attached.
		img.setBounds(0, 0, 80, 80);
		holder.headlineView.setCompoundDrawables(img, null, null, null);
		holder.headlineView.setCompoundDrawablePadding(10);

		// An empty string hides the left label; a missing entry throws, because the value is cast
		// and compared without a null check.
		if(((String) group.get(decodeString(encodedTable[41],encodedTable[41] | 68,encodedTable[49]))).equals("")){
			holder.leftView.setVisibility(View.GONE);
		}else{
			holder.leftView.setVisibility(View.VISIBLE);
			holder.leftView.setText((CharSequence) group.get(decodeString(encodedTable[41],encodedTable[41] | 68,encodedTable[49])));
		}   

        // The right label carries no text, and the status shows only through its drawable.
        holder.rightView.setText("");
			
		String check=(String)group.get(decodeString(encodedTable[95],38,encodedTable[0]));
		
		// Only the matched branches set 70 by 70 bounds; when check is null or matches none, this
		// default drawable is attached with whatever bounds it already has.
		Drawable imgCheck=holder.headlineView.getContext().getResources().getDrawable(R.drawable.ungueltig);
		if(check!=null){
			if(check.equals(decodeString(encodedTable[42],encodedTable[42] | 68,37))){
				imgCheck=holder.headlineView.getContext().getResources().getDrawable(R.drawable.haken_aktiv);
				imgCheck.setBounds(0, 0, 70, 70);
			}else if(check.equals(decodeString(encodedTable[42],encodedTable[42] | 60,-encodedTable[81]))){
				imgCheck=holder.headlineView.getContext().getResources().getDrawable(R.drawable.ungueltig);
				imgCheck.setBounds(0, 0, 70, 70);
			}else if(check.equals(decodeString(encodedTable[42],encodedTable[42] | 60,-encodedTable[45]))){
				imgCheck=holder.headlineView.getContext().getResources().getDrawable(R.drawable.ungueltig);
				imgCheck.setBounds(0, 0, 70, 70);
			}else if(check.equals(decodeString(encodedTable[42],encodedTable[42] | 77,encodedTable[69]))){
				imgCheck=holder.headlineView.getContext().getResources().getDrawable(R.drawable.unbekannt);
				imgCheck.setBounds(0, 0, 70, 70);
			}
		}

		holder.rightView.setCompoundDrawables(imgCheck,null,null,null);
		holder.rightView.setCompoundDrawablePadding(2);
        holder.groupBack.setBackgroundResource(R.drawable.backgroundgradient);
        return vItem;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}   

	final class ChildViewHolder {
		TextView nameView;
		TextView valueView;
		ImageView arrowView;
		RelativeLayout layout;
	}

	final class GroupViewHolder {
		TwoLineListItem groupBack;
		TextView headlineView;
		TextView leftView;
		TextView rightView;
		View divider;
	}

    public static final class KarteData implements Serializable {
        /**
         * Raw lists: groups holds one Map per group, and children holds the List of child Maps at
         * the same index; the adapter keeps references to both and reads them on every call.
         */
        public final ArrayList groups = new ArrayList();
        public final ArrayList children = new ArrayList();
    }
    
    // Builds a string of i + 1 chars, each derived from the previous one and the encoded table
    private static String decodeString(int i, int skip, int base) {
		// Starts at 108 - base and adds encodedTable[110 - skip + j] + 5 for each next char, so
		// indices 110 - skip through 110 - skip + i - 1 must lie inside the table; i = 0 reads no
		// entry. Each byte becomes a char through String(byte[], int hibyte) with high byte 0, and
		// the result is interned.
		byte bytes[] = new byte[i + 1];
		int charInt = 108 - base;
		for (int j = 0; ; j++) {
			bytes[j] = (byte) charInt;
			if (j == i)
				return (new String(bytes, 0)).intern();
			charInt += encodedTable[(110 - skip) + j] + 5;
		}
	}
}
