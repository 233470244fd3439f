/*
 * Loads a comic's chapter list in the background. It fetches the given page with Jsoup, picks one
 * of several HTML parsers by the chosen source, saves each parsed Chapter through ComicDatabase
 * and returns the list. From HomeActivity the parser is chosen by the "currentServer" preference
 * together with GlobalVar.isVietNamese; from HistoryActivity or FavoritesActivity it is chosen by
 * comic.getServer(). With no network, or when the first fetch fails, it returns what
 * comicDatabase.getAllChaptersByReadingAndDownLoad gives for the URL instead. A horizontal
 * ProgressDialog opened in onPreExecute is advanced by publishProgress and closed in
 * onPostExecute, which stores the list in GlobalVar.chapterList and opens IndexActivity, or shows
 * a toast when the list is empty.
 */
package com.welbeno.manga.bookstore.asyntask;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.welbeno.manga.bookstore.R;
import com.welbeno.manga.bookstore.activity.FavoritesActivity;
import com.welbeno.manga.bookstore.activity.HistoryActivity;
import com.welbeno.manga.bookstore.activity.HomeActivity;
import com.welbeno.manga.bookstore.activity.IndexActivity;
import com.welbeno.manga.bookstore.database.ComicDatabase;
import com.welbeno.manga.bookstore.infastructure.GlobalVar;
import com.welbeno.manga.bookstore.model.Chapter;
import com.welbeno.manga.bookstore.model.Comic;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * Takes the chapter-list URL as its single parameter, reports whole percentages as progress and
 * yields the chapters found.
 */
public class AsyntaskParseChapter extends AsyncTask<String, Integer, ArrayList<Chapter>> {
    Activity activity;
    /**
     * Shared between the first fetch and the parser-specific refetches; parsers that do not
     * refetch read the document from the first fetch.
     */
    Document doc;
    /**
     * Read only on the HistoryActivity/FavoritesActivity path, for its server code; the
     * HomeActivity path never touches it.
     */
    Comic comic;
    ProgressDialog progressDialog;
    /**
     * Holds the "currentServer" value and the language flag that GlobalVar.isVietNamese reads.
     */
    SharedPreferences preferences;
    SharedPreferences.Editor editor;
    ComicDatabase comicDatabase;
    String progressMessage;
    String comicName;

    /**
     * comicName becomes the dialog title and progressMessage its message. The activity's type
     * decides which dispatch runs, so an activity that is none of HomeActivity, HistoryActivity or
     * FavoritesActivity gets an empty list and the toast when the fetch succeeds.
     */
    public AsyntaskParseChapter(Activity activity, String comicName, String progressMessage, Comic comic) {
        this.activity = activity;
        this.progressMessage = progressMessage;
        this.comicName = comicName;
        this.comic = comic;
        comicDatabase = new ComicDatabase(activity);
        preferences = PreferenceManager.getDefaultSharedPreferences(activity);
        editor = preferences.edit();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Built here rather than in the constructor because onPreExecute runs on the UI thread
        // just before doInBackground starts.
        progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage(progressMessage);
        progressDialog.setTitle(comicName);
        progressDialog.setIndeterminate(false);
        // The maximum of 100 matches the percentages that the parsing loops publish.
        progressDialog.setMax(100);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.show();
    }

    @Override
    protected void onPostExecute(ArrayList<Chapter> result) {
        // Closed first so it does not stay on screen once the next activity opens or the toast
        // appears.
        progressDialog.dismiss();
        // The list reaches IndexActivity through this static field, since the Intent below carries
        // no extras; it is set even when empty.
        GlobalVar.chapterList = result;
        // An empty list covers both a page that yielded no chapters and an empty database
        // fallback.
        if (result.size() != 0) {
            Intent intent = new Intent(activity, IndexActivity.class);
            activity.startActivity(intent);
        } else {
            Toast.makeText(activity, R.string.moWifihay3GdeTaiTruyen, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        // Only the first value is used; each publishProgress call in this class passes exactly
        // one.
        progressDialog.setProgress(values[0]);
        super.onProgressUpdate(values);
    }

    @Override
    protected ArrayList<Chapter> doInBackground(String... strings) {
        // The URL is also stored in every Chapter as its comic key and is the lookup key for the
        // database fallback.
        String comicUrl = strings[0];
        ArrayList<Chapter> listChapter = new ArrayList<>();
        // Offline goes straight to the database fallback at the end of the method.
        if (GlobalVar.isNetworkAvailable(activity)) {
            try {
                // First fetch with a 6 second timeout; a failure here returns the stored chapters.
                // Some parsers below fetch the same URL again, while the others parse this
                // document.
                doc = Jsoup.connect(comicUrl).timeout(6 * 1000).get();
            } catch (IOException e) {
                e.printStackTrace();
                return comicDatabase.getAllChaptersByReadingAndDownLoad(comicUrl);
            }
            // Sử dụng trong HomeActivity
            if (activity instanceof HomeActivity) {
                // server blogtruyen.com
                if (preferences.getString("currentServer",
                        "serverBlogTruyen").equals("serverBlogTruyen")
                        && GlobalVar.isVietNamese(preferences)) {
                    // Dispatch order matters: the first three checks read currentServer with one
                    // default and require the language flag, and the later checks use a different
                    // default and mostly require the flag to be unset. So with currentServer
                    // unset, a set flag lands here and an unset flag lands on the #listing parser
                    // below. Like the first fetch, this refetch falls back to the database on
                    // failure.
                    try {
                        doc = Jsoup.connect(comicUrl).timeout(6 * 1000).get();
                    } catch (IOException e) {
                        e.printStackTrace();
                        return comicDatabase.getAllChaptersByReadingAndDownLoad(comicUrl);
                    }
                    // Chapter links and their dates are separate div lists inside #listChapter,
                    // paired by position.
                    Element root = doc.getElementById("listChapter");
                    Elements sub = root.getElementsByClass("link_chapter");
                    // Keeps div.content_cacchuong entries that are not also link_chapter or
                    // link_download divs, so only date entries remain to pair with the links.
                    Elements dates = root.select("div.content_cacchuong")
                            .not("div.link_chapter").not("div.link_download");
                    // Both lists are reversed together so index i still pairs a link with its
                    // date, while the last entry on the page becomes the first chapter.
                    Collections.reverse(sub);
                    Collections.reverse(dates);
                    int countSubSize = sub.size();
                    Elements e;
                    String chapter_name, chapter_link, chapter_date;
                    for (int i = 0; i < countSubSize; i++) {
                        e = sub.get(i).getElementsByAttribute("href");
                        chapter_name = e.text();
                        // The href is treated as site-relative and prefixed with a fixed host.
                        chapter_link = "http://blogtruyen.com" + e.attr("href");
                        // Fewer date divs than links throws IndexOutOfBoundsException.
                        chapter_date = dates.get(i).text();
                        // Each chapter is inserted into the database as soon as it is parsed,
                        // before it is added to the returned list.
                        Chapter chapter = new Chapter(chapter_name,
                                chapter_link, chapter_date, comicUrl, 0, 0);
                        comicDatabase.insertChapter(chapter);
                        listChapter.add(chapter);
                        // Progress is the share done before this chapter: with 4 chapters it
                        // publishes 0, 25, 50 and 75, never 100, and the dialog is dismissed
                        // afterwards anyway.
                        publishProgress((i * 100) / countSubSize);
                    }
                }
                // server Thienduongmanga
                else if (preferences.getString("currentServer",
                        "serverBlogTruyen").equals("serverThienduong")
                        && GlobalVar.isVietNamese(preferences)) {
                    // Longer 10 second timeout; on failure it only logs, and parsing continues on
                    // the document from the first fetch.
                    try {
                        doc = Jsoup.connect(comicUrl).timeout(10 * 1000).get();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    Elements table = doc.select("div.divTable");
                    // Rows of either class are taken in document order; in each row cell 0 holds
                    // the link and name and cell 2 the date, so a row with fewer than three
                    // div.divCell children throws.
                    Elements chapters = table.select("div.divRow, div.divRow2");
                    int count = chapters.size();
                    for (int i = 0; i < count; i++) {
                        String chapter_title = chapters.get(i).select("div.divCell")
                                .get(0).getElementsByTag("a").text();
                        String chapter_link = "http://thienduongmanga.com"
                                + chapters.get(i).select("div.divCell")
                                .get(0).getElementsByTag("a").attr("href");
                        String chapter_date = chapters.get(i).select("div.divCell").get(2).text();
                        Chapter chapter = new Chapter(chapter_title,
                                chapter_link, chapter_date, comicUrl, 0, 0);
                        comicDatabase.insertChapter(chapter);
                        listChapter.add(chapter);
                        publishProgress((i * 100) / count);
                    }
                }
                // server vnsharing.net
                else if (preferences.getString("currentServer",
                        "serverBlogTruyen").equals("serverVnsharing")
                        && GlobalVar.isVietNamese(preferences)) {
                    // Same 10 second refetch as above; a failure keeps the earlier document.
                    try {
                        doc = Jsoup.connect(comicUrl).timeout(10 * 1000).get();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // Only the rows of the first tbody of the first table.listing are read.
                    Elements chapters = doc.select("table.listing").get(0)
                            .select("tbody").get(0).getElementsByTag("tr");
                    int count = chapters.size();
                    String chapter_name, chapter_link, chapter_date;
                    // Starts at 2 to skip the first two rows; with 10 rows it publishes 20 through
                    // 90.
                    for (int i = 2; i < count; i++) {
                        Elements e = chapters.get(i).select("td");
                        chapter_name = e.get(0).text();
                        // The name is the text of cell 0, the link comes from the first anchor in
                        // it, and the date from cell 1.
                        chapter_link = "http://truyen.vnsharing.net"
                                + e.get(0).select("a").get(0).attr("href");
                        chapter_date = e.get(1).text();
                        Chapter chapter = new Chapter(chapter_name,
                                chapter_link, chapter_date, comicUrl, 0, 0);
                        comicDatabase.insertChapter(chapter);
                        listChapter.add(chapter);
                        publishProgress((i * 100) / count);
                    }
                }
                // Manga Fox
                else if (preferences.getString("currentServer",
                        "serverMangaReader").equals("serverMangaFox")
                        && !GlobalVar.isVietNamese(preferences)) {
                    // for truyen tieng anh
                    Elements es = doc.getElementsByClass("chlist");
                    // Each .chlist block holds h3 or h4 headings, one chapter each, and every
                    // chapter in a block gets the text of the block's first .date element.
                    String chapter_name, chapter_link, chapter_date;
                    int count = es.size();
                    for (int i = 0; i < count; i++) {
                        Element es1 = es.get(i);
                        Elements h4 = es1.select("h3, h4");
                        int h4count = h4.size();
                        for (int j = 0; j < h4count; j++) {
                            // The href is used as it stands, without a host prefix.
                            chapter_link = h4.get(j).getElementsByTag("a").attr("href");
                            chapter_date = es1.getElementsByClass("date").get(0).text();
                            // The name joins the .tips text and the span text with a space.
                            chapter_name = h4.get(j).getElementsByClass("tips").text() + " "
                                    + h4.get(j).getElementsByTag("span").text();
                            Chapter chapter = new Chapter(chapter_name,
                                    chapter_link, chapter_date, comicUrl, 0, 0);
                            comicDatabase.insertChapter(chapter);
                            listChapter.add(chapter);
                        }
                        // Progress advances once per block, not per chapter, so with 2 blocks it
                        // publishes 0 and 50.
                        publishProgress((i * 100) / count);
                    }
                }
                // Manga Reader
                else if (preferences.getString("currentServer",
                        "serverMangaReader").equals("serverMangaReader")
                        && !GlobalVar.isVietNamese(preferences)) {
                    // for truyen tieng anh
                    Element list1 = doc.getElementById("listing");
                    // Rows of the #listing table; row 0 is skipped by the loop below, and the row
                    // count is also printed to standard output.
                    Elements tr = list1.getElementsByTag("tr");
                    System.out.println(tr.size());
                    String date;
                    Element e;
                    String chapter_url;
                    String chapter_name;
                    int count = tr.size();
                    for (int i = 1; i < count; i++) {
                        e = tr.get(i);
                        // Cell 1 holds the date; cell 0 holds the name and the relative link,
                        // which gets the host prefix.
                        date = e.getElementsByTag("td").get(1).text();
                        chapter_url = "http://www.mangareader.net"
                                + e.getElementsByTag("td").get(0).getElementsByTag("a").attr("href");
                        chapter_name = e.getElementsByTag("td").get(0).text();
                        Chapter chapter = new Chapter(chapter_name,
                                chapter_url, date, comicUrl, 0, 0);
                        comicDatabase.insertChapter(chapter);
                        listChapter.add(chapter);
                        publishProgress((i * 100) / count);
                    }
                }
                // Goodmanga
                else if (preferences.getString("currentServer",
                        "serverMangaReader").equals("serverGoodManga")) {
                    // for truyen tieng anh
                    Element root = doc.getElementById("chapters");
                    // Checked without the language flag, so it is reached for either flag value
                    // when currentServer selects it. Links are taken as absolute, and the span
                    // text is the date.
                    Elements chapters = root.getElementsByTag("li");
                    int count = chapters.size();
                    String chapter_link, chapter_name, chapter_date;
                    for (int i = 0; i < count; i++) {
                        chapter_link = chapters.get(i).getElementsByTag("a").attr("href");
                        chapter_name = chapters.get(i).getElementsByTag("a").text();
                        chapter_date = chapters.get(i).getElementsByTag("span").text();
                        Chapter chapter = new Chapter(chapter_name,
                                chapter_link, chapter_date, comicUrl, 0, 0);
                        comicDatabase.insertChapter(chapter);
                        listChapter.add(chapter);
                        publishProgress((i * 100) / count);
                    }
                }
                // mangaedeneng
                else if (preferences.getString("currentServer",
                        "serverMangaReader").equals("serverMangaEdenEng")
                        && !GlobalVar.isVietNamese(preferences)) {
                    // for truyen tieng anh
                    Elements chapters = doc.select("a.chapterLink");
                    // Names and links come from a.chapterLink anchors and dates from
                    // td.chapterDate cells anywhere in the document, paired by index; fewer date
                    // cells than anchors throws.
                    int count = chapters.size();
                    Element e;
                    String chapter_name, chapter_link, chapter_date;
                    for (int i = 0; i < count; i++) {
                        e = chapters.get(i);
                        chapter_name = e.text();
                        chapter_link = "http://www.mangaeden.com" + e.attr("href");
                        // The selection is rebuilt on every pass, so the date lookup scans the
                        // whole document once per chapter.
                        chapter_date = doc.select("td.chapterDate").get(i).text();
                        Chapter chapter = new Chapter(chapter_name,
                                chapter_link, chapter_date, comicUrl, 0, 0);
                        comicDatabase.insertChapter(chapter);
                        listChapter.add(chapter);
                        publishProgress((i * 100) / count);
                    }
                }
                // perveden.com
                else if (preferences.getString("currentServer",
                        "serverMangaReader").equals("serverPervEng")
                        && !GlobalVar.isVietNamese(preferences)) {
                    // for truyen tieng anh
                    Elements chapters = doc.select("a.chapterLink");
                    // Same markup as the previous parser; only the host prefix differs.
                    int count = chapters.size();
                    Element e;
                    String chapter_name, chapter_link, chapter_date;
                    for (int i = 0; i < count; i++) {
                        e = chapters.get(i);
                        chapter_name = e.text();
                        chapter_link = "http://www.perveden.com" + e.attr("href");
                        chapter_date = doc.select("td.chapterDate").get(i).text();
                        Chapter chapter = new Chapter(chapter_name,
                                chapter_link, chapter_date, comicUrl, 0, 0);
                        comicDatabase.insertChapter(chapter);
                        listChapter.add(chapter);
                        publishProgress((i * 100) / count);
                    }
                }
            }
            // this use for HistoryActivity and FavoritesActivity
            else if (activity instanceof HistoryActivity || activity instanceof FavoritesActivity) {
                // Server codes map onto the same parsers as above: 1 #listChapter, 2 div.divTable,
                // 3 table.listing, 4 and 8 a.chapterLink with their two hosts, 5 #chapters, 6
                // .chlist, 7 #listing. No language check applies here, and any other code leaves
                // the list empty.
                if (comic.getServer() == 1) {
                    // blogtruyen.com
                    try {
                        // Refetch with the database fallback, as for the matching HomeActivity
                        // parser.
                        doc = Jsoup.connect(comicUrl).timeout(6 * 1000).get();
                    } catch (IOException e) {
                        e.printStackTrace();
                        return comicDatabase.getAllChaptersByReadingAndDownLoad(comicUrl);
                    }
                    Elements sub, dates;
                    Element root = doc.getElementById("listChapter");
                    sub = root.getElementsByClass("link_chapter");
                    dates = root.select("div.content_cacchuong")
                            .not("div.link_chapter").not("div.link_download");
                    Collections.reverse(sub);
                    Collections.reverse(dates);

                    Elements e;
                    String chapter_name, chapter_link, chapter_date;
                    int countSubSize = sub.size();
                    for (int i = 0; i < countSubSize; i++) {
                        e = sub.get(i).getElementsByAttribute("href");
                        chapter_name = e.text();
                        chapter_link = "http://blogtruyen.com" + e.attr("href");
                        chapter_date = dates.get(i).text();
                        Chapter chapter = new Chapter(chapter_name, chapter_link, chapter_date, comicUrl, 0, 0);
                        comicDatabase.insertChapter(chapter);
                        listChapter.add(chapter);
                        publishProgress((i * 100) / countSubSize);
                    }
                } else if (comic.getServer() == 2) {
                    // Thienduongmanga.com
                    try {
                        // A failed 10 second refetch only logs; parsing uses the earlier document.
                        doc = Jsoup.connect(comicUrl).timeout(10 * 1000).get();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    Elements table = doc.select("div.divTable");
                    Elements chapters = table.select("div.divRow, div.divRow2");
                    int count = chapters.size();
                    for (int i = 0; i < count; i++) {
                        String chapter_title = chapters.get(i).select("div.divCell")
                                .get(0).getElementsByTag("a").text();
                        String chapter_link = "http://thienduongmanga.com"
                                + chapters.get(i).select("div.divCell")
                                .get(0).getElementsByTag("a").attr("href");
                        String chapter_date = chapters.get(i).select("div.divCell").get(2).text();
                        Chapter chapter = new Chapter(chapter_title, chapter_link, chapter_date, comicUrl, 0, 0);
                        comicDatabase.insertChapter(chapter);
                        listChapter.add(chapter);
                        publishProgress((i * 100) / count);
                    }
                } else if (comic.getServer() == 3) {
                    // Truyen.vnsharing.net
                    try {
                        // Same refetch behaviour as code 2.
                        doc = Jsoup.connect(comicUrl).timeout(10 * 1000).get();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    Elements chapters = doc.select("table.listing").get(0)
                            .select("tbody").get(0).getElementsByTag("tr");
                    int count = chapters.size();
                    String chapter_name, chapter_link, chapter_date;
                    for (int i = 2; i < count; i++) {
                        Elements e = chapters.get(i).select("td");
                        chapter_name = e.get(0).text();
                        chapter_link = "http://truyen.vnsharing.net"
                                + e.get(0).select("a").get(0).attr("href");
                        chapter_date = e.get(1).text();
                        Chapter chapter = new Chapter(chapter_name,
                                chapter_link, chapter_date, comicUrl, 0, 0);
                        comicDatabase.insertChapter(chapter);
                        listChapter.add(chapter);
                        publishProgress((i * 100) / count);
                    }
                }
                // Manga Fox
                else if (comic.getServer() == 6) {
                    // for truyen tieng anh
                    Elements es = doc.getElementsByClass("chlist");
                    // Codes 6, 7, 5, 4 and 8 all parse the document from the first fetch.
                    String chapter_name, chapter_link, chapter_date;
                    int count = es.size();
                    for (int i = 0; i < count; i++) {
                        Element es1 = es.get(i);
                        Elements h4 = es1.select("h3, h4");
                        int h4count = h4.size();
                        for (int j = 0; j < h4count; j++) {
                            chapter_link = h4.get(j).getElementsByTag("a").attr("href");
                            chapter_date = es1.getElementsByClass("date").get(0).text();
                            chapter_name = h4.get(j).getElementsByClass("tips").text() + " "
                                    + h4.get(j).getElementsByTag("span").text();
                            Chapter chapter = new Chapter(chapter_name,
                                    chapter_link, chapter_date, comicUrl, 0, 0);
                            comicDatabase.insertChapter(chapter);
                            listChapter.add(chapter);
                        }
                        // One progress step per .chlist block.
                        publishProgress((i * 100) / count);
                    }
                }
                // Manga Reader
                else if (comic.getServer() == 7) {
                    // for truyen tieng anh
                    Element list1 = doc.getElementById("listing");
                    Elements tr = list1.getElementsByTag("tr");
                    System.out.println(tr.size());
                    String date;
                    Element e;
                    String chapter_url;
                    String chapter_name;
                    int count = tr.size();
                    // Row 0 is skipped; with 5 rows it publishes 20, 40, 60 and 80.
                    for (int i = 1; i < count; i++) {
                        e = tr.get(i);
                        date = e.getElementsByTag("td").get(1).text();
                        chapter_url = "http://www.mangareader.net"
                                + e.getElementsByTag("td").get(0).getElementsByTag("a").attr("href");
                        chapter_name = e.getElementsByTag("td").get(0).text();
                        Chapter chapter = new Chapter(chapter_name,
                                chapter_url, date, comicUrl, 0, 0);
                        comicDatabase.insertChapter(chapter);
                        listChapter.add(chapter);
                        publishProgress((i * 100) / count);
                    }
                }
                // Goodmanga
                else if (comic.getServer() == 5) {
                    // for truyen tieng anh
                    Element root = doc.getElementById("chapters");
                    Elements chapters = root.getElementsByTag("li");
                    int count = chapters.size();
                    String chapter_link, chapter_name, chapter_date;
                    for (int i = 0; i < count; i++) {
                        chapter_link = chapters.get(i).getElementsByTag("a").attr("href");
                        chapter_name = chapters.get(i).getElementsByTag("a").text();
                        chapter_date = chapters.get(i).getElementsByTag("span").text();
                        Chapter chapter = new Chapter(chapter_name,
                                chapter_link, chapter_date, comicUrl, 0, 0);
                        comicDatabase.insertChapter(chapter);
                        listChapter.add(chapter);
                        publishProgress((i * 100) / count);
                    }
                }
                // mangaedeneng
                else if (comic.getServer() == 4) {
                    // for truyen tieng anh
                    Elements chapters = doc.select("a.chapterLink");
                    int count = chapters.size();
                    Element e;
                    String chapter_name, chapter_link, chapter_date;
                    for (int i = 0; i < count; i++) {
                        e = chapters.get(i);
                        chapter_name = e.text();
                        chapter_link = "http://www.mangaeden.com" + e.attr("href");
                        // The date is paired with the anchor by index among all td.chapterDate
                        // cells.
                        chapter_date = doc.select("td.chapterDate").get(i).text();
                        Chapter chapter = new Chapter(chapter_name,
                                chapter_link, chapter_date, comicUrl, 0, 0);
                        comicDatabase.insertChapter(chapter);
                        listChapter.add(chapter);
                        publishProgress((i * 100) / count);
                    }
                }
                // perveden.com
                else if (comic.getServer() == 8) {
                    // for truyen tieng anh
                    Elements chapters = doc.select("a.chapterLink");
                    int count = chapters.size();
                    Element e;
                    String chapter_name, chapter_link, chapter_date;
                    for (int i = 0; i < count; i++) {
                        e = chapters.get(i);
                        chapter_name = e.text();
                        chapter_link = "http://www.perveden.com" + e.attr("href");
                        chapter_date = doc.select("td.chapterDate").get(i).text();
                        Chapter chapter = new Chapter(chapter_name,
                                chapter_link, chapter_date, comicUrl, 0, 0);
                        comicDatabase.insertChapter(chapter);
                        listChapter.add(chapter);
                        publishProgress((i * 100) / count);
                    }
                }

            }
        } else {
            // The offline result comes straight from the database; no parsing or inserts happen.
            return comicDatabase.getAllChaptersByReadingAndDownLoad(comicUrl);
        }
        // Empty when the activity type or server code matched no parser, or the page had no
        // matching elements.
        return listChapter;
    }
}
