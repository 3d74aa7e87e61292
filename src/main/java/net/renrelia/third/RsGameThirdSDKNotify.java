/*
 * Hands pay, login and VIP-order results to the Cocos2d-x GL thread. Each method queues a Runnable
 * on the shared RsGameThirdSDK.gameActivity through questGLEvent, and that Runnable calls the
 * matching RsGameThirdSDKCallBack method with the same arguments. The activity must be set, and
 * must be a Cocos2dxActivity, before any of these is called.
 */
package net.renrelia.third;

import org.cocos2dx.lib.Cocos2dxActivity;

public class RsGameThirdSDKNotify {
	public static boolean NotifyServerPayResult(int resultCode, String info, String orderId, float orderAmount, int payWayId, String payWayName){
		System.out.println("RsGameThirdSDKNotify.NotifyServerPayResult()");

		OPayResult result = new OPayResult();
	    result.setCode(resultCode);
	    result.setInfo(info);
		String resultJsonString = null;
			
	    // Stays true unless the cast or the queuing throws; the game's pay callback runs later, so
	    // its own outcome is not reflected here.
	    boolean callBackResult = true;

		//此处处理计费结果
		try {
			System.out.println("RsGameThirdSDKNotify result = " + resultJsonString);

			//派发回调事件到OpenGL线程中
			((Cocos2dxActivity)RsGameThirdSDK.gameActivity).questGLEvent(new Runnable() {
				@Override
				public void run() {
					RsGameThirdSDKCallBack.RsGameThirdSDKPayCallBack(resultCode, orderId, orderAmount, payWayId, payWayName);
			    }
			});
		}catch(Exception e) {
			e.printStackTrace();
			callBackResult = false;
		}
	    
		return callBackResult;
	}
	
	/**
	 * Unlike the pay path, an exception from the cast or from questGLEvent is not caught here and
	 * reaches the caller.
	 */
	public static void RsGameThirdSDKLoginCallBack(final int result, final String msg, final int platType){
		System.out.println("RsGameThirdSDKNotify.NotifyLoginResult()");
		((Cocos2dxActivity)RsGameThirdSDK.gameActivity).questGLEvent(new Runnable() {
				@Override
				public void run() {
					RsGameThirdSDKCallBack.RsGameThirdSDKLoginCallBack(result, msg, platType);
			    }
		});
	}

	public static void RsGameThirdSDKorderVIPCallBack(final int result, final String msg, final int platType) {
		System.out.println("RsGameThirdSDKNotify.RsGameThirdSDKorderVIPCallBack()");
		((Cocos2dxActivity)RsGameThirdSDK.gameActivity).questGLEvent(new Runnable() {
			@Override
			public void run() {
				RsGameThirdSDKCallBack.RsGameThirdSDKorderVIPCallBack(result, msg, platType);
			}
		});
	}
}
