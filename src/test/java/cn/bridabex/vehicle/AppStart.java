/*
 * Runs the app end to end under Robolectric against the stub server. It builds the login screen,
 * logs in, opens the live screen with the Intent that login produced, waits for the plate number
 * to load, and dumps each screen. show prints the title and every visible non-empty text through
 * print, then draws the decor view to a PNG. The fixed 360x640 dp mdpi qualifier makes that
 * picture 360 by 640 pixels.
 */
package cn.bridabex.vehicle;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.bridabex.vehicle.ui.LoginActivity;
import cn.bridabex.vehicle.ui.RealTimeActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (see README): the server replacement and the launcher, which logs in with
 * the seed account and opens the first vehicle's live screen; prints what each screen shows and
 * saves it as a PNG in target/screens/.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class AppStart extends AppTestCase {

	@Test
	public void start() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		show(login);
		Intent next = login();
		RealTimeActivity live = open(RealTimeActivity.class, next);
		// The plate text is filled only after the first position request comes back, so waiting on
		// it keeps show from printing an empty screen.
		waitUntil(() -> ((TextView) live.findViewById(R.id.num_text)).length() > 0);
		show(live);
	}

	private static void show(Activity screen) throws Exception {
		System.out.println("== " + screen.getClass().getSimpleName() + " (" + screen.getTitle() + ")");
		print(screen.getWindow().getDecorView());
		View root = screen.getWindow().getDecorView();
		try {
			// A zero-sized decor view makes createBitmap throw, and native graphics may fail to
			// load; both land in the catch, so the run still passes with only the text dump.
			Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(bitmap));
			File file = new File("target/screens/" + screen.getClass().getSimpleName() + ".png");
			file.getParentFile().mkdirs();
			try (FileOutputStream out = new FileOutputStream(file)) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("saved " + file);
		} catch (RuntimeException | UnsatisfiedLinkError e) {
			System.out.println("no picture on this machine: " + e);
		}
	}

	private static void print(View view) {
		// An invisible or gone view is skipped together with its whole subtree, so hidden panels
		// print nothing.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				print(group.getChildAt(i));
			}
		}
	}
}
