/*
 * Part of the stand-in host (Robolectric), not of the app: how the host starts the app's
 * activities, runs its main thread, and shows what is on screen. The start command and the tests
 * use it.
 */
package com.welbeno.manga.bookstore.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welbeno.manga.bookstore.activity.SplashScreenActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class Host {

	/** Starts the app from its launcher activity, with the comic sites' stand-in answering. */
	public static SplashScreenActivity launch() throws IOException {
		ComicSites.start();
		return Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
	}

	/** Starts the activity that the app asked for last, which must be of the given class. */
	public static <T extends Activity> T follow(Class<T> type) {
		shadowOf(Looper.getMainLooper()).idle();
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		if (intent == null || !intent.getComponent().getClassName().equals(type.getName())) {
			throw new AssertionError("expected " + type.getSimpleName() + " to start, got " + intent);
		}
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Runs the main thread until done holds, for at most 20 seconds; says whether it held. */
	public static boolean idleUntil(BooleanSupplier done) {
		long deadline = System.currentTimeMillis() + 20000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) {
				return true;
			}
			if (System.currentTimeMillis() > deadline) {
				return false;
			}
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				return false;
			}
		}
	}

	/** Runs the main thread until no progress dialog shows. */
	public static boolean idleUntilLoaded() {
		return idleUntil(() -> {
			for (Dialog dialog : ShadowDialog.getShownDialogs()) {
				if (dialog instanceof ProgressDialog && dialog.isShowing()) {
					return false;
				}
			}
			return true;
		});
	}

	/** The dialogs showing now, oldest first. */
	public static List<Dialog> dialogs() {
		List<Dialog> shown = new ArrayList<>();
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog.isShowing()) {
				shown.add(dialog);
			}
		}
		return shown;
	}

	/** Lays the view out at the screen's size, so that lists make their rows. */
	public static View layout(View root) {
		int width = root.getResources().getDisplayMetrics().widthPixels;
		int height = root.getResources().getDisplayMetrics().heightPixels;
		root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, width, height);
		return root;
	}

	/** The texts of the text views and buttons shown under root, in screen order. */
	public static List<String> texts(View root) {
		List<String> texts = new ArrayList<>();
		collect(root, texts);
		return texts;
	}

	static void collect(View view, List<String> texts) {
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}

	/** Prints what the screen shows, dialogs included, and saves a picture of it as png. */
	public static void show(Activity activity, File png) throws IOException {
		View screen = layout(activity.getWindow().getDecorView());
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(),
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		screen.draw(canvas);
		System.out.println("== " + activity.getClass().getSimpleName());
		print(texts(screen));
		for (Dialog dialog : dialogs()) {
			View window = dialog.getWindow().getDecorView();
			window.measure(View.MeasureSpec.makeMeasureSpec(screen.getWidth() * 9 / 10,
					View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(screen.getHeight(),
					View.MeasureSpec.AT_MOST));
			window.layout(0, 0, window.getMeasuredWidth(), window.getMeasuredHeight());
			canvas.save();
			canvas.translate((screen.getWidth() - window.getWidth()) / 2f,
					(screen.getHeight() - window.getHeight()) / 2f);
			canvas.drawARGB(0x99, 0, 0, 0);
			window.draw(canvas);
			canvas.restore();
			System.out.println("== dialog");
			print(texts(window));
		}
		png.getParentFile().mkdirs();
		try (OutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("== picture: " + png);
	}

	static void print(List<String> texts) {
		for (String text : texts) {
			System.out.println("  " + text);
		}
	}
}
