/*
 * Decides at start-up whether to ask for a display language. Without the "default_language" flag
 * it shows a dialog that cannot be cancelled, offering Vietnamese and English. Each choice passes
 * its code to GlobalVar.changeLanguage and calls startRead. Once the flag is set, later starts
 * apply the stored "language" preference, or "en" if none, and go straight to startRead.
 */
package com.welbeno.manga.bookstore.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.welbeno.manga.bookstore.R;
import com.welbeno.manga.bookstore.TruyentranhActivity;
import com.welbeno.manga.bookstore.infastructure.GlobalVar;

public class SplashScreenActivity extends Activity {

	SharedPreferences preferences;
	SharedPreferences.Editor editor;
	Intent intent;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splashscreen);
		preferences = PreferenceManager.getDefaultSharedPreferences(this);
		editor = preferences.edit();

		// The dialog shows until a language is picked; startRead then stores the flag.
		if (!preferences.getBoolean("default_language", false)) {
			chooseLanguageDialog();
		}

		else {
			GlobalVar.changeLanguage(getApplicationContext(),
					preferences.getString("language", "en"));
			startRead();

		}

	}

	/**
	 * Sets the flag so the dialog is skipped on later starts, then replaces the splash with
	 * TruyentranhActivity; finishing first keeps Back from returning here.
	 */
	public void startRead() {
		editor.putBoolean("default_language", true);
		editor.commit();
		finish();
		intent = new Intent(getApplicationContext(), TruyentranhActivity.class);
		startActivity(intent);

	}

	public void chooseLanguageDialog() {

		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);

		alertDialog.setIcon(R.drawable.ic_launcher);

		// Back and outside taps cannot dismiss the dialog, so a language must be chosen to
		// continue.
		alertDialog.setCancelable(false);

		// The positive button applies "vi" and the negative applies "en", each to this activity's
		// context, before continuing to the reader.
		alertDialog.setPositiveButton(R.string.vietnamese,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

						GlobalVar.changeLanguage(SplashScreenActivity.this,
								"vi");
						startRead();

					}
				});

		alertDialog.setNegativeButton(R.string.english,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

						GlobalVar.changeLanguage(SplashScreenActivity.this,
								"en");
						startRead();

					}
				});

		alertDialog.show();
	}

}
