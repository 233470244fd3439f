/*
 * Loads a comic's web page with Jsoup on a background thread and pulls its detail fields into a
 * list of strings, starting with the comic link. The selectors depend on GlobalVar.isVietNamese
 * and on the currentServer preference; when that check is false, the work goes to
 * Parsing.InitComicParsing. A non-empty list is handed to the hosting activity's showDetailView.
 * An empty list, from a failed fetch or a page that does not match, opens a server picker instead;
 * choosing a server other than the current one stores it under currentServer and refills the
 * shared ComicHomeAdapter, either from the database or through a server-specific parsing task.
 */
package com.welbeno.manga.bookstore.asyntask;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.welbeno.manga.bookstore.R;
import com.welbeno.manga.bookstore.activity.FavoritesActivity;
import com.welbeno.manga.bookstore.activity.HistoryActivity;
import com.welbeno.manga.bookstore.activity.HomeActivity;
import com.welbeno.manga.bookstore.adapter.ComicHomeAdapter;
import com.welbeno.manga.bookstore.database.ComicDatabase;
import com.welbeno.manga.bookstore.infastructure.GlobalVar;
import com.welbeno.manga.bookstore.infastructure.Parsing;
import com.welbeno.manga.bookstore.model.Comic;

import java.io.IOException;
import java.util.ArrayList;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

public class AsynInitComic extends
		AsyncTask<String, Integer, ArrayList<String>> {

	ProgressDialog progressDialog;
	Comic comic;
	String progressMessage;
	Activity activity;
	/**
	 * Stays null when connect throws, which doInBackground tests right after; an AsyncTask
	 * instance runs only once, so no earlier page can be left here.
	 */
	Document doc;
	SharedPreferences preferences;
	SharedPreferences.Editor editor;
	ComicDatabase database;
	/**
	 * The adapter whose list the server picker replaces: the first Vietnamese entry calls setList
	 * and notifyDataSetChanged on it directly, and the other entries pass it to their tasks.
	 */
	ComicHomeAdapter adapter;

	public AsynInitComic(Activity activity, Comic comic,String progressMessage,ComicHomeAdapter adapter) {

		super();
		this.activity = activity;
		this.comic = comic;
		this.progressMessage = progressMessage;
		this.adapter = adapter;
		preferences = PreferenceManager.getDefaultSharedPreferences(activity);
		editor = preferences.edit();
		database = new ComicDatabase(activity);
	}

	@Override
	protected void onPostExecute(ArrayList<String> result) {

		progressDialog.dismiss();
		// doInBackground always returns a list, so result is non-null here.
		if (result.size() != 0) {
			// A hosting activity of any other type gets nothing beyond the dismissed dialog.
			if (activity instanceof HomeActivity) {
				((HomeActivity) activity).showDetailView(result, comic);
			} else if (activity instanceof FavoritesActivity) {
				((FavoritesActivity) activity).showDetailView(result, comic);
			}else if(activity instanceof HistoryActivity){
				((HistoryActivity) activity).showDetailView(result, comic);
			}
		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			builder.setTitle(R.string.server_error);
			// The two pickers read currentServer with different defaults: the Vietnamese one falls
			// back to the key of its first entry, the other to the key of its second entry, so on
			// a fresh install, picking the entry that matches the default starts no reload.
			if (GlobalVar.isVietNamese(preferences)) {
				String[] items = new String[] { "Server : BlogTruyen",
						"Server : Thi\u00ean \u0111\u01b0\ufffd?ng manga", "Server : VnSharing" };
				builder.setItems(items, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case 0:
							// Unlike the other entries, this one shows its toast only when
							// switching, and it takes the comics from the database rows stored for
							// server 1 rather than from the network.
							if (!preferences.getString("currentServer",
									"serverBlogTruyen").equals(
									"serverBlogTruyen")) {
								Toast.makeText(activity,
										R.string.serverBlogtruyen,
										Toast.LENGTH_SHORT).show();
								editor.putString("currentServer",
										"serverBlogTruyen");
								editor.commit();
								ArrayList<Comic> comics = database
										.getAllComicsByServer(1);
								adapter.setList(comics);
								adapter.notifyDataSetChanged();
								
							}
							break;
						case 1:
							// From this entry on, the toast shows on every pick, while the task
							// below starts only when the stored server differs.
							Toast.makeText(activity,
									R.string.serverThienduongmanga,
									Toast.LENGTH_SHORT).show();
							if (!preferences.getString("currentServer",
									"serverBlogTruyen").equals(
									"serverThienduong")) {
								editor.putString("currentServer",
										"serverThienduong");
								editor.commit();
								// The cast here and in the entries below requires the hosting
								// activity to be a HomeActivity.
								AsynParseServerThienduongmanga serverThienduongmanga = new AsynParseServerThienduongmanga(
										adapter,
										(HomeActivity) activity,
										activity.getResources().getString(
												R.string.init),
										activity.getResources().getString(
												R.string.serverThienDuong));
								serverThienduongmanga
										.execute("http://thienduongmanga.com/xep-hang");
							}
							break;
						case 2:
							Toast.makeText(activity, R.string.serverVnSharing,
									Toast.LENGTH_SHORT).show();
							if (!preferences.getString("currentServer",
									"serverBlogTruyen").equals("serverVnsharing")) {
								editor.putString("currentServer",
										"serverVnsharing");
								editor.commit();
								AsynParseServerVnsharing asynParseServerVnsharing = new AsynParseServerVnsharing(
										adapter, (HomeActivity) activity,
										activity.getString(R.string.init),
										activity.getString(R.string.serverVNsharing));
								asynParseServerVnsharing.execute();
							}
							break;
						}
					}
				});
			} else {
				String[] items = new String[] { "MangaFox", "MangaReader",
						"GoodManga", "EdenManga" };
				builder.setItems(items, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case 0:
							Toast.makeText(activity, "serverMangaFox",
									Toast.LENGTH_SHORT).show();
							if (!preferences.getString("currentServer",
									"serverMangaReader").equals("serverMangaFox")) {
								editor.putString("currentServer",
										"serverMangaFox");
								editor.commit();
								AsynParseServerMangaFox serverMangaFox = new AsynParseServerMangaFox(
										adapter,
										(HomeActivity) activity,
										activity.getResources().getString(
												R.string.init),
										activity.getResources().getString(
												R.string.serverMangaFox));
								// This task receives the server key itself as its execute
								// argument, while the other English-list tasks are started without
								// arguments.
								serverMangaFox
										.execute("serverMangaFox");
							}
							break;
						case 1:
							Toast.makeText(activity,
									R.string.serverMangaReader,
									Toast.LENGTH_SHORT).show();
							if (!preferences.getString("currentServer",
									"serverMangaReader").equals(
									"serverMangaReader")) {
								editor.putString("currentServer",
										"serverMangaReader");
								editor.commit();
								AsynParseServerMangaReader serverMangaReader = new AsynParseServerMangaReader(
										adapter,
										(HomeActivity) activity,
										activity.getResources().getString(
												R.string.init),
										activity.getResources().getString(
												R.string.serverMangaReader));
								serverMangaReader.execute();
							}
							break;
						case 2:
							Toast.makeText(activity,
									R.string.serverGoodManga,
									Toast.LENGTH_SHORT).show();
							if (!preferences.getString("currentServer",
									"serverMangaReader").equals(
									"serverGoodManga")) {
								editor.putString("currentServer",
										"serverGoodManga");
								editor.commit();
								AsynParseServerGoodManga asynParseServerGoodManga = new AsynParseServerGoodManga(
										adapter,
										(HomeActivity) activity,
										activity.getString(R.string.init),
										activity.getString(R.string.serverGoodManga));
								asynParseServerGoodManga.execute();
							}
							break;
						case 3:
							Toast.makeText(activity,
									R.string.serverEdenManga,
									Toast.LENGTH_SHORT).show();
							if (!preferences.getString("currentServer",
									"serverMangaReader").equals(
									"serverMangaEdenEng")) {
								editor.putString("currentServer",
										"serverMangaEdenEng");
								editor.commit();
								AsynParseServerEdenManga asynParseServerEdenManga = new AsynParseServerEdenManga(
										adapter,
										(HomeActivity) activity,
										activity.getString(R.string.init),
										activity.getString(R.string.serverEdenManga));
								asynParseServerEdenManga.execute();
							}
							break;
						case 4:
							Toast.makeText(activity,
									R.string.serverPervEdenManga,
									Toast.LENGTH_SHORT).show();
							if (!preferences.getString("currentServer",
									"serverMangaReader").equals(
									"serverPervEng")) {
								editor.putString("currentServer",
										"serverPervEng");
								editor.commit();
								AsynParseServerEdenManga asynParseServerEdenManga = new AsynParseServerEdenManga(
										adapter,
										(HomeActivity) activity,
										activity.getString(R.string.init),
										activity.getString(R.string.serverEdenManga));
								asynParseServerEdenManga.execute();
							}	
							break;
						}
					}
				});
			}

			builder.create().show();

		}
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// Runs on the UI thread before doInBackground, with the comic name as title; onPostExecute
		// dismisses it on both outcomes.
		progressDialog = ProgressDialog.show(activity, comic.getName(),
				progressMessage);
	}

	@Override
	protected ArrayList<String> doInBackground(String... params) {
		ArrayList<String> result = new ArrayList<String>();
		try {
			// Allows 10000 ms; a timeout or any other IOException is only printed and leaves doc
			// null.
			doc = Jsoup.connect(comic.getLink()).timeout(10000).get();

		} catch (IOException e) {
			e.printStackTrace();
		}
		// an empty result makes onPostExecute offer the server list
		if (doc == null) {
			return result;
		}
		// A page without the elements that a parser reads gives the empty result, as a failed fetch
		// does, so the server picker shows.
		try {
			if (GlobalVar.isVietNamese(preferences)) {
				// If currentServer holds none of the three Vietnamese keys, for example one saved
				// while the other language was active, no branch adds anything and the empty
				// result brings up the picker.
				if (preferences.getString("currentServer", "serverBlogTruyen")
						.equals("serverBlogTruyen")) {
					// Each get(n) assumes the page has at least n+1 matches. A changed layout throws
					// IndexOutOfBoundsException, caught below.
					Elements root = doc.getElementsByClass("nd_truyen");
					// Entries are added in a fixed order: link, name, cover image src, description
					// text, then the text of the first font element.
					result.add(comic.getLink());
					result.add(comic.getName());
					result.add(root.get(0).getElementsByTag("a").get(1)
							.getElementsByTag("img").get(0).attr("src"));
					result.add(root.get(0).getElementsByTag("div").get(3)
							.getElementsByTag("div").get(0)
							.getElementsByTag("div").get(2).text());
					result.add(root.get(0).getElementsByTag("font").get(0).text());

				} else if (preferences.getString("currentServer",
						"serverBlogTruyen").equals("serverThienduong")) {
					result.add(comic.getLink());
					// The name is the text of the first span.series-info with a fixed text
					// removed, and the fifth entry comes from the third such span.
					result.add(doc.select("span.series-info").get(0)
							.getElementsByTag("span").text()
							.replace("T\u1ef1a \u0111\ufffd? truy\u1ec7n: ", ""));
					// The site's root address is put in front of the img src.
					result.add("http://thienduongmanga.com"
							+ doc.select("div.title-logo1").get(0)
									.getElementsByTag("img").attr("src"));
					result.add(doc.select("div.gioithieu-chitiet").get(0).text());
					result.add(doc.select("span.series-info").get(2)
							.getElementsByTag("a").text());

				} else if (preferences.getString("currentServer",
						"serverBlogTruyen").equals("serverVnsharing")) {

					result.add(comic.getLink());
					result.add(doc.select("a.bigChar").text());
					result.add(doc.select("div.rightBox").get(0)
							.select("div.barContent").get(0)
							.getElementsByTag("div").get(0)
							.getElementsByTag("img").attr("src"));
					// The description joins the sixth and seventh paragraphs of the first
					// barContent block with a newline, and removes a fixed text from the second.
					result.add(doc.getElementsByClass("barContent").get(0)
							.getElementsByTag("p").get(5).text()
							+ "\n"
							+ doc.getElementsByClass("barContent").get(0)
									.getElementsByTag("p").get(6).text()
									.replace("Sơ lược", ""));
					// Takes the last a.dotUnder link. With no matches, get(-1) throws and is caught
					// below.
					result.add(doc.select("a.dotUnder")
							.get(doc.select("a.dotUnder").size() - 1).text());
				}
			} else {
				// The returned list replaces result, so whatever the parser returns is what
				// onPostExecute sees.
				result = Parsing.InitComicParsing(
						comic, result, preferences, doc);
			}
		} catch (IndexOutOfBoundsException e) {
			e.printStackTrace();
			// A fresh empty list is returned because link and name may already be in result, and a
			// non-empty partial list would otherwise reach showDetailView.
			return new ArrayList<String>();
		}
		return result;
	}

}
