/*
 * Drives the tabbed main screen: its three tabs, and the order in which BACK is handled on Home.
 * BACK first closes an open search bar, whether the key goes to the main activity or to Home, and
 * no dialog appears while it does. With the bar closed, BACK shows the exit dialog. In that dialog
 * the negative button starts a VIEW intent and is gone on later showings, the neutral button
 * leaves Home running, and the positive button finishes Home without starting anything.
 */
package com.welbeno.manga.bookstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;

import com.welbeno.manga.bookstore.activity.FavoritesActivity;
import com.welbeno.manga.bookstore.activity.HistoryActivity;
import com.welbeno.manga.bookstore.activity.HomeActivity;
import com.welbeno.manga.bookstore.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Jobs 2 and 13: the tabs, and what BACK closes on Home. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest extends AppScreens {

	@Test
	public void theThreeTabsStartTheirActivities() throws Exception {
		TruyentranhActivity main = start("en");
		assertEquals(3, main.getTabWidget().getTabCount());
		assertTrue(main.getCurrentActivity() instanceof HomeActivity);
		main.getTabHost().setCurrentTab(1);
		// Tab 1 is checked by the tag "Favorites" in the local activity manager, not as the
		// current activity, so a change to that tag breaks this line.
		assertTrue(main.getLocalActivityManager().getActivity("Favorites") instanceof FavoritesActivity);
		main.getTabHost().setCurrentTab(2);
		assertTrue(main.getCurrentActivity() instanceof HistoryActivity);
	}

	@Test
	public void backClosesTheSearchBarThenAsksToExit() throws Exception {
		TruyentranhActivity main = start("vi");
		HomeActivity home = home(main);
		HomeActivity.btnSearch.performClick();
		assertTrue(HomeActivity.searchView.isShown());

		// The search bar was opened just above, so this BACK only hides it, and the empty dialog
		// list below proves the exit dialog was not shown as well.
		press(main, KeyEvent.KEYCODE_BACK);
		assertFalse(HomeActivity.searchView.isShown());
		assertTrue(Host.dialogs().isEmpty());

		// As when Home's list holds the focus, and the key reaches Home first.
		HomeActivity.btnSearch.performClick();
		press(home, KeyEvent.KEYCODE_BACK);
		assertFalse(HomeActivity.searchView.isShown());
		assertTrue(Host.dialogs().isEmpty());

		press(main, KeyEvent.KEYCODE_BACK);
		AlertDialog exit = (AlertDialog) Host.dialogs().get(0);
		exit.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// The click's work is left to finish before the started intent is read.
		Host.idleUntilLoaded();
		Intent rate = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, rate.getAction());

		press(main, KeyEvent.KEYCODE_BACK);
		exit = (AlertDialog) Host.dialogs().get(0);
		// The rate button was used once just above, so on this second exit dialog it is GONE.
		assertEquals(View.GONE, exit.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
		exit.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		Host.idleUntilLoaded();
		// Neutral only dismisses the dialog, so Home keeps running and a later BACK can show the
		// dialog again.
		assertFalse(home.isFinishing());

		press(main, KeyEvent.KEYCODE_BACK);
		((AlertDialog) Host.dialogs().get(0)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.idleUntilLoaded();
		assertTrue(home.isFinishing());
		// The earlier getNextStartedActivity call already took the rate intent off the queue, so
		// null here means the positive button started nothing.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}
}
