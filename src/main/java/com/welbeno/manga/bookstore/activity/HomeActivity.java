/*
 * Runs the home screen: a list of comics from one chosen server, with a search bar, a detail panel
 * and a server menu. onCreate builds the list in initView from ComicDatabase, picked by the
 * "language" and "currentServer" preferences, and starts a background parse task when nothing is
 * stored; initListener then wires the buttons. The context menu stores a newly chosen server and
 * reloads or re-fetches its list. Search and detail views swap the adapter's list, and back
 * presses or hideDetailView put rawList back. Scroll position is saved per server in onPause and
 * restored in onResume.
 */
package com.welbeno.manga.bookstore.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.welbeno.manga.bookstore.R;
import com.welbeno.manga.bookstore.adapter.ComicHomeAdapter;
import com.welbeno.manga.bookstore.asyntask.AsynInitDataFromJSON;
import com.welbeno.manga.bookstore.asyntask.AsynParseServerEdenManga;
import com.welbeno.manga.bookstore.asyntask.AsynParseServerGoodManga;
import com.welbeno.manga.bookstore.asyntask.AsynParseServerMangaFox;
import com.welbeno.manga.bookstore.asyntask.AsynParseServerMangaReader;
import com.welbeno.manga.bookstore.asyntask.AsynParseServerPervEden;
import com.welbeno.manga.bookstore.asyntask.AsynParseServerThienduongmanga;
import com.welbeno.manga.bookstore.asyntask.AsynParseServerVnsharing;
import com.welbeno.manga.bookstore.database.ComicDatabase;
import com.welbeno.manga.bookstore.infastructure.GlobalVar;
import com.welbeno.manga.bookstore.model.Comic;
import com.welbeno.manga.bookstore.view.DetailView;
import com.welbeno.manga.bookstore.view.SearchView;

import java.util.ArrayList;

public class HomeActivity extends Activity {

	/**
	 * Static, so the static hideDetailView can reset it. It shows rawList or, while searching, a
	 * result list set through SearchResult.
	 */
	static ComicHomeAdapter adapter;
	public static Button btnSearch;
	public static Button btnServer;
	/**
	 * Static, so it outlives this activity instance within the process. initView loads from the
	 * database only while it is empty, so a recreated activity reuses the list already held.
	 */
	public static ArrayList<Comic> rawList = new ArrayList<Comic>();
	ListView listView;
	LinearLayout searchLayout;
	public static SearchView searchView;
	ComicDatabase database;
	SharedPreferences preferences;
	SharedPreferences.Editor editor;
	public static DetailView detailView;
	RelativeLayout homeMainView;
	/**
	 * Written only in onPause, just before it is stored.
	 */
	int index;
	ImageView server_ic;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_home);

		database = new ComicDatabase(getApplicationContext());
		preferences = PreferenceManager.getDefaultSharedPreferences(this);
		// This editor serves the menu and the vote button; onPause takes a fresh one.
		editor = preferences.edit();
		server_ic = (ImageView) findViewById(R.id.server_ic);
		initView();
		initListener();
	}

	public void setRawList(ArrayList<Comic> rawList) {
		HomeActivity.rawList = rawList;
	}

	private void initView() {

		searchLayout = (LinearLayout) findViewById(R.id.layout_search);
		listView = (ListView) findViewById(R.id.home_listView);
		btnSearch = (Button) findViewById(R.id.search_btn);
		btnServer = (Button) findViewById(R.id.btn_server);
		homeMainView = (RelativeLayout) findViewById(R.id.mainview_home);
		// The branches below assign rawList a new list, which the adapter is given after them.
		adapter = new ComicHomeAdapter(HomeActivity.this, rawList);
		// Example: language "en" with no currentServer stored falls to the default
		// "serverMangaReader", shows its toast and loads id 7. Language "vi" with none stored
		// takes the BlogTruyen branch. A stored server from the other language's set matches no
		// branch, so rawList stays empty.
		if (rawList.size() == 0) {
			if (preferences.getString("language", "en").equals("en")) {
				if (preferences.getString("currentServer", "serverMangaReader")
						.equals("serverMangaFox")) {
					rawList = database.getAllComicsByServer(6);
					// A fetch starts only when nothing is stored for this server and a network is
					// available. The server icon is set either way.
					if (rawList.size() == 0
							&& GlobalVar
									.isNetworkAvailable(getApplicationContext())) {
						AsynParseServerMangaFox serverMangaFox = new AsynParseServerMangaFox(
								adapter, HomeActivity.this,
								getString(R.string.initFirstRUn),
								getString(R.string.serverMangaFox));
						serverMangaFox.execute();
					}
					server_ic.setBackgroundDrawable(getResources()
							.getDrawable(R.drawable.ser_mangafox_ic));
				} else if (preferences.getString("currentServer",
						"serverMangaReader").equals("serverMangaReader")) {
					Toast.makeText(getApplicationContext(),
							R.string.serverMangaReader, Toast.LENGTH_SHORT).show();
					rawList = database.getAllComicsByServer(7);
					if (rawList.size() == 0
							&& GlobalVar
									.isNetworkAvailable(getApplicationContext())) {
						AsynParseServerMangaReader serverMangaReader = new AsynParseServerMangaReader(
								adapter, HomeActivity.this,
								getString(R.string.initFirstRUn),
								getString(R.string.serverMangaReader));
						serverMangaReader.execute();
					}
					server_ic.setBackgroundDrawable(getResources()
							.getDrawable(R.drawable.ser_mangareader_ic));
				} else if (preferences.getString("currentServer",
						"serverMangaReader").equals("serverGoodManga")) {
					Toast.makeText(getApplicationContext(),
							R.string.serverGoodManga, Toast.LENGTH_SHORT).show();
					rawList = database.getAllComicsByServer(5);
					if (rawList.size() == 0
							&& GlobalVar
									.isNetworkAvailable(getApplicationContext())) {
						AsynParseServerGoodManga goodManga = new AsynParseServerGoodManga(
								adapter, HomeActivity.this,
								getString(R.string.initFirstRUn),
								getString(R.string.serverGoodManga));
						goodManga.execute();
					}
					server_ic.setBackgroundDrawable(getResources()
							.getDrawable(R.drawable.ser_goodmanga_ic));
				} else if (preferences.getString("currentServer",
						"serverMangaReader").equals("serverMangaEdenEng")) {
					Toast.makeText(getApplicationContext(),
							R.string.serverEdenManga, Toast.LENGTH_SHORT).show();
					rawList = database.getAllComicsByServer(4);
					if (rawList.size() == 0
							&& GlobalVar
									.isNetworkAvailable(getApplicationContext())) {
						AsynParseServerEdenManga edenManga = new AsynParseServerEdenManga(
								adapter, HomeActivity.this,
								getString(R.string.initFirstRUn),
								getString(R.string.serverEdenManga));
						edenManga.execute();
					}
					server_ic.setBackgroundDrawable(getResources()
							.getDrawable(R.drawable.ser_edenmanga_ic));
				} else if (preferences.getString("currentServer",
						"serverMangaReader").equals("serverPervEng")) {
					Toast.makeText(getApplicationContext(),
							R.string.serverPervEdenManga, Toast.LENGTH_SHORT).show();
					rawList = database.getAllComicsByServer(8);
					if (rawList.size() == 0
							&& GlobalVar
									.isNetworkAvailable(getApplicationContext())) {
						AsynParseServerPervEden pervManga = new AsynParseServerPervEden(
								adapter, HomeActivity.this,
								getString(R.string.initFirstRUn),
								getString(R.string.serverPervEdenManga));
						pervManga.execute();
					}
					server_ic.setBackgroundDrawable(getResources()
							.getDrawable(R.drawable.ser_pervedenmanga_ic));
				}
			} else if (preferences.getString("language", "en").equals("vi")) {
				if (preferences.getString("currentServer", "serverBlogTruyen")
						.equals("serverBlogTruyen")) {
					rawList = database.getAllComicsByServer(1);

					// In this branch the task starts on an empty store without a network check,
					// and it takes only the adapter and activity.
					if (rawList.size() == 0) {
						AsynInitDataFromJSON asynInitDataFromJSON = new AsynInitDataFromJSON(
								adapter, HomeActivity.this);
						asynInitDataFromJSON.execute();
					}
					server_ic.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.serv_blogtruyen_ic));

				} else if (preferences.getString("currentServer",
						"serverBlogTruyen").equals("serverThienduong")) {
					// Thienduong and Vnsharing load only what is stored; no task starts here.
					rawList = database.getAllComicsByServer(2);
					server_ic.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.serv_thienduong_ic));
				} else if (preferences.getString("currentServer",
						"serverBlogTruyen").equals("serverVnsharing")) {
					rawList = database.getAllComicsByServer(3);
					server_ic.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.serv_vnsharing_ic));
				}
			}
		}
		adapter.setList(rawList);
		listView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		// The SearchView is built over the final rawList and added hidden, so searchView is
		// non-null from here on, which onKeyDown relies on.
		searchView = new SearchView(this, rawList, adapter);
		searchLayout.addView(searchView);
		searchView.setVisibility(View.GONE);
	}

	private void initListener() {
		// Toggles search. Closing puts rawList back into the adapter, undoing any SearchResult
		// list. Opening adds another SearchView to searchLayout each time, and the earlier ones
		// stay in it, hidden.
		btnSearch.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (searchView != null && searchView.isShown()) {
					searchView.setVisibility(View.GONE);
					adapter.setList(rawList);
					adapter.notifyDataSetChanged();
				} else {
					searchView = new SearchView(HomeActivity.this, rawList,
							adapter);
					searchLayout.addView(searchView);
					searchView.setVisibility(View.VISIBLE);
				}

			}
		});

		btnServer.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (searchView != null && searchView.isShown()) {
					searchView.setVisibility(View.GONE);
					adapter.setList(rawList);
					adapter.notifyDataSetChanged();
				}
				// openContextMenu needs the view to be registered, and leads to
				// onCreateContextMenu.
				registerForContextMenu(btnServer);
				openContextMenu(v);
			}
		});
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		// The header shows the raw stored preference value, not a display name.
		menu.setHeaderTitle(preferences.getString("currentServer",
				"serverBlogTruyen"));
		// Item ids 1 to 8 are read by onContextItemSelected and are not the server ids passed to
		// getAllComicsByServer; for example item 4 is MangaFox, which initView loads as server 6.
		if (GlobalVar.isVietNamese(preferences)) {
			menu.add(Menu.NONE, 1, Menu.NONE, R.string.serverBlogtruyen);
			menu.add(Menu.NONE, 2, Menu.NONE, R.string.serverThienduongmanga);
			menu.add(Menu.NONE, 3, Menu.NONE, R.string.serverVnSharing);
		} else {
			menu.add(Menu.NONE, 4, Menu.NONE, R.string.serverMangaFox);
			menu.add(Menu.NONE, 5, Menu.NONE, R.string.serverMangaReader);
			menu.add(Menu.NONE, 6, Menu.NONE, R.string.serverGoodManga);
			menu.add(Menu.NONE, 7, Menu.NONE, R.string.serverEdenManga);
			menu.add(Menu.NONE, 8, Menu.NONE, R.string.serverPervEdenManga);
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Each case acts only when the chosen server differs from the stored one, so picking the
		// current server does nothing beyond the toast. The stored strings must equal those tested
		// in initView, or the next launch matches no branch. commit writes synchronously before
		// any task starts.
		switch (item.getItemId()) {
		case 1:
			if (!preferences.getString("currentServer", "serverBlogTruyen")
					.equals("serverBlogTruyen")) {
				// Unlike the other cases, this toast shows only on a change.
				Toast.makeText(getApplicationContext(), "Blog Truyen", Toast.LENGTH_SHORT)
						.show();
				editor.putString("currentServer", "serverBlogTruyen");
				editor.commit();
				// Only this case loads from the database and replaces rawList through setRawList.
				// Cases 2 to 8 start a parse task with the shared adapter and leave rawList as it
				// is here.
				ArrayList<Comic> comics = database.getAllComicsByServer(1);
				setRawList(comics);
				adapter.setList(comics);
				adapter.notifyDataSetChanged();
				server_ic.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.serv_blogtruyen_ic));

			}
			break;
		case 2:
			Toast.makeText(getApplicationContext(), "Thien Duong Manga", Toast.LENGTH_SHORT)
					.show();
			if (!preferences.getString("currentServer", "serverBlogTruyen")
					.equals("serverThienduong")) {
				editor.putString("currentServer", "serverThienduong");
				editor.commit();

				AsynParseServerThienduongmanga serverThienduongmanga = new AsynParseServerThienduongmanga(
						adapter, HomeActivity.this, getString(R.string.init),
						getString(R.string.serverThienDuong));
				serverThienduongmanga
						.execute("http://thienduongmanga.com/xep-hang");
				server_ic.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.serv_thienduong_ic));

			}
			break;
		case 3:
			Toast.makeText(getApplicationContext(), "VnSharing", Toast.LENGTH_SHORT).show();
			if (!preferences.getString("currentServer", "serverBlogTruyen")
					.equals("serverVnsharing")) {
				editor.putString("currentServer", "serverVnsharing");
				editor.commit();
				AsynParseServerVnsharing asynParseServerVnsharing = new AsynParseServerVnsharing(
						adapter, HomeActivity.this, getString(R.string.init),
						getString(R.string.serverVNsharing));
				asynParseServerVnsharing.execute();
				server_ic.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.serv_vnsharing_ic));

			}
			break;
		case 4:
			Toast.makeText(getApplicationContext(), R.string.serverMangaFox, Toast.LENGTH_SHORT)
					.show();
			if (!preferences.getString("currentServer", "serverMangaReader")
					.equals("serverMangaFox")) {
				editor.putString("currentServer", "serverMangaFox");
				editor.commit();
				AsynParseServerMangaFox serverMangaFox = new AsynParseServerMangaFox(
						adapter, HomeActivity.this, getString(R.string.init),
						getString(R.string.serverMangaFox));
				serverMangaFox.execute("serverMangaFox");
				server_ic.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.ser_mangafox_ic));
			}
			break;
		case 5:
			Toast.makeText(getApplicationContext(), R.string.serverMangaReader,
					Toast.LENGTH_SHORT).show();
			if (!preferences.getString("currentServer", "serverMangaReader")
					.equals("serverMangaReader")) {
				editor.putString("currentServer", "serverMangaReader");
				editor.commit();
				AsynParseServerMangaReader serverMangaReader = new AsynParseServerMangaReader(
						adapter, HomeActivity.this, getString(R.string.init),
						getString(R.string.serverMangaReader));
				serverMangaReader.execute();
				server_ic.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.ser_mangareader_ic));
			}
			break;
		case 6:
			Toast.makeText(getApplicationContext(), R.string.serverGoodManga, Toast.LENGTH_SHORT)
					.show();
			if (!preferences.getString("currentServer", "serverMangaReader")
					.equals("serverGoodManga")) {
				editor.putString("currentServer", "serverGoodManga");
				editor.commit();
				AsynParseServerGoodManga goodManga = new AsynParseServerGoodManga(
						adapter, HomeActivity.this, getString(R.string.init),
						getString(R.string.serverGoodManga));
				goodManga.execute();
				server_ic.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.ser_goodmanga_ic));
			}
			break;
		case 7:
			Toast.makeText(getApplicationContext(), R.string.serverEdenManga, Toast.LENGTH_SHORT)
					.show();
			if (!preferences.getString("currentServer", "serverMangaReader")
					.equals("serverMangaEdenEng")) {
				editor.putString("currentServer", "serverMangaEdenEng");
				editor.commit();
				AsynParseServerEdenManga edenManga = new AsynParseServerEdenManga(
						adapter, HomeActivity.this, getString(R.string.init),
						getString(R.string.serverEdenManga));
				edenManga.execute();
				server_ic.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.ser_edenmanga_ic));
			}
			break;
		case 8:
			Toast.makeText(getApplicationContext(),
					R.string.serverPervEdenManga, Toast.LENGTH_SHORT).show();
			if (!preferences.getString("currentServer", "serverMangaReader")
					.equals("serverPervEng")) {
				editor.putString("currentServer", "serverPervEng");
				editor.commit();
				AsynParseServerPervEden pervManga = new AsynParseServerPervEden(
						adapter, HomeActivity.this, getString(R.string.init),
						getString(R.string.serverPervEdenManga));
				pervManga.execute();
				server_ic.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.ser_pervedenmanga_ic));
			}
			break;
		}

		// Returning true marks the selection as handled for every id, known or not.
		return true;
	}

	/**
	 * Changes only the adapter's list, so rawList stays intact for restoring when search closes.
	 */
	public void SearchResult(ArrayList<Comic> result) {
		adapter.setList(result);
		adapter.notifyDataSetChanged();
	}

	/**
	 * Same close step as the search button, callable from outside this class.
	 */
	public void hideSearchView() {
		if (searchView != null && searchView.isShown()) {
			searchView.setVisibility(View.GONE);
			adapter.setList(rawList);
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onBackPressed() {
		// The buttons are shown first because showDetailView hides them. Then one back press
		// closes search, else the detail view, else asks to exit.
		btnSearch.setVisibility(View.VISIBLE);
		btnServer.setVisibility(View.VISIBLE);
		if (searchView != null && searchView.isShown()) {
			searchView.setVisibility(View.GONE);
			adapter.setList(rawList);
			adapter.notifyDataSetChanged();
		} else if (detailView != null && detailView.isShown()) {
			detailView.setVisibility(View.GONE);
		} else {
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(
					HomeActivity.this);
			// Setting Dialog Title
			alertDialog.setTitle(R.string.thoat);
			// Setting Icon to Dialog
			alertDialog.setIcon(R.drawable.ic_launcher);
			// Setting OK Button
			alertDialog.setPositiveButton(R.string.yes,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							HomeActivity.this.finish();
						}
					});
			// The vote button appears until it has been used once: its handler opens the store
			// page and sets "vote" to true.
			if (!preferences.getBoolean("vote", false)) {
				alertDialog.setNegativeButton(R.string.vote,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								Intent intent = new Intent(Intent.ACTION_VIEW);
								intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.welbeno.manga.bookstore"));
								startActivity(intent);
								editor.putBoolean("vote", true);
								editor.commit();
							}
						});
			}
			// The handler is empty; the dialog closes on its own.
			alertDialog.setNeutralButton(R.string.no,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						}
					});
			// Showing Alert Message
			alertDialog.show();
		}
	}

	/**
	 * Static so that other classes can close the detail view. Swaps the adapter back to rawList.
	 */
	public static void hideDetailView() {
		// Also shows the two buttons again, which showDetailView hid.
		if (detailView != null && detailView.isShown()) {
			detailView.setVisibility(View.GONE);
			btnSearch.setVisibility(View.VISIBLE);
			btnServer.setVisibility(View.VISIBLE);
			adapter.setList(rawList);
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Position is kept per server: with "serverMangaFox" stored, the key is
		// "currentPisitionserverMangaFox". onResume builds the same key with the same default.
		index = listView.getFirstVisiblePosition();
		editor = preferences.edit();
		editor.putInt(
				"currentPisition"
						+ preferences.getString("currentServer",
								"serverBlogTruyen"), index);
		editor.commit();
	}

	@Override
	public void onResume() {
		super.onResume();
		// The position is restored only when a network is available, and the list shown again.
		// Without one, the list is hidden.
		if (GlobalVar.isNetworkAvailable(getApplicationContext())) {
			listView.setVisibility(View.VISIBLE);
			// Defaults to 0 when no position was saved for this server.
			listView.setSelection(preferences.getInt(
					"currentPisition"
							+ preferences.getString("currentServer",
									"serverBlogTruyen"), 0));

		} else {
			listView.setVisibility(View.GONE);
		}
	}

	/**
	 * result must hold at least five entries; get(0) to get(4) become DetailView arguments, and a
	 * shorter list throws IndexOutOfBoundsException.
	 */
	public void showDetailView(ArrayList<String> result, Comic comic) {
		if (searchView != null && searchView.isShown()) {
			searchView.setVisibility(View.GONE);
			// Search closes here without restoring rawList, and the soft keyboard for the search
			// view's window is hidden.
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(searchView.getWindowToken(), 0);
		}

		btnSearch.setVisibility(View.GONE);
		btnServer.setVisibility(View.GONE);
		// Each call builds a new DetailView and adds it to searchLayout, filling it; detailView
		// points at the latest one, which back presses and hideDetailView hide.
		detailView = new DetailView(HomeActivity.this, result.get(0),
				result.get(1), result.get(2), result.get(3), result.get(4),
				comic);

		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT);

		searchLayout.addView(detailView, layoutParams);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The search key toggles searchView. Other keys, BACK among them, go to the superclass
		// handler.
		if (keyCode == KeyEvent.KEYCODE_SEARCH) {
			// searchView is set in initView, so it is non-null here once onCreate has run.
			if (searchView.isShown()) {
				searchView.setVisibility(View.GONE);
				adapter.setList(rawList);
				adapter.notifyDataSetChanged();
			} else {
				// A new bar over the current list, as the search button makes.
				searchView = new SearchView(this, rawList, adapter);
				searchLayout.addView(searchView);
				searchView.setVisibility(View.VISIBLE);
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
