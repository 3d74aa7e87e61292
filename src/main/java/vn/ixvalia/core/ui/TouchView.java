/*
 * Keeps one shared floating overlay: a draggable dot view attached through the WindowManager,
 * whose position lives in mTouchDotParams. Dragging the dot updates those params and relayouts the
 * window, and a single tap starts MainForm as a new-task activity. mCurrentShowing records what is
 * attached, so show, remove and reload add or remove each view only when needed. Call showView
 * before showTouchDotView so the params get their type, flags and gravity.
 */
package vn.ixvalia.core.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;

import vn.ixvalia.core.bean.KeyItemInfo;
import vn.ixvalia.core.ui.main.MainForm;

public class TouchView {
	public static final int SHOWING_DOTVIEW = 1;
	public static final int SHOWING_MAINVIEW = 2;
	public static final int SHOWING_NOTIFY = 3;
	private static final String TAG = "TouchView";
	/**
	 * Guards the lazy creation in getInstance, so concurrent first calls still yield one instance.
	 */
	private static Object mLock = new Object();
	private static TouchView current;
	private LayoutParams mTouchDotParams = null;
	private LayoutParams mTouchMainParams = null;
	private WindowManager mWindowManager = null;
	private Context mContext = null;
	private TouchDotView mTouchDotView = null;
	private TouchPanelView mTouchMainView = null;
	/**
	 * 0 means nothing is attached; the other values match the SHOWING_ constants.
	 */
	private int mCurrentShowing = 0;

	public TouchView(Context context) {
		mContext = context;
		mTouchDotParams = new WindowManager.LayoutParams();
		mTouchMainParams = new WindowManager.LayoutParams();
		mWindowManager = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
	}

	public static TouchView getInstance(Context context) {
		synchronized (mLock) {
			// Only the first caller's context is kept; contexts passed later are ignored.
			if (current == null) {
				current = new TouchView(context);
			}
			return current;
		}
	}

	/**
	 * Removes only what the state says is attached, so a second call does nothing; SHOWING_NOTIFY
	 * only resets the state.
	 */
	public void removeView() {
		Log.i(TAG, "current showing 0:" + mCurrentShowing);
		if (mCurrentShowing == SHOWING_DOTVIEW) {
			mWindowManager.removeView(mTouchDotView);
			mCurrentShowing = 0;
		}
		else if (mCurrentShowing == SHOWING_MAINVIEW) {
			Log.i(TAG, "current showing:" + mCurrentShowing);
			mWindowManager.removeView(mTouchMainView);
			mCurrentShowing = 0;
		}
		else if (mCurrentShowing == SHOWING_NOTIFY) {
			mCurrentShowing = 0;
		}
	}

	public void showView(int x, int y) {
		setupLayoutParams(x, y);
		showTouchDotView();
	}

	public void showView() {		
		setupLayoutParams(0, 0);
		showTouchDotView();
	}

	public int getShowingView() {
		return mCurrentShowing;
	}

	/**
	 * Rebuilds both param sets on every call; only the dot gets x and y, measured from the
	 * top-left corner, while the main params stay centred.
	 */
	private void setupLayoutParams(int x, int y) {
		mTouchDotParams.type = LayoutParams.TYPE_PRIORITY_PHONE;
		mTouchDotParams.format = PixelFormat.RGBA_8888;
		// Not focusable and not touch-modal, so key input and touches outside the overlay reach
		// the windows behind it.
		mTouchDotParams.flags = LayoutParams.FLAG_NOT_FOCUSABLE | LayoutParams.FLAG_NOT_TOUCH_MODAL;
		mTouchDotParams.gravity = Gravity.LEFT | Gravity.TOP;
		mTouchDotParams.width = LayoutParams.WRAP_CONTENT;
		mTouchDotParams.height = LayoutParams.WRAP_CONTENT;

		mTouchMainParams.type = LayoutParams.TYPE_PRIORITY_PHONE;
		mTouchMainParams.format = PixelFormat.RGBA_8888;
		mTouchMainParams.flags = LayoutParams.FLAG_NOT_FOCUSABLE | LayoutParams.FLAG_NOT_TOUCH_MODAL;
		mTouchMainParams.gravity = Gravity.CENTER;
		mTouchMainParams.width = LayoutParams.WRAP_CONTENT;
		mTouchMainParams.height = LayoutParams.WRAP_CONTENT;
		mTouchDotParams.x = x;
		mTouchDotParams.y = y;
	}

	public LayoutParams getTouchDotParams() {
		return mTouchDotParams;
	}

	public LayoutParams getTouchMainParams() {
		return mTouchMainParams;
	}

	public void showTouchDotView() {
		if (mTouchDotView == null) {
			createTouchDotView();
		}
		// Skipping when the dot is already shown avoids adding the same view twice, which
		// WindowManager rejects with an exception.
		if (mCurrentShowing != SHOWING_DOTVIEW) {
			if (mCurrentShowing == SHOWING_MAINVIEW) {
				mWindowManager.removeView(mTouchMainView);
			}
			mWindowManager.addView(mTouchDotView, mTouchDotParams);
			mCurrentShowing = SHOWING_DOTVIEW;
		}
	}

	public void showTouchMainView() {
		Intent intent = new Intent(mContext, MainForm.class);
		
		// Starting an activity from a non-Activity context requires NEW_TASK.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		Log.i(TAG, "current show startActivity");
		mContext.startActivity(intent);
		Log.i(TAG, "current show startActivity");
	}

	public void onKeyItemInfoEvent(int status, KeyItemInfo info) {
	}
	
	private TouchDotView.OnTouchDotViewListener mScrollListener = new TouchDotView.OnTouchDotViewListener() {
		
		@Override
		public void onTouchUp(View view, int x, int y) {
		}
		
		@Override
		public void onScrollTo(View view, int x, int y) {
			// Saved in the shared params, so after a drag to (120, 300) a later reload re-adds the
			// dot at (120, 300) rather than at the last showView position.
			mTouchDotParams.x = x;
			mTouchDotParams.y = y;
			mWindowManager.updateViewLayout(view, mTouchDotParams);
		}
		
		@Override
		public void onSingleTap(View view) {
			showTouchMainView();
		}
		
		@Override
		public void onLongPress() {
		}
		
		@Override
		public boolean onDoubleTap() {
			return false;
		}
	};

	private static final int NOTIFICATION_ID = 567832134;

	/**
	 * Dropping the view references makes showTouchDotView build a fresh TouchDotView, while the
	 * layout params, and so the position, are kept.
	 */
	public void reload() {
		int showing = mCurrentShowing;
		Log.i(TAG, "current show remove");
		removeView();

		mTouchDotView = null;
		mTouchMainView = null;

		if (showing == SHOWING_DOTVIEW) {
			showTouchDotView();
		} 
		else if (showing == SHOWING_MAINVIEW) {
			showTouchMainView();
		}
	}
	
	private void createTouchDotView() {
		mTouchDotView = new TouchDotView(mContext.getApplicationContext());
		mTouchDotView.setOnTouchDotViewListener(mScrollListener);
		mTouchDotView.getTouchDotImageView();
	}
}
