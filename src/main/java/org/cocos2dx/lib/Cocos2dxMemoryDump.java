/*
 * Samples memory on a background thread every 1.5 seconds and passes each sample to native code on
 * the GL thread. The owner starts the thread and ends it with setStop(true). The volatile flag is
 * read once per loop, so the thread exits after at most one more sleep and sample.
 */
package org.cocos2dx.lib;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Debug;

public class Cocos2dxMemoryDump extends Thread{
	private Cocos2dxActivity context;
	private volatile boolean stop;
	public Cocos2dxMemoryDump(Cocos2dxActivity cocos2dxActivity) {
		this.stop = false;
		this.context = cocos2dxActivity;
	}
	@Override
	public void run() {
		while(!this.stop)
		{
			// Any exception is swallowed and the loop goes on, including an interrupt during the
			// sleep. Only the stop flag ends the thread.
			try {
				Thread.sleep(1500);
				final ActivityManager activityManager = (ActivityManager) this.context.getSystemService(Context.ACTIVITY_SERVICE);
				ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
				activityManager.getMemoryInfo(info);
                int myPid = android.os.Process.myPid();
                int[] array = {myPid};
				Debug.MemoryInfo[] memoryInfoArray = activityManager.getProcessMemoryInfo(array);
				// availMem is in bytes, so dividing by 1024 gives KB; for example, 2,147,483,648
				// bytes becomes 2,097,152.
				final int restMemoryInKbytes = (int)(info.availMem/1024);
				final int usedMemoryInKbytes = memoryInfoArray[0].getTotalPss();
				final boolean isLow = info.lowMemory;
				// The final locals hold this sample for the task, which runs later on the GL
				// thread.
				this.context.questGLEvent(new Runnable() {
					
					@Override
					public void run() {
						Cocos2dxMemoryDump.nativeMemoryUpdate(restMemoryInKbytes,usedMemoryInKbytes,isLow);
					}
				});
			} catch (Exception e) {
			}
		}
	}
	private static native void nativeMemoryUpdate(int restMemoryInKbytes, int usedMemoryInKbytes,boolean isLow);
	public void setStop(boolean b) {
		this.stop = b;
	}
}
