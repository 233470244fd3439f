/*
 * Checks the two launch paths. With no stored language, the splash screen shows a language dialog,
 * and its positive button stores "vi", finishes the splash and opens the tabbed main screen in
 * Vietnamese. With a language already stored, start opens the main screen in that language and
 * shows no dialog.
 */
package com.welbeno.manga.bookstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.welbeno.manga.bookstore.activity.SplashScreenActivity;
import com.welbeno.manga.bookstore.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 1: the language dialog on the first launch only, and the language it applies. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest extends AppScreens {

	@Test
	public void firstLaunchAsksForTheLanguageAndAppliesIt() throws Exception {
		SplashScreenActivity splash = Host.launch();
		AlertDialog dialog = (AlertDialog) Host.dialogs().get(0);
		// The dialog cannot be cancelled, so BACK cannot close it without a choice.
		assertFalse(shadowOf(dialog).isCancelable());
		// The positive button is the Vietnamese choice, and the click below relies on that.
		assertEquals("Tiếng Việt", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());

		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TruyentranhActivity main = Host.follow(TruyentranhActivity.class);
		assertTrue(splash.isFinishing());
		// This stored value is the one that start("vi") or start("en") in the other tests stands
		// in for.
		assertEquals("vi", preferences().getString("language", null));
		assertTrue(Host.texts(main.getTabWidget()).contains("Trang chủ"));
		assertEquals("Máy chủ", text(home(main).findViewById(R.id.btn_server)));
	}

	@Test
	public void laterLaunchOpensTheMainScreenInTheStoredLanguage() throws Exception {
		TruyentranhActivity main = start("en");
		assertTrue(Host.dialogs().isEmpty());
		assertTrue(Host.texts(main.getTabWidget()).contains("Home"));
		assertEquals("Server", text(home(main).findViewById(R.id.btn_server)));
	}
}
