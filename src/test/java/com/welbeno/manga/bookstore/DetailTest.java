/*
 * Checks the detail view that tapping a Home comic opens, using the AppScreens steps. Test comics
 * are inserted under server 1, one with a page lacking its details, then a fresh start reloads
 * Home so they follow the three bundled comics at rows 3 and 4. Offline, a tap must only raise the
 * Wi-Fi toast, and a liked comic must appear under Favorites and open its chapters.
 */
package com.welbeno.manga.bookstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.ListView;

import com.welbeno.manga.bookstore.activity.HomeActivity;
import com.welbeno.manga.bookstore.activity.IndexActivity;
import com.welbeno.manga.bookstore.database.ComicDatabase;
import com.welbeno.manga.bookstore.host.Host;
import com.welbeno.manga.bookstore.model.Comic;
import com.welbeno.manga.bookstore.view.DetailView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Jobs 6 and 7: a comic's detail view, liking it, and tapping a comic offline. */
@RunWith(RobolectricTestRunner.class)
public class DetailTest extends AppScreens {

	@Test
	public void tappingAComicShowsItsDetailOnEveryServer() throws Exception {
		onEachServer((main, server, comics) -> {
			HomeActivity home = home(main);
			DetailView detail = detail(home, 0);
			assertEquals(server, comics[0], text(detail.findViewById(R.id.detail_txt_title)));
			assertEquals(server, "Author of " + comics[0], text(detail.findViewById(R.id.detail_txt_author)));
			assertTrue(server, text(detail.findViewById(R.id.detail_txt_description)).contains("The story of " + comics[0]));
			// The cover loads on another thread, so the check waits until the image view has a
			// drawable.
			assertTrue(server, Host.idleUntil(() -> ((ImageView) detail.findViewById(R.id.detail_image)).getDrawable() != null));

			// Pressing BACK must close the detail view opened above.
			press(main, KeyEvent.KEYCODE_BACK);
			assertFalse(detail.isShown());
		});
	}

	@Test
	public void aComicWhosePageFailsOrLacksItsDetailsOffersTheServerPicker() throws Exception {
		start("vi");
		ComicDatabase database = new ComicDatabase(RuntimeEnvironment.getApplication());
		// Gone has no page served, while Blank's page lacks the detail markup; both must end in
		// the server picker.
		database.insertComics(new Comic("Gone", "http://blogtruyen.com/truyen/gone", 0, 0, 1));
		database.insertComics(new Comic("Blank", "http://blogtruyen.com/truyen/blank", 0, 0, 1));
		serve("http://blogtruyen.com/truyen/blank", "<p>Bảo trì</p>");
		// Clears HomeActivity's static list so the next start reads the two new rows from the
		// database.
		freshProcess();
		HomeActivity home = home(start("vi"));
		assertNull(detail(home, 3));
		AlertDialog picker = (AlertDialog) Host.dialogs().get(0);
		// Three entries, the first naming the current server, BlogTruyen.
		assertEquals(3, picker.getListView().getCount());
		assertEquals("Server : BlogTruyen", picker.getListView().getAdapter().getItem(0));

		picker.dismiss();
		// After the first picker is dismissed, the second failure must leave exactly one picker,
		// again with three entries.
		assertNull(detail(home, 4));
		assertEquals(1, Host.dialogs().size());
		assertEquals(3, ((AlertDialog) Host.dialogs().get(0)).getListView().getCount());
	}

	@Test
	public void offlineATapAsksForWifiAndFetchesNothing() throws Exception {
		HomeActivity home = home(start("vi"));
		offline();
		assertNull(detail(home, 0));
		assertEquals("Mở Wifi hay 3G để tải truyện", ShadowToast.getTextOfLatestToast());
		// Offline nothing is fetched, so no picker opens.
		assertTrue(Host.dialogs().isEmpty());
	}

	@Test
	public void aLikedComicIsListedInFavoritesAndOpensItsChapters() throws Exception {
		TruyentranhActivity main = start("vi");
		detail(home(main), 1).findViewById(R.id.detail_button_like).performClick();
		// The like button is disabled once pressed, so the comic cannot be liked twice from this
		// view.
		assertFalse(HomeActivity.detailView.findViewById(R.id.detail_button_like).isEnabled());

		// Switching to Favorites, tab 1, resumes it, which rereads the liked comics from the
		// database.
		main.getTabHost().setCurrentTab(1);
		ListView favorites = list(main.getCurrentActivity(), R.id.comic_list);
		assertEquals(1, favorites.getAdapter().getCount());
		assertEquals("Thám Tử Nhí", ((Comic) favorites.getAdapter().getItem(0)).getName());

		row(favorites, 0, R.id.row).performClick();
		Host.idleUntilLoaded();
		IndexActivity index = Host.follow(IndexActivity.class);
		assertEquals(2, list(index, R.id.indexListView).getAdapter().getCount());
	}
}
