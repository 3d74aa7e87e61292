package vn.ixvalia.core.ui;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * The floating main panel's window view (the panel itself opens as MainForm).
 */
public class TouchPanelView extends FrameLayout {
	/**
	 * With only this constructor, the view is built in code, not inflated.
	 */
	public TouchPanelView(Context context) {
		super(context);
	}
}
