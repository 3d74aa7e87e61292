package com.umeng.fb;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;

/** Stand-in for the Umeng feedback SDK's agent: records what it is asked to do. */
public class FeedbackAgent {
	public static final List<String> calls = new ArrayList<String>();

	public FeedbackAgent(Context context) {
		calls.add("agent");
	}

	public void sync() {
		calls.add("sync");
	}

	public void startFeedbackActivity() {
		calls.add("startFeedbackActivity");
	}
}
