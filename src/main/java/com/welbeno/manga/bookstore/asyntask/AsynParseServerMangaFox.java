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
 * Scrapes 21 directory pages. Each li under the first "ul.list" yields a comic saved with marker
 * 6.
 */
@SuppressWarnings("rawtypes")
public class AsynParseServerMangaFox extends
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
	String[] mangaFox = { "http://mangafox.me/directory/",
			"http://mangafox.me/directory/2.htm",
			"http://mangafox.me/directory/3.htm",
			"http://mangafox.me/directory/4.htm",
			"http://mangafox.me/directory/5.htm",
			"http://mangafox.me/directory/6.htm",
			"http://mangafox.me/directory/7.htm",
			"http://mangafox.me/directory/8.htm",
			"http://mangafox.me/directory/9.htm",
			"http://mangafox.me/directory/10.htm",
			"http://mangafox.me/directory/11.htm",
			"http://mangafox.me/directory/12.htm",
			"http://mangafox.me/directory/13.htm",
			"http://mangafox.me/directory/14.htm",
			"http://mangafox.me/directory/15.htm",
			"http://mangafox.me/directory/16.htm",
			"http://mangafox.me/directory/17.htm",
			"http://mangafox.me/directory/18.htm",
			"http://mangafox.me/directory/19.htm",
			"http://mangafox.me/directory/20.htm",
			"http://mangafox.me/directory/21.htm", };
	// khởi tạo đối tượng cơ sở dữ liệu
	ComicDatabase comicDatabase;

	/**
	 * Khởi tạo tác vụ tải danh sách truyện từ máy chủ
	 */
	public AsynParseServerMangaFox(ComicHomeAdapter adapter,
			HomeActivity activity, String progressMessage, String progressTitle) {
		this.adapter = adapter;
		this.activity = activity;
		this.progressMessage = progressMessage;
		this.progressTitle = progressTitle;
		comicDatabase = new ComicDatabase(activity);
	}

	@Override
	protected void onPreExecute() {
		// Max is left at the ProgressDialog default of 100. The dialog cannot be cancelled, so it
		// stays up until onPostExecute dismisses it.
		super.onPreExecute();
		// khởi tạo đồng bộ hiện thị tiene trình thông báo
		progressDialog = new ProgressDialog(activity);
		// thiết lập thiết lập đồng bộ hiện thị tiến trình
		progressDialog.setMessage(progressMessage);
		// Hiển thị tiêu đề hội thoại
		progressDialog.setTitle(progressTitle);
		// thiết lập đồng bộ hiện thị tiến trình không xác định
		progressDialog.setIndeterminate(false);
		// không cho phép hủy hộp thoại tiến trình
		progressDialog.setCancelable(false);
		// thiết lập phong cách đồng bộ hiển thị tiến trình
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		// hiển thị đồng bộ hiển thị tiến trình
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
		for (int j = 0; j < mangaFox.length; j++) {
			// Tạo Kết Nối
			try {
				// Each page waits at most 6 seconds here. On IOException the page and its progress
				// update are skipped.
				doc = Jsoup.connect(mangaFox[j]).timeout(6000).get();
			} catch (IOException e1) {
				e1.printStackTrace();
				continue;
			}
			// A page without a "ul.list", such as an error page, is skipped like one that fails
			// to load.
			if (doc.select("ul.list").isEmpty()) {
				continue;
			}
			// Lấy các phần tử truyện trong trang
			Elements li_tabs = doc.select("ul.list").get(0)
					.getElementsByTag("li");
			int count = li_tabs.size();
			// Ánh xạ các dữ liệu
			for (int i = 0; i < count; i++) {
				Element e2 = li_tabs.get(i).select("div.manga_text").first();
				// An li without a "div.manga_text" holding an anchor is no comic.
				if (e2 == null || e2.getElementsByTag("a").isEmpty()) {
					continue;
				}
				// Link and name come from the same first anchor, and the href is stored as given.
				String comic_link = e2.getElementsByTag("a").get(0)
						.attr("href");
				String comic_name = e2.getElementsByTag("a").get(0).text();
				// lưu từng truyện vào cơ sở dữ liệu
				comicDatabase.insertComics(new Comic(comic_name, comic_link, 0,
						0, 6));
				list.add(new Comic(comic_name, comic_link));
			}
			// Cập nhật Tiến trình theo gia
			this.publishProgress(j * 100 / mangaFox.length);
		}
		// The last progress published is 20*100/21 = 95.
		return list;
	}
}
