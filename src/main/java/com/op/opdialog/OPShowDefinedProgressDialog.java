/*
 * Shows a dialog that either animates trailing dots after its message or, once a horizontal bar is
 * requested, shows a determinate bar with a percent label and a free-text tip beneath it. opShow
 * starts this object as a background thread, and its loop redraws the message until opDismiss sets
 * the stop flag or opSetProgressStyle(true) creates the bar. Widget text changes from the loop and
 * the setters are posted through OPService.opSendHandle, and sizes are scaled by the inherited
 * density.
 */
package com.op.opdialog;

import android.content.Context;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.op.oplang.OPService;

public class OPShowDefinedProgressDialog extends OPShowDefinedDialog
		implements Runnable {

	/**
	 * Written by opDismiss and read by the animation thread, which only notices it on its next
	 * check, up to 500 ms later.
	 */
	private boolean isDestory = false;
	private ProgressBar progressBar;
	private TextView percent, realSize;
	private String count = ".";

	public OPShowDefinedProgressDialog(Context context) {
		super(context);
		//默认对话框内容请稍等的意思
		dialogString = "请稍等";
	}

	@Override
	public void opDismiss() {
		super.opDismiss();
		isDestory = true;
	}

	@Override
	public void run() {
		// The dots run only while no bar exists, so creating the bar ends the loop too; the suffix
		// cycles from one to six dots, e.g. after "......" the next tick resets to ".".
		while (!isDestory && progressBar == null)
			try {
				Thread.sleep(500);
				if (count.length() >= 6)
					count = ".";
				else
					count = count + ".";
				// The text view is changed only inside the posted runnable, because this loop runs
				// on its own thread.
				OPService.opSendHandle(new Runnable() {
					@Override
					public void run() {
						textLayout
								.setText(opSpannableString(dialogString + count));
					}
				});
			} catch (Exception e) {
			}
	}

	/**
	 * Passing false adds nothing and leaves the dot animation running.
	 */
	public void opSetProgressStyle(boolean isDeterminate) {
		if (isDeterminate) {
			progressBar = new ProgressBar(context, null,
					android.R.attr.progressBarStyleHorizontal);
			progressBar.setIndeterminate(false);
			progressBar.setId(View.generateViewId());
			RelativeLayout.LayoutParams param_bubble = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT, (int) (5 * density));
			param_bubble.setMargins((int) (5 * density), 0,
					(int) (5 * density), (int) (10 * density));
			bodyLayout.addView(progressBar, param_bubble);

			percent = new TextView(context);
			percent.setText("0%");
			RelativeLayout.LayoutParams param_bubble_message = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			param_bubble_message.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			// The percent label sits under the bar's right edge and the tip label under its left
			// edge, both placed by the generated bar id.
			param_bubble_message.addRule(RelativeLayout.ALIGN_RIGHT,
					progressBar.getId());
			param_bubble_message.addRule(RelativeLayout.BELOW,
					progressBar.getId());
			param_bubble_message.setMargins((int) (5 * density),
					(int) (5 * density), (int) (5 * density),
					(int) (5 * density));
			bodyLayout.addView(percent, param_bubble_message);

			realSize = new TextView(context);
			realSize.setText("");
			RelativeLayout.LayoutParams param_bubble_real = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			param_bubble_real.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			param_bubble_real
					.addRule(RelativeLayout.ALIGN_LEFT, progressBar.getId());
			param_bubble_real.addRule(RelativeLayout.BELOW, progressBar.getId());
			param_bubble_real.setMargins((int) (5 * density),
					(int) (5 * density), (int) (5 * density),
					(int) (5 * density));
			bodyLayout.addView(realSize, param_bubble_real);
			bodyLayout.setVisibility(View.VISIBLE);
		}
	}

	public void opSetMax(int value) {
		if (progressBar != null)
			progressBar.setMax(value);
	}

	/**
	 * Does nothing until opSetProgressStyle(true) has created the bar; the label shows the integer
	 * percent of max, e.g. progress 37 of max 200 gives 37*100/200 = 18%.
	 */
	public void opSetProgress(int value) {
		if (progressBar != null) {
			progressBar.setProgress(value);
			OPService.opSendHandle(new Runnable() {
				@Override
				public void run() {
					if (percent != null)
						percent.setText(progressBar.getProgress() * 100
								/ progressBar.getMax() + "%");
				}
			});
		}
	}

	public void opSetProgressTip(final String strTip) {
		OPService.opSendHandle(new Runnable() {
			@Override
			public void run() {
				if (realSize != null)
					realSize.setText(strTip);
			}
		});
	}

	@Override
	public void opShow() {
		super.opShow();
		new Thread(this).start();
	}
}
