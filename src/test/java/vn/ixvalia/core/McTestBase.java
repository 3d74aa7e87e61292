/*
 * Base for the Robolectric tests. Before each test it applies the app's settings, sets the
 * web-service domain to the configured server URL and starts a fresh MCServer, which is stopped
 * after the test. Replies and broadcasts are only delivered when the main looper runs, so waitFor
 * polls a condition while idling it.
 */
package vn.ixvalia.core;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import lucdai.mobaygames.com.MainActivity;
import stubs.servers.MCServer;
import vn.ixvalia.core.config.SdkConfig;
import vn.ixvalia.core.config.WebServiceConfig;

/** Settings as the start assigns them, the MC server stand-in, and waiting on the main looper. */
@RunWith(RobolectricTestRunner.class)
public abstract class McTestBase {
	protected Application app;
	protected MCServer server;
	/**
	 * Filled on the main looper by the receivers from listen, in arrival order; tests index into
	 * it by position.
	 */
	protected final List<Intent> broadcasts = new ArrayList<Intent>();

	@Before
	public void startServer() throws Exception {
		app = RuntimeEnvironment.getApplication();
		MainActivity.applySettings(app);
		// Assigned anew before every test, so a test that points DOMAIN elsewhere does not affect
		// the next one.
		WebServiceConfig.DOMAIN = SdkConfig.SERVER_URL;
		server = new MCServer().start();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static void waitFor(BooleanSupplier condition) {
		try {
			// Up to 750 rounds of 20 ms, about 15 seconds, and each round idles the looper so
			// main-thread callbacks can run. The final assert fails the test if the condition
			// never held.
			for (int i = 0; i < 750 && !condition.getAsBoolean(); i++) {
				Thread.sleep(20);
				idle();
			}
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
		assertTrue(condition.getAsBoolean());
	}

	/** Collects the broadcasts with these actions into broadcasts. */
	protected void listen(String... actions) {
		IntentFilter filter = new IntentFilter();
		for (String action : actions) {
			filter.addAction(action);
		}
		// Each listen call registers a new receiver that is never unregistered. Because it is not
		// exported, it only receives broadcasts sent from inside the app.
		app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				broadcasts.add(intent);
			}
		}, filter, Context.RECEIVER_NOT_EXPORTED);
	}
}
