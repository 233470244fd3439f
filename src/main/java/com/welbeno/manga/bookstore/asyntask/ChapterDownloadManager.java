package com.welbeno.manga.bookstore.asyntask;

import com.welbeno.manga.bookstore.ImageLoader;
import com.welbeno.manga.bookstore.activity.IndexActivity;
import com.welbeno.manga.bookstore.database.ComicDatabase;
import com.welbeno.manga.bookstore.infastructure.GlobalVar;
import com.welbeno.manga.bookstore.model.Chapter;
import com.welbeno.manga.bookstore.model.Page;

import java.io.IOException;
import java.util.ArrayList;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * Thread that downloads the images of every chapter in GlobalVar.pendingChapters and starts itself
 * from the constructor. isrunning is static, so it is shared by all instances.
 */
public class ChapterDownloadManager extends Thread {
    IndexActivity indexActivity;
    ImageLoader imageLoader;
    Document doc;
    ComicDatabase comicDatabase;
    public static boolean isrunning = false;

    /**
     * A queued chapter starts at 0 in statusDownload. The loop in run re-reads size() on every
     * iteration.
     */
    public void addChapter(Chapter chapter){
        GlobalVar.pendingChapters.add(chapter);
        GlobalVar.statusDownload.put(chapter, 0);
    }

    public ChapterDownloadManager(IndexActivity indexActivity) {
        this.indexActivity  = indexActivity;
        comicDatabase = new ComicDatabase(indexActivity);
        // Set before start(), so getRunning() already returns true when the constructor returns.
        isrunning = true;

        this.start();
    }

    public static boolean getRunning(){
        return isrunning;
    }

    @Override
    public void run() {
        // One pass over the queue, after which the queue is emptied and isrunning is cleared, so
        // the body runs at most once and a later manager does not download these chapters again.
        while (isrunning) {
            for (int i = 0; i < GlobalVar.pendingChapters.size(); i++) {
                Chapter selectedChapter = GlobalVar.pendingChapters.get(i);
                downloading(indexActivity, selectedChapter);
            }
            GlobalVar.pendingChapters.clear();
            isrunning = false;
        }
    }

    public void downloading(IndexActivity indexActivity, Chapter selectedChapter){
        try {
            doc = Jsoup.connect(selectedChapter.getChapterLink()).timeout(6 * 1000).get();
        } catch (IOException e1) {
            e1.printStackTrace();
            // page could not be loaded; skip this chapter instead of reusing a stale document
            return;
        }

        ArrayList<Page> listPages = new ArrayList<>();
        // The images are the img tags inside #noidungchuong. A page without it, such as an error
        // page, is skipped like one that fails to load.
        if (doc.getElementById("noidungchuong") == null) {
            return;
        }
        Elements imgtags = doc.getElementById("noidungchuong").getElementsByTag("img");
        for (Element element : imgtags) {
            String imgLink = element.attr("src");
            listPages.add(new Page(selectedChapter.getChapterLink(),element.attr("src")));

            // A page row is stored only when no row has this image link. listPages still gets
            // every image.
            if (comicDatabase.getPagesByPageLink(imgLink).size() == 0) {
                comicDatabase.insertPages(new Page(selectedChapter.getChapterLink(), imgLink));
            }
        }

        imageDownload(listPages, selectedChapter);
    }

    public void imageDownload(ArrayList<Page> list, Chapter selectedChapter) {
        int size = list.size();
        imageLoader = new ImageLoader(indexActivity, String.valueOf(selectedChapter.getName().hashCode()));
        for (int i = 0; i < size; i++) {
            imageLoader.DownloadImage(list.get(i).getPageLink());
            // The share done including image i, so the last image records 100. With no images the
            // loop does not run and nothing is divided.
            int percentage  = ((i + 1) * 100) / size;
            GlobalVar.statusDownload.put(selectedChapter, percentage);
        }
    }
}
