/*
 * Runs native work on Java threads keyed by an int passed in by the caller. The map lets
 * joinThread find and wait for the thread started under the same key.
 */
package org.cocos2dx.lib;

import android.util.SparseArray;

public class Cocos2dxThread extends Thread {
	private int m_self = 0;
	private static SparseArray<Cocos2dxThread> mThreadMap = new SparseArray<Cocos2dxThread>();
	
    public Cocos2dxThread(int _self) {
    	this.m_self = _self;
    }
    public static void createThreadAndStart(int _self)
    {
    	Cocos2dxThread thr = new Cocos2dxThread(_self);
    	// SparseArray.append replaces any entry already stored under this key.
    	mThreadMap.append(_self, thr);
    	thr.start();
    }
    public static void joinThread(int _self) throws InterruptedException
    {
    	Cocos2dxThread thr = mThreadMap.get(_self);
    	if (thr!=null)
    	{
    		thr.join();
    		// The entry is removed only after join returns, so an interrupted join leaves it in
    		// the map.
    		mThreadMap.delete(_self);
    	}
    }
    @Override
    public void run() {
    	nativeExecute(m_self);
    }
    
    private static native void nativeExecute(int self);
}
