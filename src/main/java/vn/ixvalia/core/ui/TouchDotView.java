/*
 * Each event goes first to the GestureDetector for taps and the long press, then through the
 * switch for dragging and release. The dragging flag is shared by both paths, so once a drag has
 * begun a long press is no longer reported.
 */
package vn.ixvalia.core.ui;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ImageView;

import vn.ixvalia.core.R;

/**
 * The floating dot: reports a drag (the dot's new top-left position on screen), a single tap, a
 * long press, a double tap and the finger going up to its listener.
 */
public class TouchDotView extends FrameLayout {
	public interface OnTouchDotViewListener {
		void onTouchUp(View view, int x, int y);

		void onScrollTo(View view, int x, int y);

		void onSingleTap(View view);

		void onLongPress();

		boolean onDoubleTap();
	}

	private final ImageView dot;
	private final GestureDetector gestures;
	private final int slop;
	private OnTouchDotViewListener listener;
	/**
	 * The offset is where the touch landed inside the view at ACTION_DOWN; subtracting it from raw
	 * positions makes the view's top-left, not its centre, follow the finger.
	 */
	private float offsetX, offsetY, downRawX, downRawY;
	private boolean dragging;

	public TouchDotView(Context context) {
		super(context);
		dot = new ImageView(context);
		dot.setImageResource(R.drawable.touch_dot);
		addView(dot);
		slop = ViewConfiguration.get(context).getScaledTouchSlop();
		gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				if (listener != null) {
					listener.onSingleTap(TouchDotView.this);
				}
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				// Returning the listener's answer tells the detector whether the double tap was
				// handled; without a listener it is false.
				return listener != null && listener.onDoubleTap();
			}

			@Override
			public void onLongPress(MotionEvent e) {
				if (listener != null && !dragging) {
					listener.onLongPress();
				}
			}
		});
	}

	public void setOnTouchDotViewListener(OnTouchDotViewListener listener) {
		this.listener = listener;
	}

	public ImageView getTouchDotImageView() {
		return dot;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		gestures.onTouchEvent(event);
		// A down at (10, 12) inside the view with the finger at raw (300, 500) gives (290, 488).
		int x = (int) (event.getRawX() - offsetX);
		int y = (int) (event.getRawY() - offsetY);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			offsetX = event.getX();
			offsetY = event.getY();
			downRawX = event.getRawX();
			downRawY = event.getRawY();
			dragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			// A drag starts once the finger's straight-line distance from the down point passes
			// the slop.
			if (!dragging && Math.hypot(event.getRawX() - downRawX, event.getRawY() - downRawY) > slop) {
				dragging = true;
			}
			if (dragging && listener != null) {
				listener.onScrollTo(this, x, y);
			}
			break;
		case MotionEvent.ACTION_UP:
			// onTouchUp fires on every release, whether a drag or a tap, with the final top-left
			// position.
			if (listener != null) {
				listener.onTouchUp(this, x, y);
			}
			break;
		default:
			break;
		}
		// Consuming every event keeps the later MOVE and UP events of the gesture coming to this
		// view.
		return true;
	}
}
