package com.meldanix.android;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meldanix.android.adapters.QARDatabaseAdapter;
import com.meldanix.android.model.QAR;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Base of the app's tests: runs the dealer service replacement in stubs/ for each test class,
 * points the app at it, and plays the hosts the app hands over to.
 */
public abstract class AppTest {

	private static Process process;
	private static final List<String> lines = new ArrayList<String>();
	static String base;
	/** The app's background tasks not yet done; they still run one at a time, as AsyncTask.execute runs them. */
	private static final AtomicInteger tasksOnTheWay = new AtomicInteger();

	@BeforeClass
	public static void startService() throws Exception {
		final File root = new File(System.getProperty("project.basedir", "."));
		process = new ProcessBuilder("python3", new File(root, "stubs/dealer_service.py").getPath(), "--port", "0")
				.redirectErrorStream(true).start();
		final BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream()));
		base = "http://127.0.0.1:" + out.readLine().substring("listening on ".length()) + "/QCService_v2/";
		System.setProperty("qar.uri.base", base);
		synchronized (lines) { lines.clear(); }
		final Thread reader = new Thread(() -> {
			try {
				for (String line; (line = out.readLine()) != null;) synchronized (lines) { lines.add(line); }
			} catch (Exception e) { }
		});
		reader.setDaemon(true);
		reader.start();
	}

	/** Forgets earlier tests' requests and counts the app's background tasks from here on. */
	@Before
	public void forgetRequests() {
		synchronized (lines) { lines.clear(); }
		ShadowPausedAsyncTask.overrideExecutor(task -> {
			tasksOnTheWay.incrementAndGet();
			AsyncTask.SERIAL_EXECUTOR.execute(() -> { try { task.run(); } finally { tasksOnTheWay.decrementAndGet(); } });
		});
	}

	/** A test ends once its screens have the answers they still wait for, so none reaches a screen while the next test is set up. */
	@After
	public void handOverAnswers() { settleRequests(); }

	@AfterClass
	public static void stopService() { process.destroy(); }

	/** The requests received so far whose log line starts with prefix, e.g. "POST visit". */
	static List<String> received(String prefix) {
		final List<String> found = new ArrayList<String>();
		synchronized (lines) { for (String line : lines) if (line.startsWith(prefix + " ")) found.add(line); }
		return found;
	}

	/** Runs the main looper until the condition holds, as replies arrive from background threads. */
	static void settle(BooleanSupplier condition) {
		final long deadline = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) return;
			if (System.currentTimeMillis() > deadline) fail("timed out waiting");
			try { Thread.sleep(20); } catch (InterruptedException e) { return; }
		}
	}

	static void settleOn(String prefix, int count) { settle(() -> received(prefix).size() >= count); }

	/** Waits until the requests and pictures on the way, and those their answers ask for, are answered and handed to the screens. */
	static void settleRequests() { settle(() -> tasksOnTheWay.get() == 0 && shadowOf(Looper.getMainLooper()).isIdle()); }

	/** A server on this machine, as a slow network: it answers every request with an empty body once released. */
	static HttpServer heldServer(CountDownLatch release) throws Exception {
		final HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			try { release.await(20, TimeUnit.SECONDS); } catch (InterruptedException e) { }
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
		});
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
		return server;
	}

	static String address(HttpServer server) { return "127.0.0.1:" + server.getAddress().getPort(); }

	static AlertDialog latestDialog() { return ShadowAlertDialog.getLatestAlertDialog(); }

	/** Presses a dialog button; the dialog hands the press on through the main looper. */
	static void press(AlertDialog dialog, int which) {
		dialog.getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits for the dialog with this title and hands it back. */
	static AlertDialog dialogTitled(String title) {
		settle(() -> latestDialog() != null && title.equals(String.valueOf(shadowOf(latestDialog()).getTitle())));
		return latestDialog();
	}

	static HomeActivity launchHome() {
		final Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		final HomeActivity home = Robolectric.buildActivity(HomeActivity.class, launcher).setup().get();
		settle(() -> home.findViewById(R.id.tabbar) != null);
		return home;
	}

	/** Plays the scanner app: the scan button hands over to it, and it answers with the code. */
	static void scan(HomeActivity home, String contents, String format) {
		final ComponentName scanner = new ComponentName("com.google.zxing.client.android", "com.google.zxing.client.android.CaptureActivity");
		final IntentFilter filter = new IntentFilter("com.google.zxing.client.android.SCAN");
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		shadowOf(home.getPackageManager()).addActivityIfNotPresent(scanner);
		shadowOf(home.getPackageManager()).addIntentFilterForActivity(scanner, filter);
		home.findViewById(R.id.button_scan).performClick();
		final Intent request = shadowOf(home).getNextStartedActivityForResult().intent;
		final Intent result = new Intent().putExtra("SCAN_RESULT", contents).putExtra("SCAN_RESULT_FORMAT", format);
		shadowOf(home).receiveResult(request, Activity.RESULT_OK, result);
		while (shadowOf(home).getNextStartedActivity() != null) { }
	}

	/** A vehicle as the service describes it. */
	static QAR fetchQar(int qarCodeId) throws Exception {
		try (InputStream in = new URL(base + "vehicle/?apiun=u&apipw=p&qarcodeid=" + qarCodeId).openStream()) {
			final QAR qar = new QAR();
			qar.populateQAR(new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next()));
			return qar;
		}
	}

	/** Stores vehicles as recents, the later ones viewed later; returns the last one stored. */
	static QAR storeQars(boolean favorite, int... qarCodeIds) throws Exception {
		final QARDatabaseAdapter db = new QARDatabaseAdapter(RuntimeEnvironment.getApplication());
		db.open();
		QAR qar = null;
		long time = System.currentTimeMillis();
		for (int id : qarCodeIds) {
			qar = fetchQar(id);
			qar.setFavorite(favorite);
			qar.setLastViewed(time++);
			db.insertQAR(qar);
		}
		db.close();
		return qar;
	}

	static <T extends Activity> T open(Class<T> screen, Intent extras) {
		return Robolectric.buildActivity(screen, extras).setup().get();
	}

	static DetailsActivity details(QAR qar) { return open(DetailsActivity.class, new Intent().putExtra("qar", imploded(qar))); }

	/** The rows of a scrolling list: the layout its first child holds them in. */
	static ViewGroup rows(Activity screen, int listId) {
		return (ViewGroup) ((ViewGroup) screen.findViewById(listId)).getChildAt(0);
	}

	static String text(Activity screen, int id) { return ((TextView) screen.findViewById(id)).getText().toString(); }

	static String imploded(QAR qar) { return QAR.ImplodeQAR(qar, false); }
}
