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
import org.jsoup.select.Elements;

/**
 * Scrapes the 21 directory pages in order. Every "a.openManga" anchor becomes a comic that is
 * saved with marker 4 and also returned to the home list.
 */
@SuppressWarnings("rawtypes")
public class AsynParseServerEdenManga extends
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
			"http://www.mangaeden.com/en-directory/",
			"http://www.mangaeden.com/en-directory/?page=2",
			"http://www.mangaeden.com/en-directory/?page=3",
			"http://www.mangaeden.com/en-directory/?page=4",
			"http://www.mangaeden.com/en-directory/?page=5",
			"http://www.mangaeden.com/en-directory/?page=6",
			"http://www.mangaeden.com/en-directory/?page=7",
			"http://www.mangaeden.com/en-directory/?page=8",
			"http://www.mangaeden.com/en-directory/?page=9",
			"http://www.mangaeden.com/en-directory/?page=10",
			"http://www.mangaeden.com/en-directory/?page=11",
			"http://www.mangaeden.com/en-directory/?page=12",
			"http://www.mangaeden.com/en-directory/?page=13",
			"http://www.mangaeden.com/en-directory/?page=14",
			"http://www.mangaeden.com/en-directory/?page=15",
			"http://www.mangaeden.com/en-directory/?page=16",
			"http://www.mangaeden.com/en-directory/?page=17",
			"http://www.mangaeden.com/en-directory/?page=18",
			"http://www.mangaeden.com/en-directory/?page=19",
			"http://www.mangaeden.com/en-directory/?page=20",
			"http://www.mangaeden.com/en-directory/?page=21" };

	// khởi tạo đối tượng cơ sở dữ liệu
	ComicDatabase comicDatabase;

	/**
	 * Khởi tạo tác vụ tải danh sách truyện từ máy chủ
	 */
	public AsynParseServerEdenManga(ComicHomeAdapter adapter,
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
		// Max 100 matches the percentages published by doInBackground.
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
		// The value 0 arrives only after the first page is parsed, so "connecting" stays up until
		// the second page is done. Later values run 4, 9, ... 95 for 21 pages and never reach 100.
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
				// Each page waits at most 10 seconds. A failed page is skipped together with its
				// progress update, and its comics are simply absent from the result.
				doc = Jsoup.connect(IndexUrls[j]).timeout(10 * 1000).get();
			} catch (IOException ex) {
				ex.printStackTrace();
				continue;
			}

			// Lấy các phần tử truyện trong trang
			Elements e = doc.select("a.openManga");
			int count = e.size();

			// Ánh xạ các dữ liệu
			for (int i = 0; i < count; i++) {
				String comic_name = e.get(i).getElementsByTag("a").text();
				// The href is site-relative, so the host is prepended. An anchor without href
				// leaves only the host.
				String comic_link = "http://www.mangaeden.com"
						+ e.get(i).getElementsByTag("a").attr("href");

				// lưu từng truyện vào cơ sở dữ liệu
				comicDatabase.insertComics(new Comic(comic_name, comic_link, 0,
						0, 4));
				// The database row gets the extra fields and marker, while the returned list holds
				// two-argument Comic objects.
				list.add(new Comic(comic_name, comic_link));
			}
			// Cập nhật Tiến trình theo gia
			this.publishProgress(j * 100 / IndexUrls.length);
		}
		return list;
	}
}
