/*
 * Walks 37 fixed listing pages of one comic site in a background task. It reads the first table
 * body of each page and turns every row that carries a link into a comic name and link. Pages that
 * fail or lack a table body are skipped, so the result holds whatever loaded. onPreExecute builds
 * the progress dialog, doInBackground reports a percentage per page, and onPostExecute dismisses
 * the dialog and hands the list to the adapter and the activity. Every parsed comic is also
 * inserted into ComicDatabase.
 */
package com.welbeno.manga.bookstore.asyntask;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.widget.Toast;

import com.welbeno.manga.bookstore.R;
import com.welbeno.manga.bookstore.activity.HomeActivity;
import com.welbeno.manga.bookstore.adapter.ComicHomeAdapter;
import com.welbeno.manga.bookstore.database.ComicDatabase;
import com.welbeno.manga.bookstore.model.Comic;

import java.io.IOException;
import java.util.ArrayList;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class AsynParseServerVnsharing extends AsyncTask<String, Integer, ArrayList<Comic>> {
    public Document doc;
    ProgressDialog progressDialog;
    ComicHomeAdapter adapter;
    HomeActivity activity;
    String progressMessage, progressTitle;
    ComicDatabase comicDatabase;

    public AsynParseServerVnsharing(ComicHomeAdapter adapter, HomeActivity activity, String progressMessage, String progressTitle) {
        this.adapter = adapter;
        this.activity = activity;
        this.progressMessage = progressMessage;
        this.progressTitle = progressTitle;
        // Created from the activity when the task is built and used later from doInBackground on
        // the worker thread.
        comicDatabase = new ComicDatabase(activity);
    }

    /**
     * Read in array order by doInBackground; its length sets both the loop bound and the progress
     * denominator.
     */
    String[] xemnhieu = new String[]{"http://truyen.vnsharing.net/DanhSach/XemNhieu?page=1", "http://truyen.vnsharing.net/DanhSach/XemNhieu?page=2", "http://truyen.vnsharing.net/DanhSach/XemNhieu?page=3", "http://truyen.vnsharing.net/DanhSach/XemNhieu?page=4", "http://truyen.vnsharing.net/DanhSach/XemNhieu?page=5", "http://truyen.vnsharing.net/DanhSach/XemNhieu?page=6", "http://truyen.vnsharing.net/DanhSach/XemNhieu?page=7", "http://truyen.vnsharing.net/DanhSach/XemNhieu?page=8", "http://truyen.vnsharing.net/DanhSach/XemNhieu?page=9", "http://truyen.vnsharing.net/DanhSach/XemNhieu?page=10", "http://truyen.vnsharing.net/DanhSach/XemNhieu?page=11", "http://truyen.vnsharing.net/DanhSach/XemNhieu?page=12", "http://truyen.vnsharing.net/DanhSach/XemNhieu?page=13", "http://truyen.vnsharing.net/DanhSach/XemNhieu?page=14", "http://truyen.vnsharing.net/DanhSach/XemNhieu?page=15", "http://truyen.vnsharing.net/DanhSach/XemNhieu?page=16", "http://truyen.vnsharing.net/DanhSach/XemNhieu?page=17", "http://truyen.vnsharing.net/DanhSach/XemNhieu?page=18", "http://truyen.vnsharing.net/DanhSach/XemNhieu?page=19", "http://truyen.vnsharing.net/DanhSach/XemNhieu?page=20", "http://truyen.vnsharing.net/DanhSach/XemNhieu?page=21", "http://truyen.vnsharing.net/DanhSach/XemNhieu?page=22", "http://truyen.vnsharing.net/DanhSach/XemNhieu?page=23", "http://truyen.vnsharing.net/DanhSach/XemNhieu?page=24", "http://truyen.vnsharing.net/DanhSach/XemNhieu?page=25", "http://truyen.vnsharing.net/DanhSach/XemNhieu?page=26", "http://truyen.vnsharing.net/DanhSach/XemNhieu?page=27", "http://truyen.vnsharing.net/DanhSach/XemNhieu?page=28", "http://truyen.vnsharing.net/DanhSach/XemNhieu?page=29", "http://truyen.vnsharing.net/DanhSach/XemNhieu?page=30", "http://truyen.vnsharing.net/DanhSach/XemNhieu?page=31", "http://truyen.vnsharing.net/DanhSach/XemNhieu?page=32", "http://truyen.vnsharing.net/DanhSach/XemNhieu?page=33", "http://truyen.vnsharing.net/DanhSach/XemNhieu?page=34", "http://truyen.vnsharing.net/DanhSach/XemNhieu?page=35", "http://truyen.vnsharing.net/DanhSach/XemNhieu?page=36", "http://truyen.vnsharing.net/DanhSach/XemNhieu?page=37"};

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage(progressMessage);
        progressDialog.setTitle(progressTitle);
        progressDialog.setIndeterminate(false);
        // A maximum of 100 matches the percentages computed per page in doInBackground.
        progressDialog.setMax(100);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.show();
    }

    @Override
    protected void onPostExecute(ArrayList<Comic> result) {
        progressDialog.dismiss();
        // Nothing loaded: the device is offline or the site did not answer.
        if (result.size() == 0) {
            Toast.makeText(activity, R.string.moWifihay3GdeTaiTruyen, Toast.LENGTH_SHORT).show();
        }
        // A run that loads nothing still replaces the adapter's list with the empty one; the
        // adapter and the activity share the same list instance.
        adapter.setList(result);
        adapter.notifyDataSetChanged();
        activity.setRawList(result);
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        // Zero arrives only after the first page finishes, so the connecting text lasts through
        // the second page's fetch.
        if (values[0] == 0)
            progressDialog.setMessage("connecting to server ...");
        else
            progressDialog.setMessage("Downloading....");
        progressDialog.setProgress(values[0]);
        super.onProgressUpdate(values);

    }

    @Override
    protected ArrayList<Comic> doInBackground(String... params) {
        // params is not read; the URLs come only from xemnhieu.
        ArrayList<Comic> list = new ArrayList<Comic>();
        int count = xemnhieu.length;
        for (int j = 0; j < count; j++) {
            try {
                // Each page gets 10 seconds; a failed page is skipped without publishing progress,
                // and later pages are still tried.
                doc = Jsoup.connect(xemnhieu[j]).timeout(10000).get();

            } catch (IOException ex) {
                ex.printStackTrace();
                continue;
            }
            // A page without a table body, such as an empty page past the last one, is skipped
            // like one that fails to load.
            if (doc.getElementsByTag("tbody").isEmpty()) {
                continue;
            }
            // Only the rows of the first table body are read; any later table on the page is
            // ignored.
            Elements tr = doc.getElementsByTag("tbody").get(0).getElementsByTag("tr");
            System.out.println(tr.size());
            // The first two rows are always skipped, so a body with two rows or fewer yields no
            // comics.
            for (int i = 2; i < tr.size(); i++) {
                // Only the first cell of each row is examined.
                Element detail = tr.get(i).getElementsByTag("td").get(0);
                // A row without a link is no comic.
                if (detail.getElementsByTag("a").isEmpty()) {
                    continue;
                }
                String comic_name = detail.getElementsByTag("a").text();
                // The href is cut at its first "?", if any, and "?confirm=yes" is appended. For
                // example, "/p?x=1" becomes the host followed by "/p?confirm=yes".
                String comic_link = "http://truyen.vnsharing.net" + detail.getElementsByTag("a").attr("href").split("\\?")[0] + "?confirm=yes";
                // Every comic goes to the database with fixed extra arguments, while a
                // two-argument Comic goes to the returned list; repeated links across pages are
                // not filtered here.
                comicDatabase.insertComics(new Comic(comic_name, comic_link,0,0,3));
                list.add(new Comic(comic_name, comic_link));
            }
            // With 37 pages the last call publishes 36 * 100 / 37 = 97, and skipped pages publish
            // nothing, so the bar can jump between updates.
            publishProgress(j * 100 / (count));
        }
        return list;
    }
}
