/*
 * MenuItem used by ItemListMenu that stores only the id, order, title, condensed title, enabled
 * flag and icon. The other setters return the item unchanged, and the other getters return fixed
 * values: null, false or 0, and true for isVisible. The icon is kept either as a Drawable or as a
 * resource id, and each setter clears the other form. Resource ids are resolved through the owning
 * menu: getIcon uses its Resources and setTitle(int) uses its Activity.
 */
package unnamed;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.ActionProvider;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;

public final class MenuItemImpl implements MenuItem {
	private Drawable icon;
	private CharSequence condensedTitle;
	private int iconResId;
	private boolean enabled;
	/**
	 * Fixed at construction. ItemListMenu.findItem and removeItem match on this value.
	 */
	private final int itemId;
	/**
	 * Fixed at construction, so the slot ItemListMenu chose when the item was inserted stays
	 * consistent with getOrder.
	 */
	private final int order;
	private ItemListMenu menu;
	private CharSequence title;

	public MenuItemImpl(ItemListMenu menu, int itemId, int order,
			CharSequence title) {
		// New items start enabled, with no icon and no condensed title.
		this.iconResId = 0;
		this.enabled = true;
		this.menu = menu;
		this.itemId = itemId;
		this.order = order;
		this.title = title;
	}

	public MenuItem setActionProvider(ActionProvider actionProvider) {
		return this;
	}

	public MenuItem setActionView(View arg0) {
		return this;
	}

	public MenuItem setActionView(int arg0) {
		return this;
	}

	public MenuItem setAlphabeticShortcut(char alphaChar) {
		return this;
	}

	public MenuItem setCheckable(boolean checkable) {
		return this;
	}

	public MenuItem setChecked(boolean checked) {
		return this;
	}

	public MenuItem setEnabled(boolean enabled) {
		this.enabled = enabled;
		return this;
	}

	public MenuItem setIcon(Drawable icon) {
		this.iconResId = 0;
		this.icon = icon;
		return this;
	}

	public MenuItem setIcon(int iconResId) {
		this.icon = null;
		this.iconResId = iconResId;
		return this;
	}

	public MenuItem setIntent(Intent arg0) {
		return this;
	}

	public MenuItem setNumericShortcut(char arg0) {
		return this;
	}

	public MenuItem setOnMenuItemClickListener(
			android.view.MenuItem.OnMenuItemClickListener onMenuItemClickListener) {
		return this;
	}

	public MenuItem setShortcut(char alphaChar, char alphaChar2) {
		return this;
	}

	public MenuItem setTitle(CharSequence title) {
		this.title = title;
		return this;
	}

	public MenuItem setTitle(int titleResId) {
		// Needs a non-null menu whose activity can resolve titleResId, and then delegates to
		// setTitle(CharSequence).
		return setTitle(this.menu.activity.getString(titleResId));
	}

	public MenuItem setTitleCondensed(CharSequence condensedTitle) {
		this.condensedTitle = condensedTitle;
		return this;
	}

	public MenuItem setVisible(boolean arg0) {
		return this;
	}

	public boolean collapseActionView() {
		return false;
	}

	public boolean expandActionView() {
		return false;
	}

	public ActionProvider getActionProvider() {
		return null;
	}

	public View getActionView() {
		return null;
	}

	public char getAlphabeticShortcut() {
		return 0;
	}

	public int getGroupId() {
		return 0;
	}

	public Drawable getIcon() {
		if (this.icon != null) {
			return this.icon;
		} else if (this.iconResId != 0) {
			return this.menu.resources.getDrawable(this.iconResId);
		} else {
			return null;
		}
	}

	public Intent getIntent() {
		return null;
	}

	public int getItemId() {
		return this.itemId;
	}

	public ContextMenu.ContextMenuInfo getMenuInfo() {
		return null;
	}

	public char getNumericShortcut() {
		return 0;
	}

	public int getOrder() {
		return this.order;
	}

	public SubMenu getSubMenu() {
		return null;
	}

	public CharSequence getTitle() {
		return this.title;
	}

	public CharSequence getTitleCondensed() {
		// Falls back to the full title when no condensed title was set or it was set to null.
		if (this.condensedTitle != null) {
			return this.condensedTitle;
		}
		return this.title;
	}

	public boolean hasSubMenu() {
		return false;
	}

	public boolean isActionViewExpanded() {
		return false;
	}

	public boolean isCheckable() {
		return false;
	}

	public boolean isChecked() {
		return false;
	}

	public boolean isEnabled() {
		return this.enabled;
	}

	public boolean isVisible() {
		return true;
	}

	public void setShowAsAction(int actionEnum) {
	}

	public MenuItem setShowAsActionFlags(int arg0) {
		return null;
	}

	public MenuItem setOnActionExpandListener(
			android.view.MenuItem.OnActionExpandListener listener) {
		return this;
	}
}
