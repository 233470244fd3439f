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

/**
 * Scrapes 18 "popular" pages whose path offsets step by 30, from 0 to 510. Each "mangaresultitem"
 * under "mangaresults" yields a comic saved with marker 7.
 */
@SuppressWarnings("rawtypes")
public class AsynParseServerMangaReader extends
		AsyncTask<String, Integer, ArrayList<Comic>> {
	// đối tượng hiển thị tiến trình tải
	ProgressDialog progressDialog;
	// nơi phân tích lớp tài liệu
	public Document doc;
	// khởi tạo hiển thị trang chủ Home page
	HomeActivity activity;
	// adapter hiển thị danh sách truyện
	ComicHomeAdapter adapter;
	// tiêu đề tiến trình hộp thoại
	String progressMessage, progressTitle;
	// Thiết lập Đường dẫn Đến Server
	public static String[] IndexUrls = {
			"http://www.mangareader.net/popular",
			"http://www.mangareader.net/popular/30",
			"http://www.mangareader.net/popular/60",
			"http://www.mangareader.net/popular/90",
			"http://www.mangareader.net/popular/120",
			"http://www.mangareader.net/popular/150",
			"http://www.mangareader.net/popular/180",
			"http://www.mangareader.net/popular/210",
			"http://www.mangareader.net/popular/240",
			"http://www.mangareader.net/popular/270",
			"http://www.mangareader.net/popular/300",
			"http://www.mangareader.net/popular/330",
			"http://www.mangareader.net/popular/360",
			"http://www.mangareader.net/popular/390",
			"http://www.mangareader.net/popular/420",
			"http://www.mangareader.net/popular/450",
			"http://www.mangareader.net/popular/480",
			"http://www.mangareader.net/popular/510" };

	// khởi tạo đối tượng cơ sở dữ liệu
	ComicDatabase comicDatabase;

	/**
	 * Khởi tạo tác vụ tải danh sách truyện từ máy chủ
	 */
	public AsynParseServerMangaReader(ComicHomeAdapter adapter,
			HomeActivity activity, String progressMessage, String progressTitle) {
		this.adapter = adapter;
		this.activity = activity;
		this.progressMessage = progressMessage;
		this.progressTitle = progressTitle;
		comicDatabase = new ComicDatabase(activity);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		progressDialog = new ProgressDialog(activity);
		progressDialog.setMessage(progressMessage);
		progressDialog.setTitle(progressTitle);
		progressDialog.setIndeterminate(false);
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
		adapter.setList(result);
		adapter.notifyDataSetChanged();
		activity.setRawList(result);
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		if (values[0] == 0) {
			progressDialog.setMessage("connecting to server ...");
		} else {
			progressDialog.setMessage(activity.getResources().getString(
					R.string.init));
		}
		progressDialog.setProgress(values[0]);
		super.onProgressUpdate(values);
	}

	@Override
	protected ArrayList<Comic> doInBackground(String... params) {
		ArrayList<Comic> list = new ArrayList<Comic>();
		// Vòng lặp Đọc dữ liệu
		for (int j = 0; j < IndexUrls.length; j++) {
			// Tạo Kết Nối
			try {
				// Each page waits at most 10 seconds. A failed page is skipped without a progress
				// update.
				doc = Jsoup.connect(IndexUrls[j]).timeout(10 * 1000).get();
			} catch (IOException ex) {
				ex.printStackTrace();
				continue;
			}
			// A page without an element with id "mangaresults", such as an error page, is skipped
			// like one that fails to load.
			if (doc.getElementById("mangaresults") == null) {
				continue;
			}
			// Lấy các phần tử truyện trong trang
			Elements items = doc.getElementById("mangaresults").getElementsByClass("mangaresultitem");
			int count = items.size();
			// Ánh xạ các dữ liệu
			for (int i = 0; i < count; i++) {
				Element item = items.get(i);
				// Uses the first h3 of each item, and its relative href gets the host prepended.
				// An item without an h3 is no comic.
				if (item.getElementsByTag("h3").isEmpty()) {
					continue;
				}
				String comic_link = "http://www.mangareader.net"
						+ item.getElementsByTag("h3").get(0).getElementsByTag("a").attr("href");
				String comic_name = item.getElementsByTag("h3").get(0)
						.getElementsByTag("a").text();
				comicDatabase.insertComics(new Comic(comic_name, comic_link, 0,
						0, 7));
				list.add(new Comic(comic_name, comic_link));
			}
			// Cập nhật Tiến trình theo gia
			this.publishProgress(j * 100 / IndexUrls.length);
		}
		// Progress was published per page as j*100/18, giving 0, 5, 11, ... 94, so the bar never
		// reaches 100 before dismissal.
		return list;
	}
}
