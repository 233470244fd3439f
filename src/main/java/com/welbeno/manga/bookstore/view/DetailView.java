/*
 * Builds a comic's detail screen from values passed in by the caller, showing title, description,
 * author and the cover loaded through TitleImageLoader. The constructor inflates the layout, finds
 * the widgets, disables like when the database already marks the comic liked, and then attaches
 * listeners. Read saves the title and link to default shared preferences, starts an
 * AsyntaskParseChapter on the link and records the comic in history. Like stores the like and
 * disables its button.
 */
package com.welbeno.manga.bookstore.view;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welbeno.manga.bookstore.R;
import com.welbeno.manga.bookstore.TitleImageLoader;
import com.welbeno.manga.bookstore.asyntask.AsyntaskParseChapter;
import com.welbeno.manga.bookstore.database.ComicDatabase;
import com.welbeno.manga.bookstore.model.Comic;

public class DetailView extends LinearLayout {
	TextView txt_Title, txt_Author, txt_Description;
	ImageView img_Comic;
	Button read, like, facebook;
	ComicDatabase comicDatabase;
	Activity activity;
	String comicLink, comicTitle, comicAuthor, comicImageLink,
			comicDescription;
	Comic comic;
	SharedPreferences preferences;
	SharedPreferences.Editor editor;
	TitleImageLoader imageLoader;
	AsyntaskParseChapter parseChapter;

	public DetailView(Activity activity, String link, String title,
			String imageLink, String description, String author, Comic comic) {
		super(activity);
		this.activity = activity;
		this.comicLink = link;
		this.comicTitle = title;
		this.comicDescription = description;
		this.comicImageLink = imageLink;
		this.comic = comic;
		LayoutInflater.from(activity).inflate(R.layout.view_detail, this, true);
		comicDatabase = new ComicDatabase(activity);
		txt_Title = (TextView) findViewById(R.id.detail_txt_title);
		txt_Description = (TextView) findViewById(R.id.detail_txt_description);
		txt_Author = (TextView) findViewById(R.id.detail_txt_author);
		img_Comic = (ImageView) findViewById(R.id.detail_image);

		read = (Button) findViewById(R.id.detail_button_read);
		like = (Button) findViewById(R.id.detail_button_like);
		// If the database lookup throws, the exception is printed and the like button stays
		// enabled.
		try {
			if (comicDatabase.getComicByLink(link).getLike() == 1) {
				like.setEnabled(false);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		facebook = (Button) findViewById(R.id.detail_button_shareFacebook);

		txt_Title.setText(title);
		txt_Description.setText(description);
		txt_Author.setText(author);
		imageLoader = new TitleImageLoader(activity, "title");
		imageLoader.Display(imageLink, img_Comic);

		// Preferences and editor must exist before InitListener runs, because the read handler
		// writes through editor.
		preferences = PreferenceManager.getDefaultSharedPreferences(activity);
		editor = preferences.edit();

		InitListener();
	}

	private void InitListener() {
		read.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The link is saved under the key _comicName. commit writes synchronously, so both
				// values are stored before the chapter task starts.
				editor.putString("_comicTitle", comicTitle);
				editor.putString("_comicName", comicLink);
				editor.commit();
				parseChapter = new AsyntaskParseChapter(activity,
						comicTitle, "connect to server", comic);
				parseChapter.execute(comicLink);
				comicDatabase.updateHistory(comicLink);
			}
		});

		like.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Toast.makeText(activity,
						R.string.thich,
						Toast.LENGTH_SHORT).show();
				comicDatabase.updateLike(comicLink);
				// Disabling the button stops this view from recording a second like.
				like.setEnabled(false);
			}
		});

	}
}
