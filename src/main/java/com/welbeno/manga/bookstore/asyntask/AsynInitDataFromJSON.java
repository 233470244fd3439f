package com.welbeno.manga.bookstore.asyntask;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.AssetManager;
import android.os.AsyncTask;

import com.welbeno.manga.bookstore.R;
import com.welbeno.manga.bookstore.activity.HomeActivity;
import com.welbeno.manga.bookstore.adapter.ComicHomeAdapter;
import com.welbeno.manga.bookstore.database.ComicDatabase;
import com.welbeno.manga.bookstore.model.Comic;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fills the home list from the bundled comics.json. Each entry is stored in ComicDatabase and
 * added to the returned list while a progress dialog is shown.
 */
@SuppressWarnings("rawtypes")
public class AsynInitDataFromJSON extends AsyncTask<String, Integer, ArrayList<Comic>> {
	@SuppressWarnings({ "deprecation", "rawtypes" })

	// đồng bộ hiển thị tiến trình cho thông báo
	ProgressDialog progressDialog;
	// khởi tạo hiển thị trang chủ Home page
	HomeActivity activity;
	// adapter hiển thị danh sách truyện
	ComicHomeAdapter adapter;
	// khởi tạo đối tượng cơ sở dữ liệu
	ComicDatabase comicDatabase;

	// khởi tạo đối tượng cơ sở dữ liệu
	public AsynInitDataFromJSON(ComicHomeAdapter adapter, HomeActivity activity) {
		this.activity = activity;
		this.adapter = adapter;
		comicDatabase = new ComicDatabase(activity);
	}

	/**
	 * Runs on the UI thread before doInBackground, so the dialog exists before the first
	 * publishProgress reaches onProgressUpdate.
	 */
	protected void onPreExecute() {
		super.onPreExecute();
		// khởi tạo đồng bộ hiện thị tiene trình thông báo
		progressDialog = new ProgressDialog(activity);

		// thiết lập thiết lập đồng bộ hiện thị tiến trình
		progressDialog
				.setMessage(activity.getResources().getString(R.string.khoidong));

		// thiết lập đồng bộ hiện thị tiến trình không xác định
		progressDialog.setIndeterminate(false);

		// thiết lập giá trị tối đa của tiến trình
		progressDialog.setMax(100);

		// thiết lập phong cách đồng bộ hiển thị tiến trình
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);

		// hiển thị đồng bộ hiển thị tiến trình
		progressDialog.show();
	}

	protected void onPostExecute(ArrayList<Comic> result) {
		// cập nhật danh sách dữ liệu
		adapter.setList(result);

		// lưu danh sách kết quả
		activity.setRawList(result);

		// thông báo khi danh sách dữ liệu thay đổi
		adapter.notifyDataSetChanged();
		progressDialog.dismiss();
	}

	protected void onProgressUpdate(Integer... values) {
		progressDialog.setProgress(values[0]);
		super.onProgressUpdate(values);
	}

	protected ArrayList<Comic> doInBackground(String... params) {
		ArrayList<Comic> list = new ArrayList<>();
		JSONArray words;
		try {
			// đọc dữ liệu từ file JSON
			words = new JSONArray(getJsonByAssets(activity, "comics.json"));
			// With count 0 the loop never runs, so the division by count below cannot be by zero.
			// The last published value is (count-1)*100/count, e.g. 98 for 50 entries, so the bar
			// never reaches 100.
			int count = words.length();

			// duyệt từng truyện trong mảng JSON
			for (int i = 0; i < count; i++) {
				JSONObject comic_json = words.getJSONObject(i);
				// The last argument 1 marks entries from this file; the server tasks pass 4 to 7.
				Comic comic = new Comic(comic_json.getString("name"),
						comic_json.getString("link"), 0, 0, 1);

				// chèn vào cơ sở dữ liệu
				comicDatabase.insertComics(comic);

				// chèn vào danh sách
				list.add(comic);

				// cập nhật tiến trình
				this.publishProgress(i * 100 / count);
			}
		} catch (JSONException e) {
			// A missing "name" or "link" stops the loop at that entry. Comics already inserted
			// stay in the database, and the partial list is returned.
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * Đọc nội dung một file trong assets thành một chuỗi, bỏ các ký tự tab.
	 */
	private static String getJsonByAssets(Context context, String file) {
		// Lines are joined with no separator, and every tab is dropped, including tabs inside JSON
		// string values.
		String content = "";
		BufferedReader reader = null;
		try {
			AssetManager am = context.getAssets();
			InputStream is = am.open(file);
			reader = new BufferedReader(new InputStreamReader(is));
			String line = "";
			while ((line = reader.readLine()) != null) {
				line = line.replace("\n", "");
				line = line.replace("\t", "");
				content += line;
			}
		} catch (IOException e) {
			// On a read failure the text read so far is returned. An empty result makes the
			// JSONArray constructor throw, so the task ends with an empty list.
			e.printStackTrace();
		} finally {
			if (reader != null)
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
		}
		return content;
	}
}
