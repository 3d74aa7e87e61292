package com.op.opdialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;

/** Alert dialog. */
public class OPShowDefinedAlertDialog extends OPShowDefinedDialog {
	/**The positive/right button*/
	private Button positiveButton;
	/**The negative/left button*/
	private Button negativeButton;
	/**The button layout. */
	private LinearLayout buttonLayout;
	/**The positive dialog interface. This is can be null*/
	private OnClickListener positiveDialogInterface;
	/**The negative dialog interface. This is can be null*/
	private OnClickListener negativeDialogInterface;
	
	 /**Initial the holder by context. The Context is the instance of running*
	  *@param context	:The context for used
	  */
	public OPShowDefinedAlertDialog(Context context) {
		super(context);
		// The button row is added after the base constructor has added title, text and body, so it
		// is always last.
		buttonLayout = opCreateButtonLayout();
		baseLayout.addView(buttonLayout);
	}
	
	/**Set the positive button for dialog
	 * @param buttonString:The button title. It can be null.
	 * @param dialogInterface:Set the listener for button click responsing.
	 */
	public OPShowDefinedAlertDialog opSetPositiveButton(String buttonString,OnClickListener dialogInterface){
		positiveDialogInterface = dialogInterface;
		//Only show the button when it has a title.
		if(buttonString != null){
			//Set button text string
			positiveButton.setText(buttonString);
			//Load the button image resource.
	        StateListDrawable bg = new StateListDrawable();
	        int [] statePressedAttr     = {android.R.attr.state_pressed};
	        int [] stateUnpressedAttr   = {-android.R.attr.state_pressed};
	        // The pressed state is added first because a StateListDrawable uses the first state
	        // that matches.
	        Drawable pressed            = opGetDrawable("op_dialog_positive_p.9.png");
	        Drawable normal           	= opGetDrawable("op_dialog_positive_n.9.png");
	        bg.addState(statePressedAttr, pressed);   
	        bg.addState(stateUnpressedAttr, normal);
	    	positiveButton.setBackgroundDrawable(bg);
			//Show the button.
			buttonLayout.setVisibility(View.VISIBLE);
			// The row becomes visible when either button gets a title; it stays gone when both
			// titles are null.
			positiveButton.setVisibility(View.VISIBLE);
		}
		// The listener is set even for a hidden button, so a button shown later still dismisses
		// the dialog.
		positiveButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(positiveDialogInterface != null){
					positiveDialogInterface.onClick(v);
				}
				// The dialog closes after every button press, after the caller's listener returns.
				opDismiss();
			}
		});
		return this;
	}
	
	/**Set the negative button for dialog
	 * @param buttonString:The button title. It can be null.
	 * @param dialogInterface:Set the listener for button click responsing.
	 */
	public OPShowDefinedAlertDialog opSetNegativeButton(String buttonString,OnClickListener dialogInterface){
		negativeDialogInterface = dialogInterface;
		//Only show the button when it has a title.
		if(buttonString != null){
			negativeButton.setText(buttonString);
			//Load the button image resource.
	        StateListDrawable bg = new StateListDrawable();
	        int [] statePressedAttr     = {android.R.attr.state_pressed};
	        int [] stateUnpressedAttr   = {-android.R.attr.state_pressed};
	        // Same pressed-first order as the positive button, with the negative images.
	        Drawable pressed            = opGetDrawable("op_dialog_negative_p.9.png");
	        Drawable normal           	= opGetDrawable("op_dialog_negative_n.9.png");
	        bg.addState(statePressedAttr, pressed);   
	        bg.addState(stateUnpressedAttr, normal);
	    	negativeButton.setBackgroundDrawable(bg);
			//Show the button.
			buttonLayout.setVisibility(View.VISIBLE);
			negativeButton.setVisibility(View.VISIBLE);
		}
		negativeButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(negativeDialogInterface != null){
					negativeDialogInterface.onClick(v);
				}
				opDismiss();
			}
		});
		return this;
	}
	
	/**Create op dialog buttun layout to the dialog view*/
	private LinearLayout opCreateButtonLayout() {
		LinearLayout buttonLayout = new LinearLayout(context);
		buttonLayout.setOrientation(LinearLayout.HORIZONTAL);
		buttonLayout.setGravity(Gravity.CENTER);
		int paddingPixelInt = (int)(8*density);
		buttonLayout.setPadding(paddingPixelInt,paddingPixelInt,paddingPixelInt,paddingPixelInt);
		buttonLayout.setVisibility(View.GONE);
		// The negative button is added first, so it sits on the left and the positive on the
		// right.
		negativeButton = opCreateButton();
		buttonLayout.addView(negativeButton);
		positiveButton = opCreateButton();
		buttonLayout.addView(positiveButton);
		return buttonLayout;
	}
	
	/**Initial the button*/
	private Button opCreateButton(){
		Button button = new Button(context);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT,1);
        // At density 2.0 this is 60 px side and 10 px top and bottom margins.
        layoutParams.setMargins((int)(30*density), (int)(5*density), (int)(30*density), (int)(5*density));
        button.setLayoutParams(layoutParams);
        button.setVisibility(View.GONE);
        button.setTextColor(Color.WHITE);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
	    int minHeightPixelInt = (int)(30*density);
	    int maxHeightPixelInt = (int)(50*density);
	    int minWidthPixelInt = (int)(80*density);
	    // At density 2.0 a button is kept between 160 and 360 px wide.
	    int maxWidthPixelInt = (int)(180*density);
		button.setMinHeight(minHeightPixelInt);
		button.setMaxHeight(maxHeightPixelInt);
		button.setMinWidth(minWidthPixelInt);
		button.setMaxWidth(maxWidthPixelInt);
		return button;
	}

}
