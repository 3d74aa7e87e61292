/*
 * Holds one Umeng FeedbackAgent. setCurrentActivity creates and syncs it, and must run before
 * RsGameThirdSDKUMengShow opens the feedback screen.
 */
package net.renrelia.third;

import android.content.Context;

import com.umeng.fb.FeedbackAgent;

public class RsGameThirdSDKUMeng {
	private static FeedbackAgent agent;
	
	public static void setCurrentActivity(Context currentActivity){
    	agent = new FeedbackAgent(currentActivity);
    	agent.sync();
	}
	
	public static void RsGameThirdSDKUMengShow(){
		agent.startFeedbackActivity();
	}
}
