/*
 * Starts three local servers, launches MainActivity, makes the login call, then builds whichever
 * activity the game started and prints its text views. The servers are stopped in the finally
 * block, so they also stop when a step fails.
 */
package lucdai.mobaygames.com;

import static org.robolectric.Shadows.shadowOf;

import net.renrelia.third.RsGameThirdSDK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import stubs.servers.AccountServer;
import stubs.servers.BridgeServer;
import stubs.servers.MCServer;

/**
 * The start (README): runs MainActivity under Robolectric with the stand-in servers up, plays the
 * engine's first call (RsGameThirdSDKLogin) and prints the screen that opens.
 */
@RunWith(RobolectricTestRunner.class)
public class StartGame {
	@Test
	public void start() throws Exception {
		MCServer mc = new MCServer().start();
		BridgeServer bridge = new BridgeServer().start();
		AccountServer accounts = new AccountServer().start();
		try {
			MainActivity game = Robolectric.buildActivity(MainActivity.class).setup().get();
			RsGameThirdSDK.RsGameThirdSDKLogin();
			shadowOf(Looper.getMainLooper()).idle();
			// The started intent names the screen's class. It is loaded by name and narrowed to an
			// Activity subclass so Robolectric can build it from that intent.
			Intent next = shadowOf(game).getNextStartedActivity();
			Activity screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
					.asSubclass(Activity.class), next).setup().get();
			System.out.println("Screen: " + screen.getClass().getName());
			print(screen.getWindow().getDecorView().findViewById(android.R.id.content), "  ");
		} finally {
			mc.stop();
			bridge.stop();
			accounts.stop();
		}
	}

	/**
	 * Prints every TextView, which includes buttons and edit fields, with its hint when one is
	 * set. It recurses into view groups at the same indent, so the listing is flat, and views of
	 * any other kind print nothing.
	 */
	private static void print(View view, String indent) {
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			System.out.println(indent + view.getClass().getSimpleName() + ": \"" + text.getText() + "\""
					+ (text.getHint() == null ? "" : " (hint \"" + text.getHint() + "\")"));
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), indent);
			}
		}
	}
}
