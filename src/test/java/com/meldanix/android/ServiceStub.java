package com.meldanix.android;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Runs the dealer service replacement in stubs/ for a test class and points the app at it. */
public class ServiceStub {

	private final Process process;
	private final List<String> lines = new ArrayList<String>();
	public final String base;

	public ServiceStub() throws Exception {
		final File root = new File(System.getProperty("project.basedir", "."));
		process = new ProcessBuilder("python3", new File(root, "stubs/dealer_service.py").getPath(), "--port", "0")
				.redirectErrorStream(true).start();
		final BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream()));
		final String first = out.readLine();
		base = "http://127.0.0.1:" + first.substring("listening on ".length()) + "/QCService_v2/";
		System.setProperty("qar.uri.base", base);
		final Thread reader = new Thread(() -> {
			try {
				for (String line; (line = out.readLine()) != null;) synchronized (lines) { lines.add(line); }
			} catch (Exception e) { }
		});
		reader.setDaemon(true);
		reader.start();
	}

	public void stop() { process.destroy(); }

	/** The requests received so far whose log line starts with prefix, e.g. "POST visit". */
	public List<String> received(String prefix) {
		final List<String> found = new ArrayList<String>();
		synchronized (lines) { for (String line : lines) if (line.startsWith(prefix + " ")) found.add(line); }
		return found;
	}

	/** Runs the main looper until the condition holds, as replies arrive from background threads. */
	public static void settle(BooleanSupplier condition) {
		final long deadline = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) return;
			if (System.currentTimeMillis() > deadline) fail("timed out waiting");
			try { Thread.sleep(20); } catch (InterruptedException e) { return; }
		}
	}
}
