/*
 * Fetches a chapter's HTML with Jsoup off the UI thread and pulls out each page image URL with a
 * scraping rule picked by the comic's server number. For each page it inserts the page into
 * ComicDatabase, starts its image download through ImageLoader and publishes a percent to a
 * horizontal progress dialog. If that first fetch throws, the pages already stored for the chapter
 * link are returned instead. onPostExecute then hands the list over through the static
 * GlobalVar.pageList and two default preferences, opens PictureBookActivity and marks the chapter
 * downloaded. The dialog is built in onPreExecute, so progress updates and dismissal rely on the
 * AsyncTask callback order.
 */
package com.welbeno.manga.bookstore.asyntask;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;

import com.welbeno.manga.bookstore.ImageLoader;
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

public class AsynTaskDownloadPage extends AsyncTask<String, Integer, ArrayList<Page>> {
    ProgressDialog progressDialog;
    /**
     * Set by the first fetch in doInBackground and read by the server branches. The server 6
     * branch declares a local of the same name, so its per-page fetches leave this field
     * unchanged.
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
    ImageLoader imageLoader;
    PictureBookActivity bookActivity;
    String comicTitle;

    /**
     * Builds the database helper, image loader and preference editor up front. selectedChapter
     * must be non-null here because its name is read for the loader key.
     */
    public AsynTaskDownloadPage(IndexActivity index, String progressTitle, String progressMessage, String comicTitle, Chapter selectedChapter, Comic comic) {
        this.activity = index;
        this.progressMessage = progressMessage;
        this.progressTitle = progressTitle;
        this.selectedChapter = selectedChapter;
        this.comicTitle = comicTitle;
        this.comic = comic;
        comicDatabase = new ComicDatabase(index);
        // The loader key is the decimal text of the chapter name's String.hashCode, so the same
        // chapter name always gives the same key.
        imageLoader = new ImageLoader(activity, String.valueOf(selectedChapter.getName().hashCode()));
        preferences = PreferenceManager.getDefaultSharedPreferences(index);
        // One editor is kept for the task's life and is written only in onPostExecute.
        editor = preferences.edit();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Max 100 fits the published percentages, which are i*100/n with i < n and so never exceed
        // 99.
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
        // The list goes into the static GlobalVar.pageList before the activity starts. The intent
        // carries no extras, so this field and the two preference keys written next are the whole
        // hand-off the code shows. An empty list is passed on the same way.
        GlobalVar.pageList = result;
        Intent intent = new Intent(activity, PictureBookActivity.class);
        editor.putString("_chaptername", selectedChapter.getName());
        editor.putString("_chapterlink", selectedChapter.getChapterLink());
        // commit writes synchronously, so both keys are stored before startActivity runs.
        editor.commit();
        activity.startActivity(intent);
        // Runs whether the list came from the network, came from the database fallback or is
        // empty.
        comicDatabase.updateDownloaded(selectedChapter);
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        // A published value is 0 for the first page and for any page where i*100 is below the page
        // count. With 150 pages, i = 1 gives 100/150 = 0, so the message still reads connecting.
        if (values[0] == 0) {
            progressDialog.setMessage("connecting to server ...");
        } else {
            progressDialog.setMessage("Downloading....");
        }

        // The bar never reaches 100: the last value is (n-1)*100/n, for example 7*100/8 = 87 for
        // eight pages.
        progressDialog.setProgress(values[0]);
        super.onProgressUpdate(values);
    }

    @Override
    protected ArrayList<Page> doInBackground(String... params) {
        ArrayList<Page> pages = new ArrayList<Page>();
        try {
            // Six-second timeout. On IOException nothing is parsed, no progress is published and
            // no images are requested; the result is whatever the database returns for this
            // chapter link.
            doc = Jsoup.connect(selectedChapter.getChapterLink()).timeout(6000).get();
        } catch (IOException e) {
            e.printStackTrace();
            pages = comicDatabase.getPagesByChapter(selectedChapter.getChapterLink());
            return pages;
        }
        // Server numbers 1 to 8 each select one scraping rule. Any other value skips every branch
        // and returns an empty list.
        if (comic.getServer() == 1) {
            Element temp = doc.getElementById("noidungchuong");
            // Each img inside the element with that id is one page, kept in document order, with
            // its src taken unchanged.
            Elements imgTags = temp.getElementsByTag("img");
            int pagecount = imgTags.size();
            for (int i = 0; i < pagecount; i++) {
                Page page = new Page(selectedChapter.getChapterLink(), imgTags.get(i).attr("src"));
                comicDatabase.insertPages(page);
                pages.add(page);
                // Each page is stored, listed and its image requested before the next page is
                // read.
                imageLoader.DownloadImage(page.getPageLink());
                publishProgress((i * 100) / pagecount);
            }
        } else if (comic.getServer() == 2) {
            String temp = doc.toString();
            // The URL list is cut from the page's HTML source: start is the index just past the
            // opening array marker, end is the index of the statement that follows. After quotes
            // and the closing "];" are stripped, a slice like "/p/1.jpg","/p/2.jpg"]; becomes
            // /p/1.jpg,/p/2.jpg and then splits on commas.
            int posistart = temp.indexOf("var slides2=[") + "var slides2=[".length();
            int posiend = temp.indexOf("chieudai = slides2.length-1;");
            String lastest_result = temp.substring(posistart, posiend).replace("\"", "").replace("];", "");
            String[] result = lastest_result.split(",");
            // Shorter paths first, then string order, so page 2 comes before page 10.
            Arrays.sort(result, (a, b) -> a.length() != b.length()
                    ? a.length() - b.length() : a.compareTo(b));
            int pagecount = result.length;
            for (int i = 0; i < pagecount; i++) {
                // The paths are relative, so a fixed host is prefixed, and spaces are encoded as
                // %20.
                String image_page_link = "http://thienduongmanga.com" + result[i].replace(" ", "%20").trim();
                Log.e("PageTask", " page link  " + image_page_link);
                Page page = new Page(selectedChapter.getChapterLink(), image_page_link);
                comicDatabase.insertPages(page);
                pages.add(page);
                imageLoader.DownloadImage(page.getPageLink());
                publishProgress((i * 100) / pagecount);
            }
        } else if (comic.getServer() == 3) {
            Elements temp = doc.getElementsByTag("b");
            // The image list is read from the HTML of the fifth b element (index 4) of the page.
            String temp2 = temp.get(4).toString();
            int posistart = temp2.indexOf("var lstImages = new Array();") + "var lstImages = new Array();".length();
            int posiend = temp2.indexOf("var currImage = 0;");
            System.out.println("start" + posistart + "  end" + posiend);
            // Removing the push( calls, quotes and closing parens turns
            // lstImages.push("u1");lstImages.push("u2"); into u1;u2;. Splitting that on ';' yields
            // [u1, u2], because String.split drops trailing empty strings.
            String tem3 = temp2.substring(posistart, posiend).replace("lstImages.push(", "").replace("\"", "").replace(")", "");
            String[] result = tem3.split(";");
            int pagecount = result.length;
            for (int i = 0; i < pagecount; i++) {
                String image_page_link = result[i].trim();
                Page page = new Page(selectedChapter.getChapterLink(), image_page_link);
                comicDatabase.insertPages(page);
                pages.add(page);
                imageLoader.DownloadImage(page.getPageLink());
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
                    // Option text must be a plain integer. If parsing fails, pageNumber keeps the
                    // previous iteration's value, or 0 on the first pass.
                    pageNumber = Integer.parseInt(pagesEle.get(i).text());
                } catch (Exception e) {
                }
                // For example, chapter link a/b/1.html gives raw link a/b/, and option 3 then
                // gives a/b/3.html.
                String page_link = raw_link + pageNumber + ".html";
                Log.e("PageTask", "page_link " + page_link);
                try {
                    doc = Jsoup.connect(page_link).timeout(10000).get();
                } catch (IOException e) {
                    e.printStackTrace();
                    // A page that fails to load is left out, as on servers 4 and 8.
                    continue;
                }

                // The page image is the src of the first img inside the element with id viewer.
                url = doc.getElementById("viewer").getElementsByTag("img").get(0).attr("src");
                Page page = new Page(selectedChapter.getChapterLink(), url);
                comicDatabase.insertPages(page);
                pages.add(page);
                imageLoader.DownloadImage(page.getPageLink());
                publishProgress((i * 100) / pagecount);
            }

        } else if (comic.getServer() == 7) {
            Element parent = doc.getElementById("pageMenu");
            Document doc_sub = null;
            String url_page;
            Elements pagesEle = parent.getElementsByTag("option");
            int pagecount = pagesEle.size();
            for (int i = 0; i < pagecount; i++) {
                // Each option value is a path on a fixed host, and the image on that page is the
                // element with id img.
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
                imageLoader.DownloadImage(page.getPageLink());
                publishProgress((i * 100) / pagecount);
            }
        } else if (comic.getServer() == 5) {
            String url;
            Document doc_sub = null;
            Elements parent = doc.select("select.page_select");
            // Takes the third select.page_select (index 2); its option values are used as complete
            // page URLs.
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
                // The image src is read from the first img inside the first link under
                // manga_viewer.
                String chapter_link_image = doc_sub.getElementById("manga_viewer").getElementsByTag("a").get(0).getElementsByTag("img").get(0).attr("src");
                Page page = new Page(selectedChapter.getChapterLink(), chapter_link_image);
                comicDatabase.insertPages(page);
                pages.add(page);
                imageLoader.DownloadImage(page.getPageLink());
                publishProgress((i * 100) / pagecount);
            }
        } else if (comic.getServer() == 4) {
            Elements parent = doc.select("div.pagination");
            Elements temp2 = parent.select("a.ui-state-default");
            int pagecount = temp2.size();
            ArrayList<String> list_url = new ArrayList<String>();
            list_url.add(selectedChapter.getChapterLink());
            // The first and last pagination links are skipped, and the chapter link itself stands
            // for page 1. With 6 links, indices 1 to 4 are added, giving 5 URLs; with fewer than 3
            // links only the chapter link is fetched.
            for (int i = 1; i < pagecount - 1; i++) {
                String link = "http://www.mangaeden.com" + temp2.get(i).attr("href");
                list_url.add(link);
            }
            for (int i = 0; i < list_url.size(); i++) {
                try {
                    // Fetch and parse share one try, so a page whose fetch throws is left out but
                    // still counts toward progress. Percentages here are taken against
                    // list_url.size().
                    Document doc_sub = Jsoup.connect(list_url.get(i)).timeout(10000).get();
                    String chapter_link_image = doc_sub.getElementById("mainImg").attr("src");
                    Page page = new Page(selectedChapter.getChapterLink(), chapter_link_image);
                    comicDatabase.insertPages(page);
                    pages.add(page);
                    imageLoader.DownloadImage(page.getPageLink());
                } catch (IOException e) {
                    e.printStackTrace();
                }
                publishProgress((i * 100) / list_url.size());
            }

        } else if (comic.getServer() == 8) {
            // Same rule as server 4 with a different fixed host: the first and last pagination
            // links are skipped, and the chapter link is listed first.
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
                    imageLoader.DownloadImage(page.getPageLink());
                } catch (IOException e) {
                    e.printStackTrace();
                }
                publishProgress((i * 100) / list_url.size());
            }
        }
        // Pages are in the order each branch read them, and a page that failed to load is simply
        // absent.
        return pages;

    }
}
