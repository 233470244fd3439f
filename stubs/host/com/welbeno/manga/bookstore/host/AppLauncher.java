/*
 * The start command (part of the stand-in host, not of the app): runs the app in Robolectric from
 * its launcher activity, with the comic sites' stand-in answering, prints the texts on screen and
 * saves a picture of it in target/screen.png. It runs under JUnit, and plain test runs skip it:
 *   mvn -q test -Dtest=AppLauncher                 the first launch's language dialog
 *   mvn -q test -Dtest=AppLauncher -Dlanguage=vi   picks Vietnamese (or en, English) there, then
 *                                                  shows the main screen once its list has loaded
 */
package com.welbeno.manga.bookstore.host;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;

import com.welbeno.manga.bookstore.TruyentranhActivity;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

	@Test
	public void start() throws Exception {
		Activity screen = Host.launch();
		String language = System.getProperty("language");
		if (language != null && !language.isEmpty()) {
			for (Dialog dialog : Host.dialogs()) {
				((AlertDialog) dialog).getButton(language.equals("vi")
						? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE).performClick();
			}
			screen = Host.follow(TruyentranhActivity.class);
			Host.idleUntilLoaded();
		}
		Host.show(screen, new File("target/screen.png"));
	}
}
