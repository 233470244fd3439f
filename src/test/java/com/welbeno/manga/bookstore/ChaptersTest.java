/*
 * Drives the chapter screen through the AppScreens steps, then checks the lists and the cache
 * folders. A downloaded chapter is expected in a cache folder named by its name's hashCode, and
 * offline() proves reading then comes from there. The queue tests fill GlobalVar.pendingChapters
 * and statusDownload directly and join ChapterDownloadManager, so its work is done before the
 * assertions.
 */
package com.welbeno.manga.bookstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.welbeno.manga.bookstore.activity.IndexActivity;
import com.welbeno.manga.bookstore.activity.PictureBookActivity;
import com.welbeno.manga.bookstore.asyntask.ChapterDownloadManager;
import com.welbeno.manga.bookstore.host.Host;
import com.welbeno.manga.bookstore.infastructure.GlobalVar;
import com.welbeno.manga.bookstore.model.Chapter;
import com.welbeno.manga.bookstore.model.Comic;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Jobs 8, 10 and 14: the chapter screen, downloading a chapter, and the download queue. */
@RunWith(RobolectricTestRunner.class)
public class ChaptersTest extends AppScreens {

	/**
	 * Builds the folder under the app cache directory that a chapter is expected in, named by
	 * String.valueOf(name.hashCode()).
	 */
	static File cache(IndexActivity index, String folder) {
		return new File(index.getCacheDir(), folder);
	}

	@Test
	public void readingListsTheChaptersOnEveryServerAndTheHistoryTab() throws Exception {
		// Each server's first comic must offer two chapters, dated 01/06/2014 and 02/06/2014 in
		// that order.
		onEachServer((main, server, comics) -> {
			ListView chapters = list(chapters(home(main)), R.id.indexListView);
			assertEquals(server, 2, chapters.getAdapter().getCount());
			assertTrue(server, text(row(chapters, 0, R.id.index_row)).startsWith(comics[0]));
			assertEquals(server, "01/06/2014", text(row(chapters, 0, R.id.date)));
			assertEquals(server, "02/06/2014", text(row(chapters, 1, R.id.date)));
		});

		// Reading once on each server leaves SERVERS.length history entries, which the History
		// tab, index 2, must list.
		TruyentranhActivity main = start("vi");
		main.getTabHost().setCurrentTab(2);
		ListView history = list(main.getCurrentActivity(), R.id.comic_list);
		assertEquals(SERVERS.length, history.getAdapter().getCount());
		int last = SERVERS.length - 1;
		assertEquals("Rồng Lửa", ((Comic) history.getAdapter().getItem(last)).getName());
		row(history, last, R.id.row).performClick();
		Host.idleUntilLoaded();
		IndexActivity index = Host.follow(IndexActivity.class);
		assertEquals(2, list(index, R.id.indexListView).getAdapter().getCount());

		// The name is taken before reading chapter 1; offline, the same history row must then list
		// only that chapter.
		String read = GlobalVar.chapterList.get(1).getName();
		open(index, 1, R.id.index_row);
		offline();
		row(history, last, R.id.row).performClick();
		Host.idleUntilLoaded();
		ListView stored = list(Host.follow(IndexActivity.class), R.id.indexListView);
		assertEquals(1, stored.getAdapter().getCount());
		assertEquals(read, text(row(stored, 0, R.id.index_row)));
	}

	@Test
	public void downloadingAChapterKeepsItsPagesForOfflineReading() throws Exception {
		IndexActivity index = chapters(home(start("vi")));
		String chapter = GlobalVar.chapterList.get(0).getName();
		PictureBookActivity reader = open(index, 0, R.id.download);
		// Two files in the chapter's folder, matching the two pages pageList holds when read
		// offline below.
		assertEquals(2, cache(index, String.valueOf(chapter.hashCode())).list().length);
		assertEquals(chapter, text(reader.findViewById(R.id.page_chaptername)));

		ListView chapters = list(index, R.id.indexListView);
		// Only the downloaded chapter's row hides its download button.
		assertEquals(View.GONE, row(chapters, 0, R.id.download).getVisibility());
		assertEquals(View.VISIBLE, row(chapters, 1, R.id.download).getVisibility());

		offline();
		// Clearing pageList makes the offline open refill it, so a size of 2 shows the pages came
		// from the stored chapter.
		GlobalVar.pageList.clear();
		reader = open(index, 0, R.id.index_row);
		assertEquals(2, GlobalVar.pageList.size());
		assertNotNull(((ImageView) reader.findViewById(R.id.content)).getDrawable());
	}

	@Test
	public void theDownloadQueueCompletesEachChapterInTheReadersFolder() throws Exception {
		IndexActivity index = chapters(home(start("vi")));
		for (Chapter chapter : GlobalVar.chapterList) {
			GlobalVar.pendingChapters.add(chapter);
			// Status 0 shows a queued row as waiting, "đang chờ", before the manager runs.
			GlobalVar.statusDownload.put(chapter, 0);
		}
		ListView chapters = list(index, R.id.indexListView);
		assertEquals("đang chờ", text(row(chapters, 1, R.id.percent)));

		// join returns only when the queue is done, so both rows must read "hoàn tất" with no
		// further waiting.
		new ChapterDownloadManager(index).join();
		assertEquals("hoàn tất", text(row(chapters, 0, R.id.percent)));
		assertEquals("hoàn tất", text(row(chapters, 1, R.id.percent)));
		String chapter = GlobalVar.chapterList.get(1).getName();
		assertEquals(2, cache(index, String.valueOf(chapter.hashCode())).list().length);

		offline();
		PictureBookActivity reader = open(index, 1, R.id.index_row);
		assertEquals(chapter, text(reader.findViewById(R.id.page_chaptername)));
		assertNotNull(((ImageView) reader.findViewById(R.id.content)).getDrawable());
	}

	@Test
	public void theDownloadQueueSkipsAChapterWithoutPagesAndDownloadsEachChapterOnce() throws Exception {
		IndexActivity index = chapters(home(start("vi")));
		Chapter broken = GlobalVar.chapterList.get(0), chapter = GlobalVar.chapterList.get(1);
		// A page without chapter markup makes the first queued chapter fail, and the queue must
		// still complete the second.
		serve(broken.getChapterLink(), "<p>Lỗi</p>");
		GlobalVar.pendingChapters.add(broken);
		GlobalVar.pendingChapters.add(chapter);
		new ChapterDownloadManager(index).join();
		File folder = cache(index, String.valueOf(chapter.getName().hashCode()));
		assertEquals(2, folder.list().length);

		// After restoring pages, clearing the cache and requeuing only the broken chapter, it must
		// now download, and the earlier chapter's folder must stay gone, showing it was not
		// fetched again.
		restorePages();
		new FileCache(index).clear();
		GlobalVar.pendingChapters.add(broken);
		new ChapterDownloadManager(index).join();
		assertEquals(2, cache(index, String.valueOf(broken.getName().hashCode())).list().length);
		assertFalse(folder.exists());
	}
}
