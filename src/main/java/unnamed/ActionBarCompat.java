/*
 * Emulates an action bar inside a custom window title: it installs a title layout, then adds a
 * home icon button, the activity title and one image button for each chosen menu item. The
 * controller and its inner inflater share hiddenItemIds: inflate adds ids to the set,
 * installActionBar turns those ids into buttons, and hideMenuItems hides the same ids in the
 * options menu. requestWindowFeatures has to run before the window gets content. The set is filled
 * only by menus inflated through the inflater from getMenuInflater, so a menu item becomes a
 * button only if the activity's menu callbacks use that inflater before installActionBar scans the
 * menu.
 */
package unnamed;

import android.app.Activity;
import android.content.res.XmlResourceParser;
import android.view.InflateException;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cyviria.my.traq.R;
import com.cyviria.my.traq.actionbar.ActionBarActivity;

import java.io.IOException;
import java.util.HashSet;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public final class ActionBarCompat extends ActionBarBaseController {

    // Ids of menu items that should be hidden from options menu, as they
    // are already visible in the action bar.
    protected HashSet hiddenItemIds = new HashSet();


    protected ActionBarCompat(ActionBarActivity parentActivity) {
        super(parentActivity);
    }

    @Override
    public final void requestWindowFeatures() {
        // The platform accepts a window feature request only before content is added to the
        // window, so this must be called before the activity sets its content view.
        activity.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
    }

    @Override
    public void installActionBar() {

		// Setting the custom title layout only works if FEATURE_CUSTOM_TITLE was requested earlier
		// through requestWindowFeatures.
		activity.getWindow().setFeatureInt(
				Window.FEATURE_CUSTOM_TITLE,
				R.layout.actionbar_compat
        );

		// Home icon
		ViewGroup barCompatView = (ViewGroup)
                activity.findViewById(R.id.actionbar_compat);

		// If the title layout has no bar view, the home button and title are skipped. The menu
		// scan below still runs, but addActionItem then returns null for every item, so nothing is
		// drawn.
		if ( barCompatView != null ) {
			// Show the app icon at the start of the action bar
			LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(
					0, LinearLayout.LayoutParams.MATCH_PARENT
            );
			// A width of 0 with weight 1 lets the title take all the space left over after the
			// fixed-width buttons, which pushes later buttons to the end of the bar.
			layout.weight = 1;

			ItemListMenu menuImpl = new ItemListMenu(activity);
			// The menu item is built by hand with the platform home id, so addActionItem gives it
			// the home style and width and puts the separator after it rather than before it.
			MenuItemImpl item = new MenuItemImpl(
					menuImpl,
					android.R.id.home, 0,
					activity.getString(R.string.app_name));
			item.setIcon(R.mipmap.ic_launcher);
			// The home button is added before the title view, so it sits at the start of the bar.
			this.addActionItem(item);

			// Title
			TextView titleView = new TextView(
                    activity, null,
                    R.attr.actionbarCompatTitleStyle
            );
			titleView.setLayoutParams(layout);
			titleView.setText(activity.getTitle());
			// The title view gets no id here, so setTitle can only reach a view that already has
			// the title id in the layout.
			barCompatView.addView(titleView);
        }

		// Finding hidden menu items

		ItemListMenu menu = new ItemListMenu(activity);
		// A fresh menu is filled through the activity's own panel callback so that the real menu
		// items, with their icons and titles, exist for the ids recorded while inflating.
		activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);

		// The prepare callback runs as well, so any icon or title changes the activity makes there
		// also reach the bar buttons.
		activity.onPrepareOptionsMenu(menu);

		// Buttons are added in menu order, and only for items whose id was recorded as
		// shown-as-action. A refresh item also gets its progress bar in addActionItem.
		for (int i = 0; i < menu.size(); i++) {
			MenuItem item = menu.getItem(i);
			if (this.hiddenItemIds.contains(item.getItemId())) {
				this.addActionItem(item);
            }
		}
    }

	@Override
	public final boolean hideMenuItems(Menu menu) {
		// Every recorded id is expected to be in the given menu, because the item that findItem
		// returns is used directly. The ids come out of the raw set as Object and are unboxed as
		// Integer.
		for (Object hiddenId : this.hiddenItemIds) {
			MenuItem item = menu.findItem((Integer) hiddenId);
			item.setVisible(false);
		}
		// Returns true no matter how many ids were hidden, including when the set is empty.
		return true;
	}

	@Override
	public void setTitle(CharSequence title) {
		// Looks the title view up by id in the window each time. When no view has that id, the
		// call changes nothing.
		TextView compatTitle = (TextView) activity.findViewById(
				R.id.actionbar_compat_title);
		if (compatTitle != null) {
			compatTitle.setText(title);
        }
	}

    @Override
	public MenuInflater getMenuInflater(MenuInflater menuInflater) {
		// A new wrapper is made on each call, but every wrapper writes to this controller's single
		// hiddenItemIds set, so ids gathered from several menus add up.
		return new ActionBarMenuInflater(activity, menuInflater);
	}

	// This MenuInflater reads the menu XML first and collects the ids of items
	// whose showAsAction is "ifRoom" or "always"; inflating is then delegated
	// to the wrapped inflater.
    final class ActionBarMenuInflater extends MenuInflater {
       
        /**
         * Byte table that decode reads from to build the tag name, the attribute namespace and
         * names, and the error message used in inflate.
         */
        private static final byte[] data = new byte[] { (byte)
                0x70, (byte)0xDB, (byte)0x1C, (byte)0x4F, (byte)0x01, (byte)0xF1, (byte)0x0B, (byte)
                 0xF4, (byte)0xCF, (byte)0xFC, (byte)0xFF, (byte)0xF9, (byte)0x4E, (byte)0xB3, (byte)
                 0xF7, (byte)0x04, (byte)0xF6, (byte)0x07, (byte)0xE9, (byte)0x07, (byte)0xF7, (byte)
                 0x03, (byte)0x43, (byte)0xAF, (byte)0x04, (byte)0xF3, (byte)0xF5, (byte)0x51, (byte)
                 0xC4, (byte)0x07, (byte)0xFD, (byte)0x07, (byte)0xF5, (byte)0xF4, (byte)0x32, (byte)
                 0xCA, (byte)0x2E, (byte)0xDA, (byte)0xEB, (byte)0x07, (byte)0xF6, (byte)0xFD, (byte)
                 0xF0, (byte)0xFC, (byte)0x00, (byte)0x32, (byte)0x07, (byte)0xFC, (byte)0xB8, (byte)
                 0x0C, (byte)0xF7, (byte)0xFF, (byte)0xF4, (byte)0x08, (byte)0xEA, (byte)
                 0x41, (byte)0xC9, (byte)0xEF, (byte)0x06, (byte)0xEE, (byte)0xFF, (byte)0x02, (byte)
                 0x01, (byte)0x32, (byte)0xC7, (byte)0xF0, (byte)0xFE, (byte)0x3A, (byte)0xCA, (byte)
                 0xED, (byte)0x01, (byte)0x38, (byte)0xB9, (byte)0x09, (byte)0xEE, (byte)0x40, (byte)
                 0xCA, (byte)0xEF, (byte)0x06, (byte)0xEE, (byte)0xFF, (byte)0x02, (byte)0x01
        };

		/**
		 * Masked with constants to form some decode arguments.
		 */
		private static int key = 221;

        /**
         * The enclosing controller; inflate writes into its hiddenItemIds and reads resources
         * through its activity.
         */
        private ActionBarCompat owner;
		private MenuInflater delegate;

        public ActionBarMenuInflater(
                Activity activity, MenuInflater menuInflater) {
            super(activity);
            this.owner = ActionBarCompat.this;
			// The wrapped inflater does the real inflating after the scan.
			this.delegate = menuInflater;
		}

        @Override
		public final void inflate(int menuRes, Menu menu) {
			// Starts as null so the finally block closes the parser only if getXml returned one.
			XmlResourceParser xml = null;
            try {
                xml = owner.activity.getResources().getXml(menuRes);

                // A new parser starts at START_DOCUMENT, so the loop begins by falling through to
                // next().
                int eventType = xml.getEventType();
                boolean eof = false;
                while (!eof) {

                    switch(eventType) {

                        case XmlPullParser.START_TAG: {
                            String tag = xml.getName();

                            // Only start tags whose name equals the decoded string are examined;
                            // all other tags and events are skipped.
                            if (tag.equals(ActionBarCompat.ActionBarMenuInflater.decode(-ActionBarCompat.ActionBarMenuInflater.data[1],
                            ((-ActionBarCompat.ActionBarMenuInflater.data[1])) - 1, ActionBarCompat.ActionBarMenuInflater.data[4]))) {
                                // Reads the item's id as a resource reference, giving 0 when the
                                // attribute is missing.
                                int itemId = xml.getAttributeResourceValue(ActionBarCompat.ActionBarMenuInflater.decode(
                                ActionBarCompat.ActionBarMenuInflater.data[44], ActionBarCompat.ActionBarMenuInflater.data[44]|0x23,
                                ActionBarCompat.ActionBarMenuInflater.key&0x36), ActionBarCompat.ActionBarMenuInflater.decode(
                                -ActionBarCompat.ActionBarMenuInflater.data[37], -ActionBarCompat.ActionBarMenuInflater.data[37]-2,
                                ActionBarCompat.ActionBarMenuInflater.data[44]), 0);

                                // Items without an id cannot be matched in the built menu later,
                                // so they are not recorded.
                                if (itemId != 0) {
                                    // check actionbar flag
                                    int showAsAction;
                                    // The default of -1 matches neither flag when the attribute is
                                    // missing. Only exact values count: a value such as 5, which
                                    // combines IF_ROOM (1) with WITH_TEXT (4), is not recorded.
                                    showAsAction = xml.getAttributeIntValue(ActionBarCompat.ActionBarMenuInflater.decode(
                                    ActionBarCompat.ActionBarMenuInflater.data[44], ActionBarCompat.ActionBarMenuInflater.data[44]|0x23,
                                    ActionBarCompat.ActionBarMenuInflater.key&0x36), ActionBarCompat.ActionBarMenuInflater.decode(
                                    ActionBarCompat.ActionBarMenuInflater.data[6],ActionBarCompat.ActionBarMenuInflater.data[36],
                                    ActionBarCompat.ActionBarMenuInflater.key&0x07), -1);

                                    if (showAsAction == MenuItem.SHOW_AS_ACTION_IF_ROOM
                                    || showAsAction == MenuItem.SHOW_AS_ACTION_ALWAYS) {
                                    // hide
                                        owner.hiddenItemIds.add(itemId);
                                    }
                                }

                            }
                            break;
                        }

                        // Ends the loop after this pass. There is no case for the other event
                        // types, so they are passed over.
                        case XmlPullParser.END_DOCUMENT: {
                            eof = true;
                        }

                    }
                    // Moves to the next event after each pass, including the pass that set eof.
                    eventType = xml.next();
                }

            } catch (XmlPullParserException xppe) {
                // Parse and read errors are rethrown as InflateException with the original
                // exception as the cause, so the delegate never inflates a menu that failed the
                // scan.
                throw new InflateException(ActionBarCompat.ActionBarMenuInflater.decode(34,
                ActionBarCompat.ActionBarMenuInflater.data[44],ActionBarCompat.ActionBarMenuInflater.data[6]),xppe);

            } catch (IOException ioe) {
                throw new InflateException(ActionBarCompat.ActionBarMenuInflater.decode(34,
                 ActionBarCompat.ActionBarMenuInflater.data[44],ActionBarCompat.ActionBarMenuInflater.data[6]),ioe);

            } finally {
                // Closes the resource parser on both the normal and the exception path.
                if (xml != null) {
                    xml.close();
                }
            }
            // Runs only after a complete scan, so the ids are already recorded before the real
            // menu items exist.
            delegate.inflate(menuRes, menu);
        }

        private static String decode(int data5, int data4, int data3) {
            // Makes an array of 2 + 2*data3 bytes. The first byte is data4 + 69, and each later
            // byte is the one before it minus (data[position] + 4). position starts at 42 - data5
            // and moves up by one on each step.
            final byte bytes[] = new byte[2 + (data3 << 1)];
            for (int i = 0, buffer = data4 + 69, position = 42 - data5;
            ; i++, position++) {
                bytes[i] = ((byte) buffer);
                if (i != bytes.length - 1) {
                    buffer -= ActionBarCompat.ActionBarMenuInflater.data[position] + 4;
                } else {
                    break;
                }
            }
            // The hibyte constructor with a high byte of 0 maps each byte to one char from 0 to
            // 255. intern gives one shared instance for equal strings.
            return new String(bytes, 0).intern();
        }
    }

    private ImageButton addActionItem(MenuItem item) {
    
        // The item id decides the style, the width, the placement of the separator and the refresh
        // extras below.
        int itemId = item.getItemId();
        
            ViewGroup barView = (ViewGroup) activity.findViewById(
                R.id.actionbar_compat);
            
            if (barView == null) {
                // Returns null when the layout has no bar view, so callers get no button.
                return null;
            }

		    ImageView separatorView = new ImageView(activity, null,
                R.attr.actionbarCompatSeparatorStyle);

		    // The separator is 2 pixels wide, since layout params are given in pixels, and it
		    // fills the bar's height.
		    separatorView.setLayoutParams(new ViewGroup.LayoutParams(2, ViewGroup.LayoutParams.MATCH_PARENT));

		    // The home item gets the home style and every other item gets the normal item style;
		    // the width below follows the same choice.
		    ImageButton imageButton = new ImageButton(
                activity,
                null,
                itemId == android.R.id.home
                ? R.attr.actionbarCompatItemHomeStyle
                : R.attr.actionbarCompatItemStyle);

            // add dynamic layout parameters with width defined in template

            int buttonWidth = (int) activity.getResources().getDimension((itemId == android.R.id.home)
                ? R.dimen.actionbar_compat_button_home_width
                : R.dimen.actionbar_compat_button_width);

            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(buttonWidth, ViewGroup.LayoutParams.MATCH_PARENT);

            imageButton.setLayoutParams(lp);

            // The refresh button gets a fixed view id so it can be found by id later.
            if (itemId == R.id.menu_refresh) {
                imageButton.setId(R.id.actionbar_compat_item_refresh);
            }
            imageButton.setImageDrawable(item.getIcon());
            imageButton.setScaleType(ImageView.ScaleType.CENTER);
            imageButton.setContentDescription(item.getTitle());
            // The listener is given both the controller and the item, so a click can be routed
            // back to the menu item.
            imageButton
                .setOnClickListener(new MenuItemClickListener(this, item));

            // Other buttons get their separator before them and the home button gets it after, so
            // separators always sit between neighbouring buttons.
            if (item.getItemId() != android.R.id.home) {
                barView.addView(separatorView);
            }

            barView.addView(imageButton);

            if (item.getItemId() == android.R.id.home) {
                barView.addView(separatorView);
            }

            // The refresh item also gets a progress bar, added right after its button.
            if (item.getItemId() == R.id.menu_refresh) { 
                ProgressBar progress = new ProgressBar(activity, null,
                    R.attr.actionbarCompatProgressIndicatorStyle);

                // dynamic layout parameters with width defined in template

                int actionBarButtonWidth = activity.getResources().getDimensionPixelSize(R.dimen.actionbar_compat_button_width);
                int actionBarHeight = activity.getResources().getDimensionPixelSize(R.dimen.actionbar_compat_height);
                // The indicator is a square half the button width. With a width and height of 48
                // px it is 24 px square, with left and right margins of 12 and a top margin of 12.
                int progressDimen = (int) actionBarButtonWidth /2;
                // compute margin: center progressbar horizontally/vertically
                LinearLayout.LayoutParams progressLp = new LinearLayout.LayoutParams(progressDimen, progressDimen);
                progressLp.setMargins((actionBarButtonWidth-progressDimen)/2, (actionBarHeight-progressDimen)/2, (actionBarButtonWidth-progressDimen)/2,0);

                progress.setLayoutParams(progressLp);

                // GONE keeps the indicator hidden and takes no space until something shows it by
                // its id.
                progress.setVisibility(View.GONE);
                progress.setId(R.id.actionbar_compat_item_refresh_progress);
                barView.addView(progress);
            }
            return imageButton; 
    }   
}
