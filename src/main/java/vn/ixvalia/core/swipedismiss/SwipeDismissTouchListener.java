package vn.ixvalia.core.swipedismiss;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * Lets a view be swiped sideways: it follows the finger, and a swipe past half its width (or
 * past the slop when the view has no width yet) dismisses it through the callbacks; a shorter
 * one puts it back. A touch that does not swipe is left to the view (a click still clicks).
 */
public class SwipeDismissTouchListener implements View.OnTouchListener {
	public interface DismissCallbacks {
		boolean canDismiss(Object token);

		void onDismiss(View view, Object token);
	}

	private final View view;
	private final Object token;
	private final DismissCallbacks callbacks;
	private final int slop;
	private float downX;
	private boolean swiping;

	public SwipeDismissTouchListener(View view, Object token, DismissCallbacks callbacks) {
		this.view = view;
		this.token = token;
		this.callbacks = callbacks;
		this.slop = ViewConfiguration.get(view.getContext()).getScaledTouchSlop();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Worked out before the switch. On ACTION_DOWN it uses the previous downX and is not used.
		float dx = event.getRawX() - downX;
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getRawX();
			swiping = false;
			return false;
		case MotionEvent.ACTION_MOVE:
			// canDismiss is asked on each move past the slop until it agrees.
			if (!swiping && Math.abs(dx) > slop && callbacks.canDismiss(token)) {
				swiping = true;
			}
			if (swiping) {
				view.setTranslationX(dx);
				return true;
			}
			return false;
		case MotionEvent.ACTION_UP:
			if (!swiping) {
				return false;
			}
			swiping = false;
			// The view returns to its place before onDismiss runs.
			view.setTranslationX(0);
			if (Math.abs(dx) > Math.max(slop, view.getWidth() / 2)) {
				callbacks.onDismiss(view, token);
			}
			return true;
		case MotionEvent.ACTION_CANCEL:
			swiping = false;
			view.setTranslationX(0);
			return false;
		default:
			return false;
		}
	}
}
