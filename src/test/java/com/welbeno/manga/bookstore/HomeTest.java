/*
 * Checks Home's comic list for each language and server. Vietnamese starts with three bundled
 * comics stored under server 1, English fetches MangaReader into server 7, and the chosen server
 * is saved as currentServer so a new process reopens it. Pages replaced with serve show which
 * directory markup is skipped and that an empty result raises the language's Wi-Fi toast. Search
 * is opened both by its button and by the search key.
 */
package com.welbeno.manga.bookstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.welbeno.manga.bookstore.activity.HomeActivity;
import com.welbeno.manga.bookstore.database.ComicDatabase;
import com.welbeno.manga.bookstore.host.ComicSites;
import com.welbeno.manga.bookstore.host.Host;
import com.welbeno.manga.bookstore.model.Comic;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

/** Jobs 3, 4 and 5: Home's list of the current server, and searching it. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest extends AppScreens {

	/**
	 * Collects names in adapter order, so comparing them also checks the list's order.
	 */
	static List<String> names(ListView list) {
		List<String> names = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			names.add(((Comic) list.getAdapter().getItem(i)).getName());
		}
		return names;
	}

	/**
	 * Opened on the application context, as ComicListActivity opens its own.
	 */
	static ComicDatabase database() {
		return new ComicDatabase(RuntimeEnvironment.getApplication());
	}

	@Test
	public void vietnameseHomeListsTheBundledComicsAndShowsThemAgainWithTheNetwork() throws Exception {
		TruyentranhActivity main = start("vi");
		ListView list = list(home(main), R.id.home_listView);
		List<String> bundled = Arrays.asList("Kiếm Sĩ Bóng Đêm", "Thám Tử Nhí", "Cô Gái Mùa Hạ");
		assertEquals(bundled, names(list));
		assertEquals(3, database().getAllComicsByServer(1).size());

		ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = manager.getActiveNetworkInfo();
		// Offline, leaving and returning to the Home tab must hide the list; restoring the saved
		// NetworkInfo and switching tabs again shows it.
		offline();
		main.getTabHost().setCurrentTab(1);
		main.getTabHost().setCurrentTab(0);
		assertFalse(list.isShown());
		shadowOf(manager).setActiveNetworkInfo(network);
		main.getTabHost().setCurrentTab(1);
		main.getTabHost().setCurrentTab(0);
		assertTrue(list.isShown());
	}

	@Test
	public void englishFirstRunFetchesMangaReaderAndLaterRunsReadTheDatabase() throws Exception {
		HomeActivity home = home(start("en"));
		List<String> fetched = Arrays.asList(ComicSites.MANGAREADER);
		assertEquals(fetched, names(list(home, R.id.home_listView)));
		// The two MangaReader comics stored under server 7 let the offline second start, after
		// freshProcess, show the same list from the database.
		assertEquals(2, database().getAllComicsByServer(7).size());

		freshProcess();
		offline();
		assertEquals(fetched, names(list(home(start("en")), R.id.home_listView)));
	}

	@Test
	public void eachServerFromTheMenuFillsTheListAndIsRemembered() throws Exception {
		onEachServer((main, server, comics) -> {
			assertEquals(server, Arrays.asList(comics), names(list(home(main), R.id.home_listView)));
			// Each server must set a background on Home's server_ic view.
			assertNotNull(server, ((ImageView) home(main).findViewById(R.id.server_ic)).getBackground());
		});
		// VnSharing, the last server visited, is saved as serverVnsharing, and a new Vietnamese
		// start must show its list instead of the bundled one.
		assertEquals("serverVnsharing", preferences().getString("currentServer", null));
		assertEquals(2, database().getAllComicsByServer(3).size());

		freshProcess();
		assertEquals(Arrays.asList(ComicSites.VNSHARING), names(list(home(start("vi")), R.id.home_listView)));
	}

	@Test
	public void searchFiltersByNameInAnyCaseAndTheSearchButtonOrCancelRestoresTheCurrentList()
			throws Exception {
		// On a touch screen the search field gives up focus as it closes, and no view takes it.
		ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
		TruyentranhActivity main = start("vi");
		ListView list = list(home(main), R.id.home_listView);
		List<String> all = names(list);

		HomeActivity.btnSearch.performClick();
		assertTrue(HomeActivity.searchView.isShown());
		EditText field = (EditText) HomeActivity.searchView.findViewById(R.id.txt_search);
		field.requestFocus();
		field.setText("MÙA");
		// Filtering may finish later, so the test waits; "MÙA" matches "Mùa" in any case, leaving
		// one comic.
		assertTrue(Host.idleUntil(() -> names(list).equals(Arrays.asList("Cô Gái Mùa Hạ"))));
		HomeActivity.btnSearch.performClick();
		assertFalse(HomeActivity.searchView.isShown());
		assertEquals(all, names(list));

		switchServer("VnSharing");
		// This time search opens from the main screen's search key, on VnSharing's list.
		press(main, KeyEvent.KEYCODE_SEARCH);
		assertTrue(HomeActivity.searchView.isShown());
		((EditText) HomeActivity.searchView.findViewById(R.id.txt_search)).setText("rồng");
		assertTrue(Host.idleUntil(() -> names(list).equals(Arrays.asList("Rồng Lửa"))));
		// Cancel must restore the current server's list, VnSharing's.
		HomeActivity.searchView.findViewById(R.id.btn_cancel).performClick();
		assertFalse(HomeActivity.searchView.isShown());
		assertEquals(Arrays.asList(ComicSites.VNSHARING), names(list));
	}

	@Test
	public void englishDirectoriesLeaveOutPagesAndRowsWithoutTheirMarkupAndSayWhenNothingLoads()
			throws Exception {
		// Page 30 has no results and page 60 has an item without a heading; neither may add a
		// comic.
		serve("http://www.mangareader.net/popular/30", "<p>Error</p>");
		serve("http://www.mangareader.net/popular/60",
				"<div id=\"mangaresults\"><div class=\"mangaresultitem\">No heading</div></div>");
		serve("http://mangafox.me/directory/2.htm", "<p>Error</p>");
		serve("http://mangafox.me/directory/3.htm",
				"<ul class=\"list\"><li>No text</li><li><div class=\"manga_text\">No link</div></li></ul>");
		// null removes Manga Eden's directory, so its list is empty and the English toast appears.
		serve("http://www.mangaeden.com/en-directory/", null);
		TruyentranhActivity main = start("en");
		ListView list = list(home(main), R.id.home_listView);
		assertEquals(Arrays.asList(ComicSites.MANGAREADER), names(list));
		switchServer("MangaFox");
		assertEquals(Arrays.asList(ComicSites.MANGAFOX), names(list));

		switchServer("Manga Eden");
		assertEquals(0, list.getAdapter().getCount());
		assertEquals("Turn on Wi-Fi or 3G to load comics", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void vietnameseDirectoriesLeaveOutPagesAndRowsWithoutTheirMarkup() throws Exception {
		TruyentranhActivity main = start("vi");
		ListView list = list(home(main), R.id.home_listView);
		serve("http://thienduongmanga.com/xep-hang", "<p>Bảo trì</p>");
		switchServer("Thiên Đường Manga");
		assertEquals(0, list.getAdapter().getCount());
		assertEquals("Mở Wifi hay 3G để tải truyện", ShadowToast.getTextOfLatestToast());

		// Page 2 has no table, and page 3 has a header row, an empty cell and a linkless cell
		// around one linked row; only Sao Băng is added, after the usual VnSharing comics.
		serve("http://truyen.vnsharing.net/DanhSach/XemNhieu?page=2", "<p>Hết</p>");
		serve("http://truyen.vnsharing.net/DanhSach/XemNhieu?page=3", "<table><tr><th>Tên</th></tr><tr><td></td></tr>"
				+ "<tr><td><a href=\"/Truyen/sao-bang\">Sao Băng</a></td></tr><tr><td>Quảng cáo</td></tr></table>");
		switchServer("VnSharing");
		List<String> vnsharing = new ArrayList<>(Arrays.asList(ComicSites.VNSHARING));
		vnsharing.add("Sao Băng");
		assertEquals(vnsharing, names(list));
		// The relative link becomes an absolute truyen.vnsharing.net address with ?confirm=yes
		// appended.
		assertEquals("http://truyen.vnsharing.net/Truyen/sao-bang?confirm=yes", ((Comic) list.getAdapter().getItem(2)).getLink());

		// A valid table served afterwards must appear on switching back, so the earlier empty
		// result was not kept.
		serve("http://thienduongmanga.com/xep-hang",
				"<div class=\"divTable\"><div class=\"divRow\"><div class=\"divCell\"><a href=\"/truyen/gio\">Gió</a></div></div></div>");
		switchServer("Thiên Đường Manga");
		assertEquals(Arrays.asList("Gió"), names(list));
	}
}
