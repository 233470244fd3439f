package com.welbeno.manga.bookstore;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.TabHost;

import com.welbeno.manga.bookstore.activity.FavoritesActivity;
import com.welbeno.manga.bookstore.activity.HistoryActivity;
import com.welbeno.manga.bookstore.activity.HomeActivity;

/**
 * The main screen: the Home, Favorites and History tabs, each the activity of that name.
 */
public class TruyentranhActivity extends TabActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TabHost tabHost = getTabHost();
		tabHost.addTab(tabHost.newTabSpec("Home")
				.setIndicator(getString(R.string.home))
				.setContent(new Intent(this, HomeActivity.class)));
		tabHost.addTab(tabHost.newTabSpec("Favorites")
				.setIndicator(getString(R.string.favorites))
				.setContent(new Intent(this, FavoritesActivity.class)));
		tabHost.addTab(tabHost.newTabSpec("History")
				.setIndicator(getString(R.string.history))
				.setContent(new Intent(this, HistoryActivity.class)));
	}

	/** BACK goes to the current tab's activity, which decides what it closes. */
	@Override
	public void onBackPressed() {
		getCurrentActivity().onBackPressed();
	}

	/** The search key goes to the current tab's activity too, which toggles its search bar. */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_SEARCH) {
			return getCurrentActivity().onKeyDown(keyCode, event);
		}
		return super.onKeyDown(keyCode, event);
	}
}
