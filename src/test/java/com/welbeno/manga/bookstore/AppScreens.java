package com.welbeno.manga.bookstore;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.welbeno.manga.bookstore.activity.HomeActivity;
import com.welbeno.manga.bookstore.activity.IndexActivity;
import com.welbeno.manga.bookstore.activity.PictureBookActivity;
import com.welbeno.manga.bookstore.host.ComicSites;
import com.welbeno.manga.bookstore.host.Host;
import com.welbeno.manga.bookstore.infastructure.GlobalVar;
import com.welbeno.manga.bookstore.view.DetailView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** What the screen tests share: a clean process, and the steps a user takes. */
public abstract class AppScreens {

	/** Each server: its language, its name in the server menu, and its comics in list order. */
	static final Object[][] SERVERS = {{"en", "MangaReader", ComicSites.MANGAREADER},
			{"en", "MangaFox", ComicSites.MANGAFOX}, {"en", "GoodManga", ComicSites.GOODMANGA},
			{"en", "Manga Eden", ComicSites.EDEN}, {"en", "Perv Eden", ComicSites.PERVEDEN},
			{"vi", "BlogTruyen", new String[] {"Kiếm Sĩ Bóng Đêm", "Thám Tử Nhí", "Cô Gái Mùa Hạ"}},
			{"vi", "Thiên Đường Manga", ComicSites.THIENDUONG}, {"vi", "VnSharing", ComicSites.VNSHARING}};

	interface ServerStep {
		void run(TruyentranhActivity main, String server, String[] comics) throws Exception;
	}

	/**
	 * Installs the app afresh in each language, starting on its first server, and moves on
	 * through Home's server menu.
	 */
	void onEachServer(ServerStep step) throws Exception {
		TruyentranhActivity main = null;
		for (int i = 0; i < SERVERS.length; i++) {
			if (i == 0 || !SERVERS[i][0].equals(SERVERS[i - 1][0])) {
				freshProcess();
				preferences().edit().clear().commit();
				main = start((String) SERVERS[i][0]);
			} else {
				switchServer((String) SERVERS[i][1]);
			}
			step.run(main, (String) SERVERS[i][1], (String[]) SERVERS[i][2]);
		}
	}

	/** The stand-in's pages that this test changed, with what they held before. */
	final Map<String, String> changedPages = new HashMap<>();

	/** Serves html at url on the comic sites' stand-in for this test only; null serves nothing. */
	void serve(String url, String html) throws Exception {
		ComicSites.start();
		if (!changedPages.containsKey(url)) {
			changedPages.put(url, ComicSites.pages.get(url));
		}
		setPage(url, html);
	}

	@After
	public void restorePages() {
		changedPages.forEach(AppScreens::setPage);
	}

	private static void setPage(String url, String html) {
		if (html == null) {
			ComicSites.pages.remove(url);
		} else {
			ComicSites.pages.put(url, html);
		}
	}

	@Before
	public void freshProcess() {
		HomeActivity.rawList = new ArrayList<>();
		HomeActivity.searchView = null;
		HomeActivity.detailView = null;
		GlobalVar.chapterList = new ArrayList<>();
		GlobalVar.pageList = new ArrayList<>();
		GlobalVar.pendingChapters.clear();
		GlobalVar.statusDownload.clear();
	}

	static SharedPreferences preferences() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	/** A later launch in this language: the main screen once Home's list has loaded. */
	static TruyentranhActivity start(String language) throws Exception {
		preferences().edit().putBoolean("default_language", true).putString("language", language).commit();
		Host.launch();
		TruyentranhActivity main = Host.follow(TruyentranhActivity.class);
		Host.idleUntilLoaded();
		return main;
	}

	static HomeActivity home(TruyentranhActivity main) {
		return (HomeActivity) main.getLocalActivityManager().getActivity("Home");
	}

	static ListView list(Activity activity, int id) {
		return (ListView) activity.findViewById(id);
	}

	/** The row's text view, made as the list makes it. */
	static TextView row(ListView list, int position, int textId) {
		View row = list.getAdapter().getView(position, null, list);
		return (TextView) row.findViewById(textId);
	}

	static String text(View view) {
		return ((TextView) view).getText().toString();
	}

	static void press(Activity activity, int keyCode) {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
		Host.idleUntilLoaded();
	}

	/** Picks a server from Home's server menu and waits for its list. */
	static void switchServer(String server) {
		HomeActivity.btnServer.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
		ListView items = menu.getListView();
		for (int i = 0; i < items.getCount(); i++) {
			if (items.getAdapter().getItem(i).toString().equals(server)) {
				shadowOf(menu).clickOnItem(i);
				Host.idleUntilLoaded();
				return;
			}
		}
		throw new AssertionError(server + " is not in the server menu");
	}

	/** Taps a comic on Home and waits for its detail view. */
	static DetailView detail(HomeActivity home, int position) {
		row(list(home, R.id.home_listView), position, R.id.row).performClick();
		Host.idleUntilLoaded();
		return HomeActivity.detailView;
	}

	/** Reads the first comic on Home: its chapter screen. */
	static IndexActivity chapters(HomeActivity home) {
		detail(home, 0).findViewById(R.id.detail_button_read).performClick();
		Host.idleUntilLoaded();
		return Host.follow(IndexActivity.class);
	}

	/** Taps a chapter, or its download button, and waits for the reader's first image. */
	static PictureBookActivity open(IndexActivity index, int position, int buttonId) {
		ListView list = list(index, R.id.indexListView);
		list.getAdapter().getView(position, null, list).findViewById(buttonId).performClick();
		Host.idleUntilLoaded();
		PictureBookActivity reader = Host.follow(PictureBookActivity.class);
		Host.idleUntil(() -> ((ImageView) reader.findViewById(R.id.content)).getDrawable() != null);
		return reader;
	}

	static void offline() {
		ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(manager).setActiveNetworkInfo(null);
	}
}
