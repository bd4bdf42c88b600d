/*
 * Walks the app's start-up chain in Robolectric. Each screen that the current one starts through
 * an intent with a component is built and shown in turn, until none follows within ten seconds.
 * The last screen's visible texts are then printed by a recursive walk of its views. Its decor
 * view is drawn into a bitmap and saved as a PNG.
 */
package com.mimedex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.mimedex.activity.ActivityWelcome;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The host's part of a start: launches ActivityWelcome, follows the screens it starts until one waits
 * for the user, prints that screen's visible texts and saves it as target/screens/NAME.png.
 * Run: mvn -q test -Dtest=StartApp (with the stand-ins up: bash stubs/start.sh).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

	@Test
	public void start() throws Exception {
		Activity activity = Robolectric.buildActivity(ActivityWelcome.class).setup().visible().get();
		while (true) {
			// Null means no explicit intent arrived within 10 s; that ends the chain, and the last
			// activity built is the one recorded.
			Intent next = waitForNextActivity(activity, 10000);
			if (next == null) {
				break;
			}
			// The started class must load as an Activity subclass; otherwise asSubclass throws
			// ClassCastException.
			Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
			activity = Robolectric.buildActivity(type, next).setup().visible().get();
		}
		System.out.println("Screen: " + activity.getClass().getSimpleName());
		printTexts(activity.getWindow().getDecorView());
		View root = activity.getWindow().getDecorView();
		// The decor view's size comes from the qualifiers, 360x640 dp at xhdpi; a zero width or
		// height would make createBitmap throw.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File file = new File("target/screens/" + activity.getClass().getSimpleName() + ".png");
		// mkdirs creates target/screens on the first run; a later run overwrites the file of the
		// same screen.
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Saved " + file.getAbsolutePath());
	}

	private static Intent waitForNextActivity(Activity activity, long millis) throws InterruptedException {
		long deadline = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < deadline) {
			shadowOf(Looper.getMainLooper()).idle();
			// getNextStartedActivity removes the intent it returns, so intents without a component
			// are dropped for good while polling goes on.
			Intent next = shadowOf(activity).getNextStartedActivity();
			if (next != null && next.getComponent() != null) {
				return next;
			}
			Thread.sleep(50);
		}
		return null;
	}

	private static void printTexts(View view) {
		// A view that is not shown also hides its subtree, so its children are never visited.
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			// An empty EditText falls back to its hint, while any other TextView keeps its own
			// text. An empty result prints nothing, and EditText content is bracketed to tell
			// input from labels.
			CharSequence shown = text.getText().length() > 0 || !(view instanceof EditText) ? text.getText() : text.getHint();
			if (shown != null && shown.length() > 0) {
				System.out.println("  " + (view instanceof EditText ? "[" + shown + "]" : shown));
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				printTexts(group.getChildAt(i));
			}
		}
	}
}
