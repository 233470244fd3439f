/*
 * Shows one chapter of a comic one page at a time. The pages come from GlobalVar.pageList, and the
 * zero-based index of the current page is saved in shared preferences. The next and previous
 * buttons, the volume keys and the seek bar all write that saved index and commit it. They then
 * read it back to choose the page link passed to ImageLoader.DisplayImage for the TouchImageView.
 * Stepping past either end shows a toast, finishes this activity and opens IndexActivity.
 */
package com.welbeno.manga.bookstore.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.welbeno.manga.bookstore.ImageLoader;
import com.welbeno.manga.bookstore.R;
import com.welbeno.manga.bookstore.asyntask.AsynDeleteCache;
import com.welbeno.manga.bookstore.database.ComicDatabase;
import com.welbeno.manga.bookstore.infastructure.GlobalVar;
import com.welbeno.manga.bookstore.view.TouchImageView;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

public class PictureBookActivity extends Activity {

	Button btnPrevious, btnNext;
	ImageLoader imageLoader;
	TouchImageView content;
	TextView page_name, indicator, seek_bar_indicator;
	SharedPreferences preferences;
	SharedPreferences.Editor editor;
	/**
	 * currentSeekbar holds the preference key for the saved page index, not the index itself.
	 */
	String chapterName, chapterLink, currentSeekbar;
	/**
	 * Upper bound for the next-page checks; indexes run from 0 to pagesSize - 1.
	 */
	int pagesSize;
	SeekBar seekBar;
	ComicDatabase database;
	LinearLayout adLayout, seekBar_Layout;
	AdView adView;
	View.OnTouchListener gestureListener;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		// Taken here, and again when onCreate loads the pages from the database. Refilling pageList
		// in onResume or onRestoreInstanceState does not update it.
		pagesSize = GlobalVar.pageList.size();
		preferences = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());
		editor = preferences.edit();
		page_name = (TextView) findViewById(R.id.page_chaptername);
		
		database = new ComicDatabase(getApplicationContext());
		seek_bar_indicator = (TextView)findViewById(R.id.seekbar_indicator);
		
		seekBar = (SeekBar) findViewById(R.id.page_seekbar);
		// progress is used as a zero-based page index
		seekBar.setMax(pagesSize - 1);
 
		// Chapter name and link come only from preferences, so they must be stored before this
		// activity starts; with both missing the key becomes just "seekbar".
		chapterName = preferences.getString("_chaptername", "");
		chapterLink = preferences.getString("_chapterlink", "");

		// restore the saved page of this chapter from shared preferences
		currentSeekbar = chapterLink + "seekbar";
		// The key is the chapter link plus "seekbar", so chapters of other comics with the same
		// name keep their own saved page.
		seekBar.setProgress(preferences.getInt(currentSeekbar, 0));
		
		seekBar_Layout = (LinearLayout)findViewById(R.id.seek_layout);
		page_name.setText(chapterName);

		// The loader gets the chapter name's hash code as a decimal string, so two chapters with
		// equal names give it the same value even when their links differ.
		imageLoader = new ImageLoader(getApplicationContext(),
				String.valueOf(chapterName.hashCode()));

		btnPrevious = (Button) findViewById(R.id.btnPrevious);
		btnNext = (Button) findViewById(R.id.btnNext);
		indicator = (TextView) findViewById(R.id.page_indicator);

		content = (TouchImageView) findViewById(R.id.content);
		// A tap on the page toggles the seek bar layout: when it is gone isShown is false and the
		// tap shows it, and the next tap hides it.
		content.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (seekBar_Layout.isShown()) {
					seekBar_Layout.setVisibility(View.GONE);
				}else {
					seekBar_Layout.setVisibility(View.VISIBLE);
				}
			}
		});

		adLayout = (LinearLayout) findViewById(R.id.adStoryLayout);

		// The banner is built in code and added to adLayout before its request loads; onDestroy
		// releases it.
		adView = new AdView(this, AdSize.BANNER, "YOUR_AD_UNIT_ID");
		adLayout.addView(adView);
		adView.loadAd(new AdRequest());

		// When no pages are in memory, such as after a restart, they are loaded from the database,
		// and the seek bar takes their count.
		if (GlobalVar.pageList.size() == 0) {
			GlobalVar.pageList = database.getPagesByChapter(chapterLink);
			pagesSize = GlobalVar.pageList.size();
			seekBar.setMax(pagesSize - 1);
			seekBar.setProgress(preferences.getInt(currentSeekbar, 0));
		}
		if (GlobalVar.pageList.size() > 0) {

			// The saved index picks the first page shown: with five pages and a saved 2, the third
			// page link is loaded. Listeners are set only inside this check, so with an empty list
			// the buttons and seek bar get none.
			imageLoader.DisplayImage(
					GlobalVar.pageList.get(preferences.getInt(currentSeekbar, 0))
							.getPageLink(), content);

			// set listeners so the user can load images with the
			// previous/next buttons and the seek bar
			initListener();
		}

	}

	private void initListener() {

		btnNext.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The index is read from preferences, not from the seek bar. With pagesSize 10 and
				// a saved 8, next becomes 9 and the last page loads. From a saved 9, next is 10,
				// which fails the check and ends the chapter.
				int next = preferences.getInt(currentSeekbar, 0);

				next++;
				if (next < pagesSize) {
					indicator.setText(next + "/" + pagesSize);
					seek_bar_indicator.setText(next + "/" + pagesSize);
					seekBar.setProgress(next);
					// The index is committed before the page lookup below reads it back from
					// preferences.
					editor.putInt(currentSeekbar,next);
					editor.commit();
					
					Log.e("pagedebug",
							"current next"
									+ GlobalVar.pageList.get(
											preferences.getInt(currentSeekbar,
													0)).getPageLink());
					imageLoader.DisplayImage(
							GlobalVar.pageList.get(
									preferences.getInt(currentSeekbar, 0))
									.getPageLink(), content);

				} else {
					Toast.makeText(
							getApplicationContext(),
							getResources().getString(R.string.endChap)
									+ "  " + chapterName, Toast.LENGTH_SHORT)
							.show();
					// finish comes before startActivity, so this reader leaves the back stack and
					// Back from IndexActivity does not return here.
					finish();
					startActivity(new Intent(getApplicationContext(),
							IndexActivity.class));
				}
			}
		});

		btnPrevious.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Mirror of the next button: from a saved 0, previous becomes -1 and the
				// beginning-of-chapter toast ends the chapter.
				int previous = preferences.getInt(currentSeekbar, 0);
				previous--;
				if (previous >= 0) {
					indicator.setText(previous + "/" + pagesSize);
					seek_bar_indicator.setText(previous + "/" + pagesSize);
					seekBar.setProgress(previous);
					editor.putInt(currentSeekbar,previous);
					editor.commit();
					
					Log.e("pagedebug",
							"current previous"
									+ GlobalVar.pageList.get(
											preferences.getInt(currentSeekbar,
													0)).getPageLink());
					imageLoader.DisplayImage(
							GlobalVar.pageList.get(
									preferences.getInt(currentSeekbar, 0))
									.getPageLink(), content);
				} else {
					Toast.makeText(getApplicationContext(),
							R.string.beginningChap, Toast.LENGTH_SHORT).show();
					finish();
					startActivity(new Intent(getApplicationContext(),
							IndexActivity.class));
				}
			}
		});

		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Only a finished drag stores a new index and loads its page. While dragging,
				// onProgressChanged updates just the two labels.
				int progress = seekBar.getProgress();
				editor.putInt(currentSeekbar, progress);
				editor.commit();

				imageLoader.DisplayImage(
						GlobalVar.pageList.get(
								preferences.getInt(currentSeekbar, 0))
								.getPageLink(), content);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {

				// This also fires when the buttons or volume keys call setProgress. The labels
				// show the zero-based index over the page count, so the fourth of ten pages reads
				// "3/10".
				indicator.setText(progress + "/" + pagesSize);
				seek_bar_indicator.setText(progress + "/" + pagesSize);
			}
		});

	}

	@Override
	public void onDestroy() {
		if (adView != null) {

			adView.destroy();
		}
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Only an empty list is reloaded, from the database by the chapter link read in onCreate.
		if (GlobalVar.pageList.size() == 0) {
			GlobalVar.pageList = database.getPagesByChapter(chapterLink);
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

		if (GlobalVar.pageList.size() == 0) {
			GlobalVar.pageList = database.getPagesByChapter(chapterLink);
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.cache, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.cache:
			// Cache deletion runs on an AsynDeleteCache task given this activity and two strings;
			// returning true marks the menu event handled.
			AsynDeleteCache asynDeleteCache = new AsynDeleteCache(
					PictureBookActivity.this, "Delete Cache", "Deleting");
			asynDeleteCache.execute();

			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Volume down and volume up repeat the next and previous button steps and return true, so
		// the key is consumed. Back calls onBackPressed; then it, like any other key, falls
		// through to return false without calling the superclass handler.
		if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
			int next = preferences.getInt(currentSeekbar, 0);

			next++;
			if (next < pagesSize) {
				indicator.setText(next + "/" + pagesSize);
				seek_bar_indicator.setText(next + "/" + pagesSize);
				seekBar.setProgress(next);
				editor.putInt(currentSeekbar,next);
				editor.commit();
				
				Log.e("pagedebug",
						"current next"
								+ GlobalVar.pageList.get(
										preferences.getInt(currentSeekbar,
												0)).getPageLink());
				imageLoader.DisplayImage(
						GlobalVar.pageList.get(
								preferences.getInt(currentSeekbar, 0))
								.getPageLink(), content);

			} else {
				Toast.makeText(
						getApplicationContext(),
						getResources().getString(R.string.endChap)
								+ "  " + chapterName, Toast.LENGTH_SHORT)
						.show();
				finish();
				startActivity(new Intent(getApplicationContext(),
						IndexActivity.class));
			}

			return true;
		}else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
			
			int previous = preferences.getInt(currentSeekbar, 0);
			previous--;
			if (previous >= 0) {
				indicator.setText(previous + "/" + pagesSize);
				seek_bar_indicator.setText(previous + "/" + pagesSize);
				seekBar.setProgress(previous);
				editor.putInt(currentSeekbar,previous);
				editor.commit();
				
				Log.e("pagedebug",
						"current previous"
								+ GlobalVar.pageList.get(
										preferences.getInt(currentSeekbar,
												0)).getPageLink());
				imageLoader.DisplayImage(
						GlobalVar.pageList.get(
								preferences.getInt(currentSeekbar, 0))
								.getPageLink(), content);
			} else {
				Toast.makeText(getApplicationContext(),
						R.string.beginningChap, Toast.LENGTH_SHORT).show();
				finish();
				startActivity(new Intent(getApplicationContext(),
						IndexActivity.class));
			}
			
			return true;
		}else if (keyCode == KeyEvent.KEYCODE_BACK) {
			super.onBackPressed();
		}
			
			
		return false;
	}
}
