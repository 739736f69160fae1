// The start command's host: Robolectric stands in for the device. Not a test; it asserts nothing.
package com.belmedor.areabusassistant.host;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belmedor.areabusassistant.baoding.R;
import com.belmedor.areabusassistant.baoding.activity.LoadingActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the backend stand-in, launches LoadingActivity as the launcher does and follows the app
 * as a user would: the splash, the home screen with its shared-bus and booking tabs, a search for
 * line 1 and its bus-waiting screen. Each screen's texts are printed and a screenshot is saved
 * under target/screens.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class Start {

	public static void main(String[] args) {
		BackendServer.ensureStarted();
		System.exit(new JUnitCore().run(Start.class).wasSuccessful() ? 0 : 1);
	}

	@Test
	public void start() throws Exception {
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		Activity loading = Robolectric.buildActivity(LoadingActivity.class, launch).setup().get();
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLongitude(115.4705);
		fix.setLatitude(38.8738);
		shadowOf((LocationManager) loading.getSystemService(Activity.LOCATION_SERVICE)).simulateLocation(fix);
		show(loading, "loading", 2500);
		Activity main = follow(loading, "main", 3000);
		main.findViewById(R.id.btn_tab_yuyue).performClick();
		show(main, "main-booking", 500);
		main.findViewById(R.id.btn_search).performClick();
		Activity search = follow(main, null, 0);
		((EditText) search.findViewById(R.id.et_inputLine)).setText("1");
		show(search, "search", 2000);
		ListView results = (ListView) search.findViewById(R.id.listView_result);
		results.performItemClick(results.getChildAt(0), 0, 0);
		follow(search, "buswait", 2000);
	}

	/** Waits until from starts a screen, opens it, lets it work for ms, then shows it. */
	private static Activity follow(Activity from, String name, int ms) throws Exception {
		Intent next;
		while ((next = shadowOf(from).getNextStartedActivity()) == null) {
			run(100);
		}
		Activity activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
				.asSubclass(Activity.class), next).setup().get();
		if (name != null) {
			show(activity, name, ms);
		}
		return activity;
	}

	/** Runs the main looper for ms (real and device time), then prints the screen and saves it. */
	private static void show(Activity activity, String name, int ms) throws Exception {
		run(ms);
		View root = activity.getWindow().getDecorView();
		System.out.println("==== " + name + " (" + activity.getClass().getSimpleName() + ")");
		print(root);
		File file = new File("target/screens/" + name + ".png");
		file.getParentFile().mkdirs();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("screenshot: " + file.getAbsolutePath());
	}

	private static void run(int ms) throws InterruptedException {
		for (int t = 0; t < ms; t += 100) {
			Thread.sleep(100);
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		}
	}

	private static void print(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
