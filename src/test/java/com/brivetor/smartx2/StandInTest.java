package com.brivetor.smartx2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import standin.Start;
import standin.StandInServer;

/**
 * Base of the screen tests: the stand-in server runs on 127.0.0.1 and MyPrefs points at it, as the
 * activation would leave them; tests start behind the activation with the extras Login passes on.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class StandInTest {

	protected static final String CODE = "1234";
	protected static final String UID = "box-uid";

	protected Global app;
	protected StandInServer server;
	private HttpServer broken;

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Before
	public void startServer() throws Exception {
		app = (Global) RuntimeEnvironment.getApplication();
		server = Start.server(app);
	}

	@After
	public void stopServer() {
		server.stop();
		if (broken != null) {
			broken.stop(0);
		}
	}

	/** In the place of the stand-in, on its port, a server whose every answer is no archive. */
	protected void serveBrokenArchives() {
		int port = Integer.parseInt(server.base().substring(server.base().lastIndexOf(':') + 1));
		server.stop();
		try {
			broken = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		broken.createContext("/", exchange -> {
			byte[] body = "no archive".getBytes("UTF-8");
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		broken.start();
	}

	interface Change {
		void apply(JSONObject catalogue) throws Exception;
	}

	/** The sample data with the named catalogue changed, served by a new stand-in. */
	protected void serve(String name, Change change) throws Exception {
		File data = folder.newFolder();
		for (File file : new File("stubs/server/data").listFiles()) {
			Files.copy(file.toPath(), new File(data, file.getName()).toPath());
		}
		File file = new File(data, name + ".json");
		JSONObject catalogue = new JSONObject(new String(Files.readAllBytes(file.toPath()), "UTF-8"));
		change.apply(catalogue);
		Files.write(file.toPath(), catalogue.toString().getBytes("UTF-8"));
		server.stop();
		System.setProperty("standin.data", data.getPath());
		server = Start.server(app);
		System.clearProperty("standin.data");
	}

	/**
	 * Starts the screen with its background tasks held back: the first, the catalogue check, runs
	 * and its answer is handled; then `failure` runs; then the other tasks, one by one in order.
	 */
	protected <T extends Activity> T checkThenFail(Class<T> screen, Runnable failure) {
		List<Runnable> tasks = new ArrayList<>();
		ShadowPausedAsyncTask.overrideExecutor(tasks::add);
		T started = Robolectric.buildActivity(screen, intent(screen)).setup().get();
		tasks.remove(0).run(); // the check, which asks for the download
		shadowOf(Looper.getMainLooper()).idle();
		failure.run();
		while (!tasks.isEmpty()) {
			tasks.remove(0).run();
			shadowOf(Looper.getMainLooper()).idle();
		}
		return started;
	}

	/** An intent for the screen with the extras the home screen gets, then the given pairs. */
	protected Intent intent(Class<?> screen, String... pairs) {
		Intent intent = new Intent(app, screen).putExtra("ACTIVECODE", CODE).putExtra("UID", UID)
				.putExtra("SERIAL", "SN100").putExtra("MODEL", "box").putExtra("MSG", "30 days left")
				.putExtra("PACK_ID", "1");
		for (int i = 0; i + 1 < pairs.length; i += 2) {
			intent.putExtra(pairs[i], pairs[i + 1]);
		}
		return intent;
	}

	/** Runs the main looper until the condition holds; the screens' tasks run on real threads. */
	protected void waitUntil(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("condition not met in time");
			}
			Thread.sleep(20);
		}
	}

	/** The screen that `from` started last, checked to be `screen`, created, started and resumed. */
	protected <T extends Activity> ActivityController<T> start(Activity from, Class<T> screen) {
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(screen, next).setup();
	}

	protected <T extends Activity> T next(Activity from, Class<T> screen) {
		return start(from, screen).get();
	}
}
