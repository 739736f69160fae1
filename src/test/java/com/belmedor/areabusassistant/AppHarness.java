package com.belmedor.areabusassistant;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.belmedor.areabusassistant.baoding.R;
import com.belmedor.areabusassistant.host.BackendServer;
import com.belmedor.areabusassistant.info.AllLineInfo;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Runs the app against the backend stand-in on 127.0.0.1 and lets its answers arrive. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHarness {
	protected static BackendServer server;

	@BeforeClass
	public static void startServer() {
		server = BackendServer.ensureStarted();
	}

	/** Lets the main looper and the network run until the condition holds (10 s at most). */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 200; i++) {
			ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
			if (condition.call()) {
				return;
			}
			Thread.sleep(50);
		}
		fail("timed out");
	}

	/** Lets the main looper and the network run for ms. */
	protected static void idle(int ms) throws InterruptedException {
		for (int t = 0; t < ms; t += 50) {
			ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
			Thread.sleep(50);
		}
	}

	/** The line list that LoadingActivity loads at start. */
	protected static void loadAllLines() throws Exception {
		AllLineInfo.getAllLines(RuntimeEnvironment.getApplication());
		waitFor(() -> !AllLineInfo.alllines.isEmpty());
	}

	protected static <T extends Activity> T start(Class<T> cls, Intent intent) {
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	protected static Intent intent(Class<?> cls) {
		return new Intent(RuntimeEnvironment.getApplication(), cls);
	}

	/** Waits until the activity starts another one, and returns its intent. */
	protected static Intent nextStarted(Activity activity) throws Exception {
		Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
		return next[0];
	}

	protected static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The texts shown in a list's rows, joined by "|". */
	protected static String rows(ListView list) {
		StringBuilder all = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			collect(list.getAdapter().getView(i, null, list), all);
			all.append('|');
		}
		return all.toString();
	}

	/** The texts of the rows the list has laid out on screen, joined by "|". */
	protected static String shownRows(ListView list) {
		StringBuilder all = new StringBuilder();
		for (int i = 0; i < list.getChildCount(); i++) {
			collect(list.getChildAt(i), all);
			all.append('|');
		}
		return all.toString();
	}

	private static void collect(View view, StringBuilder all) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			if (((TextView) view).getText().length() > 0) {
				all.append(((TextView) view).getText()).append(' ');
			}
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), all);
			}
		}
	}

	/** Once its list has loaded, rebuilds the view of the activity's fragment at index, as the back stack does; returns the new list. */
	protected static ListView rebuildList(FragmentActivity activity, int index) throws Exception {
		Fragment tab = activity.getSupportFragmentManager().getFragments().get(index);
		ListView before = (ListView) tab.getView().findViewById(R.id.listView);
		waitFor(() -> before.getAdapter() != null);
		activity.getSupportFragmentManager().beginTransaction().detach(tab).commitNow();
		activity.getSupportFragmentManager().beginTransaction().attach(tab).commitNow();
		return (ListView) tab.getView().findViewById(R.id.listView);
	}

	/** The row of a list at position, laid out as the list shows it. */
	protected static View row(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}
}
