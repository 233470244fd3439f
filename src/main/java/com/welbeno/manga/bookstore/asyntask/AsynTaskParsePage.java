/*
 * Runs as an AsyncTask. onPreExecute shows a horizontal dialog with a 0–100 range. doInBackground
 * checks network availability through GlobalVar and, when online, fetches the chapter page and
 * applies one scraping rule per comic server number. onPostExecute hands the resulting list to
 * PictureBookActivity through the static GlobalVar.pageList and the chapter name and link written
 * to default shared preferences under _chaptername and _chapterlink. Each page found is inserted
 * into ComicDatabase as it is parsed, and a whole percent is published after each one.
 */
package com.welbeno.manga.bookstore.asyntask;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;

import com.welbeno.manga.bookstore.activity.IndexActivity;
import com.welbeno.manga.bookstore.activity.PictureBookActivity;
import com.welbeno.manga.bookstore.database.ComicDatabase;
import com.welbeno.manga.bookstore.infastructure.GlobalVar;
import com.welbeno.manga.bookstore.model.Chapter;
import com.welbeno.manga.bookstore.model.Comic;
import com.welbeno.manga.bookstore.model.Page;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * Builds a chapter's page list like AsynTaskDownloadPage, but only records page URLs in the
 * database and downloads no images. It then marks the chapter as being read. Without network it
 * fetches nothing and returns the stored pages.
 */
public class AsynTaskParsePage extends AsyncTask<String, Integer, ArrayList<Page>> {
    ProgressDialog progressDialog;
    /**
     * Holds the chapter page from the first fetch. The server 6 branch shadows it with a local, so
     * its per-page documents never land here.
     */
    Document doc;
    Activity activity;
    String progressMessage;
    String progressTitle;
    Chapter selectedChapter;
    Comic comic;
    ComicDatabase comicDatabase;
    SharedPreferences preferences;
    SharedPreferences.Editor editor;
    PictureBookActivity bookActivity;

    /**
     * Every helper is created from the activity passed in. Unlike AsynTaskDownloadPage there is no
     * ImageLoader, and selectedChapter is first dereferenced only in the later callbacks.
     */
    public AsynTaskParsePage(IndexActivity index, String progressTitle, String progressMessage, Chapter selectedChapter, Comic comic) {
        this.activity = index;
        this.progressMessage = progressMessage;
        this.progressTitle = progressTitle;
        this.selectedChapter = selectedChapter;
        this.comic = comic;
        comicDatabase = new ComicDatabase(index);
        preferences = PreferenceManager.getDefaultSharedPreferences(index);
        editor = preferences.edit();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Created on the UI thread before doInBackground starts; onProgressUpdate and
        // onPostExecute use this same instance.
        progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage(progressMessage);
        progressDialog.setTitle(progressTitle);
        progressDialog.setIndeterminate(false);
        progressDialog.setMax(100);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.show();
    }

    @Override
    protected void onPostExecute(ArrayList<Page> result) {
        progressDialog.dismiss();
        // Set before startActivity. The intent carries no extras, so the static list and the two
        // preference keys are the whole hand-off the code shows.
        GlobalVar.pageList = result;
        Intent intent = new Intent(activity, PictureBookActivity.class);
        editor.putString("_chaptername", selectedChapter.getName());
        editor.putString("_chapterlink", selectedChapter.getChapterLink());
        // commit stores both keys synchronously, before the activity is started.
        editor.commit();
        activity.startActivity(intent);
        // Called for every result, including the offline list and the fetch-failure list.
        comicDatabase.updateReading(selectedChapter);
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        // Only the bar moves; unlike AsynTaskDownloadPage, the message set in onPreExecute is
        // kept. Values run from 0 to (n-1)*100/n, for example 0, 33 and 66 for three pages.
        progressDialog.setProgress(values[0]);
        super.onProgressUpdate(values);
    }

    @Override
    protected ArrayList<Page> doInBackground(String... params) {
        ArrayList<Page> pages = new ArrayList<Page>();
        // When offline, no fetch is tried and the stored pages for the chapter link come from the
        // else branch at the end.
        if (GlobalVar.isNetworkAvailable(activity)) {
            Log.e("PageTask", "chapter link  " + selectedChapter.getChapterLink());
            try {
                // Even with network, a failed first fetch falls back to the database list, and no
                // progress is published on that path.
                doc = Jsoup.connect(selectedChapter.getChapterLink()).timeout(6000).get();
            } catch (IOException e) {
                e.printStackTrace();
                pages = comicDatabase.getPagesByChapter(selectedChapter.getChapterLink());
                return pages;
            }
            // Server numbers 1 to 8 each map to one rule. Any other number leaves the list empty
            // while online.
            if (comic.getServer() == 1) {
                Element temp = doc.getElementById("noidungchuong");
                // Each img under the element with that id becomes one page, in document order,
                // with its src used as is.
                Elements imgTags = temp.getElementsByTag("img");
                int pagecount = imgTags.size();
                for (int i = 0; i < pagecount; i++) {
                    Page page = new Page(selectedChapter.getChapterLink(), imgTags.get(i).attr("src"));
                    comicDatabase.insertPages(page);
                    pages.add(page);
                    publishProgress((i * 100) / pagecount);
                }
            } else if (comic.getServer() == 2) {
                String temp = doc.toString();
                // The script array is sliced out of the page source between the opening marker and
                // the statement after it. For example, "/p/1.jpg","/p/2.jpg"]; loses its quotes
                // and closing "];" and then splits on commas into two paths.
                int posistart = temp.indexOf("var slides2=[") + "var slides2=[".length();
                int posiend = temp.indexOf("chieudai = slides2.length-1;");
                String lastest_result = temp.substring(posistart, posiend).replace("\"", "").replace("];", "");
                String[] result = lastest_result.split(",");
                // Shorter paths first, then string order, so page 2 comes before page 10.
                Arrays.sort(result, (a, b) -> a.length() != b.length()
                        ? a.length() - b.length() : a.compareTo(b));
                int pagecount = result.length;
                for (int i = 0; i < pagecount; i++) {
                    // A fixed host is prefixed to each relative path, and spaces become %20.
                    String image_page_link = "http://thienduongmanga.com" + result[i].replace(" ", "%20").trim();
                    Log.e("PageTask", " page link  " + image_page_link);
                    Page page = new Page(selectedChapter.getChapterLink(), image_page_link);
                    comicDatabase.insertPages(page);
                    pages.add(page);
                    publishProgress((i * 100) / pagecount);
                }
            } else if (comic.getServer() == 3) {
                Elements temp = doc.getElementsByTag("b");
                // The script is taken from the HTML of the fifth b element, at index 4.
                String temp2 = temp.get(4).toString();
                int posistart = temp2.indexOf("var lstImages = new Array();") + "var lstImages = new Array();".length();
                int posiend = temp2.indexOf("var currImage = 0;");
                System.out.println("start" + posistart + "  end" + posiend);
                // For example, lstImages.push("u1");lstImages.push("u2"); reduces to u1;u2;, and
                // split on ';' gives two entries, since trailing empty strings are dropped.
                String tem3 = temp2.substring(posistart, posiend).replace("lstImages.push(", "").replace("\"", "").replace(")", "");
                String[] result = tem3.split(";");
                int pagecount = result.length;
                for (int i = 0; i < pagecount; i++) {
                    String image_page_link = result[i].trim();
                    Page page = new Page(selectedChapter.getChapterLink(), image_page_link);
                    comicDatabase.insertPages(page);
                    pages.add(page);
                    publishProgress((i * 100) / pagecount);

                }
            } else if (comic.getServer() == 6) {
                Elements parent = doc.select("select.m");
                Element temp = parent.get(0);
                Elements pagesEle = temp.getElementsByTag("option");
                // page urls are the chapter url with its last segment replaced by "<number>.html"
                String marked_string = selectedChapter.getChapterLink().split("/")[selectedChapter.getChapterLink().split("/").length - 1];
                String raw_link = selectedChapter.getChapterLink().replace(marked_string, "");
                Log.e("PageTask", "xxxx " + selectedChapter.getChapterLink());
                int pagecount = pagesEle.size();
                Document doc = null;
                String url;
                int pageNumber = 0;
                for (int i = 0; i < pagecount; i++) {
                    try {
                        // If the option text is not an integer, pageNumber stays at the previous
                        // value, or at 0 on the first option.
                        pageNumber = Integer.parseInt(pagesEle.get(i).text());
                    } catch (Exception e) {
                    }
                    // For example, with chapter link a/b/1.html the raw link is a/b/, so option 5
                    // gives a/b/5.html.
                    String page_link = raw_link + pageNumber + ".html";
                    Log.e("PageTask", "page_link " + page_link);
                    try {
                        doc = Jsoup.connect(page_link).timeout(10000).get();
                    } catch (IOException e) {
                        e.printStackTrace();
                        // A page that fails to load is left out, as on servers 4 and 8.
                        continue;
                    }

                    // The page image is the first img inside the element with id viewer.
                    url = doc.getElementById("viewer").getElementsByTag("img").get(0).attr("src");
                    Page page = new Page(selectedChapter.getChapterLink(), url);
                    comicDatabase.insertPages(page);
                    pages.add(page);
                    publishProgress((i * 100) / pagecount);
                }

            } else if (comic.getServer() == 7) {
                Element parent = doc.getElementById("pageMenu");
                Document doc_sub = null;
                String url_page;
                Elements pagesEle = parent.getElementsByTag("option");
                int pagecount = pagesEle.size();
                for (int i = 0; i < pagecount; i++) {
                    // Option values are paths joined to a fixed host, and each fetched page holds
                    // its image in the element with id img.
                    url_page = "http://www.mangareader.net" + pagesEle.get(i).attr("value");
                    try {
                        doc_sub = Jsoup.connect(url_page).timeout(10000).get();
                    } catch (IOException e) {
                        e.printStackTrace();
                        // A page that fails to load is left out, as on servers 4 and 8.
                        continue;
                    }
                    String url = doc_sub.getElementById("img").attr("src");
                    Page page = new Page(selectedChapter.getChapterLink(), url);
                    comicDatabase.insertPages(page);
                    pages.add(page);
                    publishProgress((i * 100) / pagecount);
                }
            } else if (comic.getServer() == 5) {
                String url;
                Document doc_sub = null;
                Elements parent = doc.select("select.page_select");
                // The third select.page_select (index 2) lists the pages, and each option value is
                // fetched as a full URL.
                Elements temp = parent.get(2).getElementsByTag("option");
                int pagecount = temp.size();
                for (int i = 0; i < pagecount; i++) {
                    url = temp.get(i).attr("value");
                    try {
                        doc_sub = Jsoup.connect(url).timeout(10000).get();
                    } catch (IOException e) {
                        e.printStackTrace();
                        // A page that fails to load is left out, as on servers 4 and 8.
                        continue;
                    }
                    // The image is the first img in the first link under manga_viewer.
                    String chapter_link_image = doc_sub.getElementById("manga_viewer").getElementsByTag("a").get(0).getElementsByTag("img").get(0).attr("src");
                    Page page = new Page(selectedChapter.getChapterLink(), chapter_link_image);
                    comicDatabase.insertPages(page);
                    pages.add(page);
                    publishProgress((i * 100) / pagecount);
                }
            } else if (comic.getServer() == 4) {
                Elements parent = doc.select("div.pagination");
                Elements temp2 = parent.select("a.ui-state-default");
                int pagecount = temp2.size();
                ArrayList<String> list_url = new ArrayList<String>();
                list_url.add(selectedChapter.getChapterLink());
                // The outer pagination links are dropped, and the chapter link serves as page 1.
                // With 6 links, indices 1 to 4 are added for 5 URLs in total; with fewer than 3
                // links only the chapter link remains.
                for (int i = 1; i < pagecount - 1; i++) {
                    String link = "http://www.mangaeden.com" + temp2.get(i).attr("href");
                    list_url.add(link);
                }
                for (int i = 0; i < list_url.size(); i++) {
                    try {
                        // One try covers both the fetch and the parse, so a failed page is skipped
                        // while progress is still published, measured against list_url.size().
                        Document doc_sub = Jsoup.connect(list_url.get(i)).timeout(10000).get();
                        String chapter_link_image = doc_sub.getElementById("mainImg").attr("src");
                        Page page = new Page(selectedChapter.getChapterLink(), chapter_link_image);
                        comicDatabase.insertPages(page);
                        pages.add(page);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    publishProgress((i * 100) / list_url.size());
                }

            } else if (comic.getServer() == 8) {
                // Same steps as server 4 but joined to a different fixed host.
                Elements parent = doc.select("div.pagination");
                Elements temp2 = parent.select("a.ui-state-default");
                int pagecount = temp2.size();
                ArrayList<String> list_url = new ArrayList<String>();
                list_url.add(selectedChapter.getChapterLink());
                for (int i = 1; i < pagecount - 1; i++) {
                    String link = "http://www.perveden.com" + temp2.get(i).attr("href");
                    list_url.add(link);
                }
                for (int i = 0; i < list_url.size(); i++) {
                    try {
                        Document doc_sub = Jsoup.connect(list_url.get(i)).timeout(10000).get();
                        String chapter_link_image = doc_sub.getElementById("mainImg").attr("src");
                        Page page = new Page(selectedChapter.getChapterLink(), chapter_link_image);
                        comicDatabase.insertPages(page);
                        pages.add(page);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    publishProgress((i * 100) / list_url.size());
                }
            }
        } else {
            pages = comicDatabase.getPagesByChapter(selectedChapter.getChapterLink());
        }
        // Online, the list holds the pages in the order parsed; offline or after a failed first
        // fetch, it is the database list.
        return pages;
    }
}
