/*
 * Base class for every app test. Each test starts the stub server from the seed file, and the
 * static helpers drive screens as a user would: they log in, open screens that stopServer later
 * tears down, and wait for asynchronous answers by pumping the main looper. Requests run on real
 * threads, so every check on a network result goes through waitUntil or fetch, which idle the
 * looper until the answer's callback has run.
 */
package cn.bridabex.vehicle;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import cn.bridabex.vehicle.http.HttpHelper;
import cn.bridabex.vehicle.ui.LoginActivity;

import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

/**
 * Each test gets a fresh server replacement from the seed, on 127.0.0.1 at the port that the
 * build reserved and handed to the app as api.url and app.url.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

	protected StubServer server;

	/**
	 * The list is static so the static open can register controllers; stopServer empties it after
	 * each test so no screen outlives its test.
	 */
	private static final List<ActivityController<?>> screens = new ArrayList<ActivityController<?>>();

	@Before
	public void startServer() throws Exception {
		String url = System.getProperty("api.url");
		// The port is whatever follows the last colon, so a url ending in ':8080' gives 8080; a
		// trailing slash or path would make parseInt throw.
		int port = Integer.parseInt(url.substring(url.lastIndexOf(':') + 1));
		server = StubServer.start(port, Paths.get(System.getProperty("stub.seed")));
	}

	/**
	 * Closes the screens open() started, which stops their timers (RealTimeActivity polls every
	 * 5 s), then the server.
	 */
	@After
	public void stopServer() {
		for (ActivityController<?> screen : screens) {
			screen.pause().stop().destroy();
		}
		screens.clear();
		server.stop();
	}

	/**
	 * Fills LoginActivity's fields and taps login, as a user does.
	 */
	protected static LoginActivity tapLogin(String account, String password) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.login_account)).setText(account);
		((EditText) login.findViewById(R.id.login_password)).setText(password);
		login.findViewById(R.id.login_button).performClick();
		return login;
	}

	/**
	 * Logs in with the seed's first account and returns the Intent that opens its first vehicle.
	 */
	protected static Intent login() {
		LoginActivity login = tapLogin("demo@example.com", "123456");
		// peek leaves the Intent queued so the next line can take it; waiting on it means the
		// login answer arrived and succeeded.
		waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
		return shadowOf(login).getNextStartedActivity();
	}

	/**
	 * Starts a screen with the Intent its caller gives it, as the app does.
	 */
	protected static <T extends Activity> T open(Class<T> screen, Intent intent) {
		// setClass overwrites any component the Intent carries, so both an Intent taken from a
		// shadow and a bare new Intent() start the named screen; setup runs create, start and
		// resume.
		intent.setClass(RuntimeEnvironment.getApplication(), screen);
		ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
		screens.add(controller);
		return controller.get();
	}

	/**
	 * Starts a screen while the server holds its answers and closes it before they come: its
	 * loading dialog must go with it. The answers come after this returns.
	 */
	protected <T extends Activity> T leaveWhileLoading(Class<T> screen, Intent intent) {
		// The server's monitor is held from setup through destroy and released only on return, so
		// any server work that locks the same object waits until the screen is gone.
		synchronized (server) {
			intent.setClass(RuntimeEnvironment.getApplication(), screen);
			ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
			Dialog loading = ShadowDialog.getLatestDialog();
			assertTrue(loading.isShowing());
			// This controller is not added to screens because it is destroyed here, which keeps
			// stopServer from destroying it a second time.
			controller.pause().stop().destroy();
			assertFalse(loading.isShowing());
			return controller.get();
		}
	}

	/** One of the app's own asynchronous requests, started with its listener. */
	protected interface Call<T> {
		void send(HttpHelper.OnAsynchPostResult<T> listener) throws Exception;
	}

	/**
	 * The answer of one of the app's own requests, once it is back.
	 */
	protected static <T> T fetch(Call<T> call) throws Exception {
		List<T> got = new ArrayList<T>();
		// The listener appends the answer's result field; waitUntil returns once the first
		// callback has run, and only that first answer is returned.
		call.send(r -> got.add(r.result));
		waitUntil(() -> !got.isEmpty());
		return got.get(0);
	}

	/**
	 * Runs the main looper until done holds: requests run on real threads and their answers
	 * come back through it.
	 */
	protected static void waitUntil(BooleanSupplier done) {
		// Each pass idles the looper before testing done, so a callback posted during the sleep
		// runs before the next check; the test fails after about 15 s, polling every 20 ms.
		long deadline = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > deadline) {
				fail("timed out");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				// An interrupt is rethrown unchecked because waitUntil declares no checked
				// exception.
				throw new RuntimeException(e);
			}
		}
	}
}
