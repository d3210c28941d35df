package com.cyviria.my.traq.actionbar;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.MenuInflater;

import unnamed.ActionBarBaseController;

/**
 * Activity with an action bar: the platform's own from API 11 on, a bar in the custom title
 * below that. The controller for the running platform does the work.
 */
public class ActionBarActivity extends FragmentActivity {

	final ActionBarBaseController actionBarController = ActionBarBaseController.create(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before content is added, so this comes before
		// super.onCreate and before any subclass calls setContentView.
		actionBarController.requestWindowFeatures();
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Runs after onCreate, when the subclass's content view is already in place.
		actionBarController.installActionBar();
	}

	@Override
	public MenuInflater getMenuInflater() {
		return actionBarController.getMenuInflater(super.getMenuInflater());
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		boolean shown = actionBarController.onCreateOptionsMenu(menu);
		// The non-short-circuit | makes both calls run; the menu is shown if either one asks for
		// it.
		return super.onCreateOptionsMenu(menu) | shown;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Both calls run here too, so the controller always gets the chance to hide items.
		return actionBarController.hideMenuItems(menu) | super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onTitleChanged(CharSequence title, int color) {
		actionBarController.setTitle(title);
		super.onTitleChanged(title, color);
	}
}
