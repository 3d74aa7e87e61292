/*
 * Shows a list of notifications in a panel that closes itself by removing this view from the
 * WindowManager, with swipe-to-dismiss on each row and on the header. The list constructor stores
 * the list before init, because init hands it to a NotificationAdapter and reads its size. A
 * swiped row is removed from the adapter, and removeItem then writes the remaining list under
 * "NOTIFICATION_LIST" with ComplexPreferences. Once the list is empty, that key is deleted and the
 * panel closes. The clear button deletes the key and closes the panel at once.
 */
package vn.ixvalia.core.ui.notification;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import vn.ixvalia.core.R;
import vn.ixvalia.core.dao.MCNotificationList;
import vn.ixvalia.core.swipedismiss.SwipeDismissListViewTouchListener;
import vn.ixvalia.core.swipedismiss.SwipeDismissTouchListener;
import vn.ixvalia.core.util.ComplexPreferences;
import vn.ixvalia.core.util.NotificationAdapter;
import vn.ixvalia.core.util.ScreenHelper;

public class NotificationListView extends RelativeLayout {
	RelativeLayout rlHeader;
	RelativeLayout rlMain;
	
	Context context = null;
	TextView tvTitle;
	ImageView ivIcon;
	MCNotificationList notificationList;
	ListView lvAlert;
	NotificationAdapter adapter;
	ImageView ivClear;
	
	GestureDetector gestureDetector;

	public NotificationListView(Context context) {
		super(context);
		this.context = context;
		init();
	}

	public NotificationListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}

	public NotificationListView(Context context, MCNotificationList notificationList) {
		super(context);
		this.notificationList = notificationList;
		this.context = context;
		
		init();
	}

	/**
	 * Order matters here: the layout must be inflated into this view before any findViewById call,
	 * or every lookup below would find nothing.
	 */
	private void init() {
		inflate(this.context, R.layout.notify_view_list, this);
		
		rlMain = (RelativeLayout)findViewById(R.id.rl_main);
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)rlMain.getLayoutParams();
		// In landscape the panel is pushed right by half the screen width
		// and 100 pixels down, e.g. a 1920-pixel-wide screen gives a 960-pixel left margin.
		if(ScreenHelper.orientation(context) == Configuration.ORIENTATION_LANDSCAPE) {
			lp.setMargins(ScreenHelper.getScreenWidth(context)/2, 100, 0, 0);
		}
		// In portrait the params are set back unchanged, so the layout file's own margins stay in
		// force.
		rlMain.setLayoutParams(lp);
		
		ivClear = (ImageView)findViewById(R.id.iv_clear);
		ivClear.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The stored copy is dropped first. The panel is then closed whether or not it is
				// still attached, because removeView ignores failures.
				clearData();
				removeView();
			}
		});
		
		Log.i("", "cmnr init list");
		ivIcon = (ImageView)findViewById(R.id.iv_icon);
		lvAlert = (ListView) findViewById(R.id.lv_notication);
		adapter =new NotificationAdapter(context, R.layout.notify_item, notificationList);
		Log.i("", "cmnr init list size:" + notificationList.size());
		lvAlert.setAdapter(adapter);
		Log.i("", "cmnr init list 2");
		SwipeDismissListViewTouchListener touchListener =
                new SwipeDismissListViewTouchListener(
                        lvAlert,
                        new SwipeDismissListViewTouchListener.DismissCallbacks() {
                            @Override
                            public boolean canDismiss(int position) {
                                // Every row may be swiped away.
                                return true;
                            }

                            @Override
                            public void onDismiss(ListView listView, int[] reverseSortedPositions) {
                                // Positions arrive highest first, so removing one never shifts the
                                // index of a row still to be removed. For [4, 1], row 4 goes first
                                // and index 1 still names the same item.
                                for (int position : reverseSortedPositions) {
                                	// ArrayAdapter.remove edits the list the adapter was built on,
                                	// which is notificationList itself, so removeItem sees the
                                	// shorter list.
                                	adapter.remove(adapter.getItem(position));
                                	removeItem(position);
                                }
                                adapter.notifyDataSetChanged();
                            }
                        });
        lvAlert.setOnTouchListener(touchListener);
        // Setting this scroll listener is required to ensure that during
        // ListView scrolling,
        // we don't look for swipes.
        lvAlert.setOnScrollListener(touchListener.makeScrollListener());
        
        final RelativeLayout rlNotify = (RelativeLayout) findViewById(R.id.rl_notify);
        tvTitle = (TextView) findViewById(R.id.tv_title);
		rlHeader = (RelativeLayout) findViewById(R.id.rl_header);
		rlHeader.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
			}
		});
		// Swiping the header detaches rlMain from rlNotify and takes this view off the window.
		rlHeader.setOnTouchListener(new SwipeDismissTouchListener(rlMain,
				null, new SwipeDismissTouchListener.DismissCallbacks() {
					@Override
					public void onDismiss(View view, Object token) {
						Log.i("", "test onDismiss");
						rlNotify.removeView(rlMain);
						removeView();
					}

					@Override
					public boolean canDismiss(Object token) {
						return true;
					}

				}) {

		});
	}

	/**
	 * Persists notificationList as it stands, so it must run after the adapter has removed the
	 * item. With zero items left, the key is deleted instead of storing an empty list, and the
	 * panel closes. commit runs in both branches, so either change is written.
	 */
	protected void removeItem(int position) {
		ComplexPreferences complexPreferences = ComplexPreferences.getComplexPreferences(context, null, Context.MODE_PRIVATE);
		if(notificationList.size() == 0) {
			complexPreferences.deleting("NOTIFICATION_LIST");
			removeView();
		} else {
			complexPreferences.putObject("NOTIFICATION_LIST", notificationList);
		}
		complexPreferences.commit();
	}
	
	/**
	 * Only the stored key is deleted. The adapter and the rows on screen are left as they are,
	 * since the caller closes the panel next.
	 */
	private void clearData() {
		ComplexPreferences complexPreferences = ComplexPreferences.getComplexPreferences(context, null, Context.MODE_PRIVATE);
		complexPreferences.deleting("NOTIFICATION_LIST");
		complexPreferences.commit();
	}

	public void removeView() {
		Log.i("", "cmnr remove: 1");
		final WindowManager windowManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		// WindowManager.removeView throws when this view is not attached, for example on a second
		// close after the list emptied. That exception is swallowed, so closing twice has no
		// effect.
		try {
			windowManager.removeView(this);
		} catch (Exception e) {
		}
	}

}
