package com.welbeno.manga.bookstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.welbeno.manga.bookstore.activity.IndexActivity;
import com.welbeno.manga.bookstore.activity.PictureBookActivity;
import com.welbeno.manga.bookstore.database.ComicDatabase;
import com.welbeno.manga.bookstore.host.ComicSites;
import com.welbeno.manga.bookstore.host.Host;
import com.welbeno.manga.bookstore.infastructure.GlobalVar;
import com.welbeno.manga.bookstore.model.Comic;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** Jobs 9, 11 and 12: opening a chapter, turning its pages, and deleting the cache. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReaderTest extends AppScreens {

	/** Waits until the reader shows the image of this page of the chapter. */
	static boolean shows(PictureBookActivity reader, int page) {
		ImageView content = (ImageView) reader.findViewById(R.id.content);
		// The expected colour comes from the URL the same way the server paints the PNG, so a
		// stale image or the wrong page fails the match.
		int colour = ComicSites.colourOf(GlobalVar.pageList.get(page).getPageLink());
		// The mask drops the alpha byte, because colourOf yields only 0xRRGGBB. The caller asserts
		// whatever boolean Host.idleUntil returns.
		return Host.idleUntil(() -> content.getDrawable() instanceof BitmapDrawable
				&& (((BitmapDrawable) content.getDrawable()).getBitmap().getPixel(0, 0) & 0xFFFFFF) == colour);
	}

	/**
	 * The three page displays and the picture must all agree on the same zero-based page. For
	 * example, page 1 expects "1/2" in both text views, seek-bar progress 1, and the colour of
	 * pageList.get(1)'s link.
	 */
	static void assertPage(PictureBookActivity reader, int page) {
		assertEquals(page + "/2", text(reader.findViewById(R.id.page_indicator)));
		assertEquals(page + "/2", text(reader.findViewById(R.id.seekbar_indicator)));
		assertEquals(page, ((SeekBar) reader.findViewById(R.id.page_seekbar)).getProgress());
		assertTrue(shows(reader, page));
	}

	/** Leaving the chapter: a toast, and the chapter screen again. */
	static void assertLeft(PictureBookActivity reader, String toast) {
		// Only the start of the toast is compared, so any text after the fixed message does not
		// matter.
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith(toast));
		assertTrue(reader.isFinishing());
		// The IndexActivity that Host.follow returns is dropped, and callers reopen chapters
		// through the index they already hold.
		Host.follow(IndexActivity.class);
	}

	@Test
	public void tappingAChapterOpensTheReaderOnItsFirstPageOnEveryServer() throws Exception {
		// Each call gets a server name, which is passed as the assertion message so that a failure
		// names the site.
		onEachServer((main, server, comics) -> {
			PictureBookActivity reader = open(chapters(home(main)), 0, R.id.index_row);
			assertEquals(server, 2, GlobalVar.pageList.size());
			// In ComicSites' image scheme (host/img/slug/chapter/page.png), the ending /1/1.png
			// means chapter 1, page 1.
			assertTrue(server, GlobalVar.pageList.get(0).getPageLink().endsWith("/1/1.png"));
			assertTrue(server, shows(reader, 0));
		});
	}

	@Test
	public void buttonsKeysAndSeekBarTurnThePagesAndThePageIsRemembered() throws Exception {
		IndexActivity index = chapters(home(start("vi")));
		PictureBookActivity reader = open(index, 0, R.id.index_row);
		reader.findViewById(R.id.btnNext).performClick();
		assertPage(reader, 1);
		reader.findViewById(R.id.btnNext).performClick();
		// Next on the last page (page 1 of two) leaves the chapter instead of turning.
		assertLeft(reader, "Hết chương");

		reader = open(index, 0, R.id.index_row);
		// Reopening the same chapter starts on page 1, the page that was left, so the reader
		// remembers the last page read.
		assertTrue(shows(reader, 1));
		press(reader, KeyEvent.KEYCODE_VOLUME_UP);
		assertPage(reader, 0);
		reader.findViewById(R.id.btnPrevious).performClick();
		// Previous on page 0 leaves the chapter, with a different toast than at the end.
		assertLeft(reader, "Đây là trang đầu");

		reader = open(index, 0, R.id.index_row);
		// The chapter was left from page 0 this time, so it reopens there, and one VOLUME_DOWN
		// reaches page 1.
		press(reader, KeyEvent.KEYCODE_VOLUME_DOWN);
		assertPage(reader, 1);
		press(reader, KeyEvent.KEYCODE_VOLUME_DOWN);
		assertLeft(reader, "Hết chương");

		reader = open(index, 0, R.id.index_row);
		SeekBar seekBar = (SeekBar) reader.findViewById(R.id.page_seekbar);
		// setProgress alone does not turn the page here. The reader acts on onStopTrackingTouch,
		// which Robolectric does not fire, so the listener is called by hand.
		seekBar.setProgress(0);
		shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
		assertPage(reader, 0);

		View seekLayout = reader.findViewById(R.id.seek_layout);
		// Each tap on the image toggles the seek layout, first to GONE and then back to VISIBLE.
		reader.findViewById(R.id.content).performClick();
		assertEquals(View.GONE, seekLayout.getVisibility());
		reader.findViewById(R.id.content).performClick();
		assertEquals(View.VISIBLE, seekLayout.getVisibility());
	}

	@Test
	public void deleteCacheEmptiesTheCacheThePreferencesAndTheChapters() throws Exception {
		IndexActivity index = chapters(home(start("vi")));
		String comicLink = GlobalVar.chapterList.get(0).getComicLink();
		PictureBookActivity reader = open(index, 0, R.id.index_row);
		// Opening a chapter must have written to the cache directory; otherwise the empty check
		// below would prove nothing.
		assertTrue(reader.getCacheDir().list().length > 0);

		shadowOf(reader).clickMenuItem(R.id.cache);
		Host.idleUntilLoaded();
		assertEquals("Đã xoá bộ nhớ đệm", ShadowToast.getTextOfLatestToast());
		assertEquals(0, reader.getCacheDir().list().length);
		// Every preference is removed, the stored language included, not just the reader's keys.
		assertTrue(preferences().getAll().isEmpty());
		// The chapters stored for this comic in ComicDatabase are gone as well. The link was read
		// before opening because it identifies them.
		assertTrue(new ComicDatabase(reader).getAllChaptersByComicLink(comicLink).isEmpty());
		reader.findViewById(R.id.btnNext).performClick();
		// The reader stays usable after the wipe: Next still turns to page 1 and its image loads
		// again.
		assertTrue(shows(reader, 1));
	}

	@Test
	public void eachChapterKeepsItsOwnPageAndTheReaderFindsItAgainAfterARestart() throws Exception {
		TruyentranhActivity main = start("vi");
		PictureBookActivity reader = open(chapters(home(main)), 0, R.id.index_row);
		String chapter = text(reader.findViewById(R.id.page_chaptername));
		reader.findViewById(R.id.btnNext).performClick();
		assertPage(reader, 1);

		// Emptying the static page list stands in for a process restart. The new reader, built
		// with no intent, must find the chapter and its page 1 from what was stored.
		GlobalVar.pageList = new ArrayList<>();
		reader = Robolectric.buildActivity(PictureBookActivity.class).setup().get();
		assertTrue(shows(reader, 1));
		reader.findViewById(R.id.btnPrevious).performClick();
		assertPage(reader, 0);
		reader.findViewById(R.id.btnNext).performClick();
		assertPage(reader, 1);

		// The second comic's chapters are named as the first comic's are.
		String link = ((Comic) list(home(main), R.id.home_listView).getAdapter().getItem(1)).getLink();
		// The second comic's chapter names are rewritten to match the first comic's, so its first
		// chapter has the same name as the one read above.
		serve(link, ComicSites.pages.get(link).replace("Thám Tử Nhí chap", "Kiếm Sĩ Bóng Đêm chap"));
		detail(home(main), 1).findViewById(R.id.detail_button_read).performClick();
		Host.idleUntilLoaded();
		reader = open(Host.follow(IndexActivity.class), 0, R.id.index_row);
		assertEquals(chapter, text(reader.findViewById(R.id.page_chaptername)));
		// The same chapter name opens on page 0, not page 1, so the remembered page is not keyed
		// by the chapter name alone.
		assertTrue(shows(reader, 0));
	}

	@Test
	public void pagesComeInNumberOrderAndAPageThatFailsIsLeftOutWhenOpeningOrDownloading() throws Exception {
		TruyentranhActivity main = start("vi");
		switchServer("Thiên Đường Manga");
		// Eleven pages replace chapter 1 of the first comic on this server. With more than nine
		// pages, string order would put "10" and "11" before "2", so index 1 must hold 2.png and
		// index 10 must hold 11.png.
		String host = "http://thienduongmanga.com", slides = "";
		for (int p = 1; p <= 11; p++) {
			String image = "/img/hoa-anh-dao/1/" + p + ".png";
			ComicSites.images.add(host + image);
			slides += (p > 1 ? "," : "") + "\"" + image + "\"";
		}
		serve(host + "/doc/hoa-anh-dao/1", "<script>var slides2=[" + slides + "];chieudai = slides2.length-1;</script>");
		IndexActivity index = chapters(home(main));
		// Both ways of opening a chapter, the row and the download button, must build the same
		// ordered page list.
		for (int button : new int[] {R.id.index_row, R.id.download}) {
			open(index, 0, button);
			assertEquals(11, GlobalVar.pageList.size());
			assertTrue(GlobalVar.pageList.get(1).getPageLink().endsWith("/1/2.png"));
			assertTrue(GlobalVar.pageList.get(10).getPageLink().endsWith("/1/11.png"));
		}

		// The servers that fetch each page of a chapter on its own, with page 2 of chapter 1 gone.
		String[][] servers = {{"MangaReader", "http://www.mangareader.net/star-courier/1/2"},
				{"MangaFox", "http://mangafox.me/manga/night-parade/c001/2.html"},
				{"GoodManga", "http://www.goodmanga.net/silver-fang/chapter/1/2"}};
		// The process state and preferences are reset, so the English start below begins from the
		// server used with cleared preferences. The loop does not call switchServer for
		// MangaReader, so it relies on MangaReader being that server.
		freshProcess();
		preferences().edit().clear().commit();
		main = start("en");
		for (String[] server : servers) {
			if (!server[0].equals("MangaReader")) {
				switchServer(server[0]);
			}
			// Page 2 of chapter 1 is removed, so of the two pages only page 1 may stay in the
			// list, for either button.
			serve(server[1], null);
			index = chapters(home(main));
			for (int button : new int[] {R.id.index_row, R.id.download}) {
				open(index, 0, button);
				assertEquals(server[0], 1, GlobalVar.pageList.size());
				assertTrue(server[0], GlobalVar.pageList.get(0).getPageLink().endsWith("/1/1.png"));
			}
		}
	}
}
