/*
 * State carries across events: ACTION_DOWN picks the row and records where the touch started, MOVE
 * decides whether a swipe has begun, and UP or CANCEL puts the row back and resets the state.
 * Returning false outside a swipe leaves taps and scrolls to the list itself.
 */
package vn.ixvalia.core.swipedismiss;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * Lets the rows of a list be swiped sideways: the touched row follows the finger, and a swipe
 * past half its width (or past the slop when it has no width yet) dismisses that position through
 * the callbacks. No swipe starts while the list scrolls.
 */
public class SwipeDismissListViewTouchListener implements View.OnTouchListener {
	public interface DismissCallbacks {
		boolean canDismiss(int position);

		void onDismiss(ListView listView, int[] reverseSortedPositions);
	}

	private final ListView listView;
	private final DismissCallbacks callbacks;
	private final int slop;
	private boolean paused;
	private float downX;
	private int downPosition = ListView.INVALID_POSITION;
	private View downView;
	private boolean swiping;

	public SwipeDismissListViewTouchListener(ListView listView, DismissCallbacks callbacks) {
		this.listView = listView;
		this.callbacks = callbacks;
		this.slop = ViewConfiguration.get(listView.getContext()).getScaledTouchSlop();
	}

	/**
	 * paused only changes when this is set as the list's scroll listener; while a finger is
	 * scrolling the list, a new touch starts no swipe.
	 */
	public AbsListView.OnScrollListener makeScrollListener() {
		return new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				paused = scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL;
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		};
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN: {
			if (paused) {
				return false;
			}
			downView = null;
			downPosition = ListView.INVALID_POSITION;
			Rect rect = new Rect();
			// Finds the child whose hit rectangle holds the touch point, in the list's
			// coordinates, and maps that child to its adapter position.
			for (int i = 0; i < listView.getChildCount(); i++) {
				View child = listView.getChildAt(i);
				child.getHitRect(rect);
				if (rect.contains((int) event.getX(), (int) event.getY())) {
					downView = child;
					downPosition = listView.getPositionForView(child);
					break;
				}
			}
			// A row refused by canDismiss keeps its position but loses its view, so MOVE never
			// starts a swipe on it.
			if (downPosition != ListView.INVALID_POSITION && !callbacks.canDismiss(downPosition)) {
				downView = null;
			}
			downX = event.getRawX();
			swiping = false;
			return false;
		}
		case MotionEvent.ACTION_MOVE: {
			float dx = event.getRawX() - downX;
			// A swipe starts only after the finger has moved more than the slop from the down
			// point; once it has started, the row follows dx even back inside the slop.
			if (downView != null && !swiping && Math.abs(dx) > slop) {
				swiping = true;
			}
			if (swiping) {
				downView.setTranslationX(dx);
				return true;
			}
			return false;
		}
		case MotionEvent.ACTION_UP: {
			if (!swiping) {
				return false;
			}
			swiping = false;
			float dx = event.getRawX() - downX;
			downView.setTranslationX(0);
			// A swipe must go past half the row's width: a 600-pixel row dismisses past 300, and
			// with a width of 0 the slop alone decides.
			if (Math.abs(dx) > Math.max(slop, downView.getWidth() / 2)) {
				callbacks.onDismiss(listView, new int[] { downPosition });
			}
			downView = null;
			return true;
		}
		case MotionEvent.ACTION_CANCEL:
			if (downView != null) {
				downView.setTranslationX(0);
			}
			downView = null;
			swiping = false;
			return false;
		default:
			return false;
		}
	}
}
