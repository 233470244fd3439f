package com.welbeno.manga.bookstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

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

/** Jobs 3, 4 and 5: Home's list of the current server, and searching it. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest extends AppScreens {

	static List<String> names(ListView list) {
		List<String> names = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			names.add(((Comic) list.getAdapter().getItem(i)).getName());
		}
		return names;
	}

	static ComicDatabase database() {
		return new ComicDatabase(RuntimeEnvironment.getApplication());
	}

	@Test
	public void vietnameseHomeListsTheBundledComicsAndStoresThem() throws Exception {
		HomeActivity home = home(start("vi"));
		List<String> bundled = Arrays.asList("Kiếm Sĩ Bóng Đêm", "Thám Tử Nhí", "Cô Gái Mùa Hạ");
		assertEquals(bundled, names(list(home, R.id.home_listView)));
		assertEquals(3, database().getAllComicsByServer(1).size());
	}

	@Test
	public void englishFirstRunFetchesMangaReaderAndLaterRunsReadTheDatabase() throws Exception {
		HomeActivity home = home(start("en"));
		List<String> fetched = Arrays.asList(ComicSites.MANGAREADER);
		assertEquals(fetched, names(list(home, R.id.home_listView)));
		assertEquals(2, database().getAllComicsByServer(7).size());

		freshProcess();
		offline();
		assertEquals(fetched, names(list(home(start("en")), R.id.home_listView)));
	}

	@Test
	public void eachServerFromTheMenuFillsTheListAndIsRemembered() throws Exception {
		onEachServer((main, server, comics) -> {
			assertEquals(server, Arrays.asList(comics), names(list(home(main), R.id.home_listView)));
			assertNotNull(server, ((ImageView) home(main).findViewById(R.id.server_ic)).getBackground());
		});
		assertEquals("serverVnsharing", preferences().getString("currentServer", null));
		assertEquals(2, database().getAllComicsByServer(3).size());

		freshProcess();
		assertEquals(Arrays.asList(ComicSites.VNSHARING), names(list(home(start("vi")), R.id.home_listView)));
	}

	@Test
	public void searchFiltersByNameAndCancelOrTheSearchButtonRestoresTheList() throws Exception {
		HomeActivity home = home(start("en"));
		ListView list = list(home, R.id.home_listView);
		List<String> all = Arrays.asList(ComicSites.MANGAREADER);

		HomeActivity.btnSearch.performClick();
		assertTrue(HomeActivity.searchView.isShown());
		((EditText) HomeActivity.searchView.findViewById(R.id.txt_search)).setText("sTAR");
		assertTrue(Host.idleUntil(() -> names(list).equals(Arrays.asList("Star Courier"))));
		HomeActivity.searchView.findViewById(R.id.btn_cancel).performClick();
		assertFalse(HomeActivity.searchView.isShown());
		assertEquals(all, names(list));

		HomeActivity.btnSearch.performClick();
		((EditText) HomeActivity.searchView.findViewById(R.id.txt_search)).setText("road");
		assertTrue(Host.idleUntil(() -> names(list).equals(Arrays.asList("Ember Road"))));
		HomeActivity.btnSearch.performClick();
		assertFalse(HomeActivity.searchView.isShown());
		assertEquals(all, names(list));
	}
}
