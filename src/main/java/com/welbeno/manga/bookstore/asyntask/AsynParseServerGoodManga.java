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
 * Scrapes 20 popular-manga pages. Each "div.right_col" block yields a comic saved with marker 5.
 * Progress runs 0, 5, ... 95 and never reaches 100.
 */
@SuppressWarnings("rawtypes")
public class AsynParseServerGoodManga extends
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
			"http://www.goodmanga.net/popular-manga",
			"http://www.goodmanga.net/popular-manga/2",
			"http://www.goodmanga.net/popular-manga/3",
			"http://www.goodmanga.net/popular-manga/4",
			"http://www.goodmanga.net/popular-manga/5",
			"http://www.goodmanga.net/popular-manga/6",
			"http://www.goodmanga.net/popular-manga/7",
			"http://www.goodmanga.net/popular-manga/8",
			"http://www.goodmanga.net/popular-manga/9",
			"http://www.goodmanga.net/popular-manga/10",
			"http://www.goodmanga.net/popular-manga/11",
			"http://www.goodmanga.net/popular-manga/12",
			"http://www.goodmanga.net/popular-manga/13",
			"http://www.goodmanga.net/popular-manga/14",
			"http://www.goodmanga.net/popular-manga/15",
			"http://www.goodmanga.net/popular-manga/16",
			"http://www.goodmanga.net/popular-manga/17",
			"http://www.goodmanga.net/popular-manga/18",
			"http://www.goodmanga.net/popular-manga/19",
			"http://www.goodmanga.net/popular-manga/20" };

	// khởi tạo đối tượng cơ sở dữ liệu
	ComicDatabase comicDatabase;

	/**
	 * Khởi tạo tác vụ tải danh sách truyện từ máy chủ
	 */
	public AsynParseServerGoodManga(ComicHomeAdapter adapter,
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
				// Each page waits at most 10 seconds. A page that fails to load is skipped without
				// a progress update.
				doc = Jsoup.connect(IndexUrls[j]).timeout(10 * 1000).get();
			} catch (IOException ex) {
				ex.printStackTrace();
				continue;
			}
			// Lấy các phần tử truyện trong trang
			Elements comic = doc.select("div.right_col");
			int count = comic.size();
			// Writes the per-page block count to standard output.
			System.out.println(count);
			// Ánh xạ các dữ liệu
			for (int i = 0; i < count; i++) {
				// text() joins the text of every anchor in the block with spaces, while attr takes
				// the href of the first anchor that has one.
				String comic_name = comic.get(i).getElementsByTag("a").text();
				String comic_link = comic.get(i).getElementsByTag("a")
						.attr("href");
				// cắt bỏ phần "More" dính vào tên truyện
				if (comic_name.contains("More")) {
					// Everything from the first "More" onward is dropped wherever it occurs, then
					// the rest is trimmed.
					int index = comic_name.indexOf("More");
					comic_name = comic_name.substring(0, index).trim();
				}
				// Blocks with no anchor text or no href are neither saved nor returned. The href
				// is used as given, with no host prefix.
				if (!comic_name.equals("") && !comic_link.equals("")) {

					// lưu từng truyện vào cơ sở dữ liệu
					comicDatabase.insertComics(new Comic(comic_name,
							comic_link, 0, 0, 5));
					list.add(new Comic(comic_name, comic_link));
				}
			}
			// Cập nhật Tiến trình theo gia
			this.publishProgress(j * 100 / IndexUrls.length);
		}
		return list;
	}
}
