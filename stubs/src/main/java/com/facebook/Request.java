package com.facebook;

import java.util.HashMap;
import java.util.Map;

import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphUser;

import stubs.signin.SignInSettings;

/**
 * Stand-in for the Facebook SDK's Graph request: "me" answers, on the main thread, the user of
 * the settings for an opened session, or no user otherwise.
 */
public class Request {
	public interface GraphUserCallback {
		void onCompleted(GraphUser user, Response response);
	}

	private final Session session;
	private final GraphUserCallback callback;

	private Request(Session session, GraphUserCallback callback) {
		this.session = session;
		this.callback = callback;
	}

	public static Request newMeRequest(Session session, GraphUserCallback callback) {
		return new Request(session, callback);
	}

	/**
	 * Returns nothing here; the SDK's version returns the task it starts.
	 */
	public static void executeBatchAsync(Request... requests) {
		for (final Request request : requests) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					GraphUser user = null;
					if (request.session.isOpened()) {
						Map<String, Object> me = new HashMap<String, Object>();
						me.put("id", SignInSettings.get("facebook.id"));
						me.put("name", SignInSettings.get("facebook.name"));
						me.put("email", SignInSettings.get("facebook.email"));
						user = new GraphUser(me);
					}
					request.callback.onCompleted(user, new Response());
				}
			});
		}
	}
}
