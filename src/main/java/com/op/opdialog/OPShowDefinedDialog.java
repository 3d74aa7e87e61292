package com.op.opdialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnDismissListener;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.op.oplang.OPFile;
import com.op.oplang.OPService;
import com.op.optools.OPToolsAssets;
import com.op.optools.OPToolsFlag;
import com.op.optools.OPToolsView;

import java.io.File;

/** The base dialog.*/
public class OPShowDefinedDialog {
	/**Dialog for show on the activity form.*/	
	protected Dialog dialog;
	/**The dialog body relative layout. It is can add Views by needs.*/
	protected RelativeLayout bodyLayout;
	/**The base layout contain the title, text , button and body layout.*/
	protected LinearLayout baseLayout;
	/**Whether the title shows an icon*/
	protected boolean iconMode;
	/**The dialog title layout*/
	protected TextView titleLayout;
	/**The dialog text layout*/
	protected TextView textLayout;
	/**On cancel lisener, only used for set*/
	private OnCancelListener onCancelDialogListener;
	
	/**The context from initial.*/
	protected Context context;
	/**Defined dialog text. */
	protected String dialogString = "";
	/**Screen Width*/
	protected int lcdWidth = 0;
	/**Screen Height*/
	protected int lcdHeight = 0;
	/**Screen Density*/
	protected float density;
	/**Store the orientation*/
	private int orientation;
	
	 /**Initial the holder by context. The Context is the instance of running*
	  *@param context	:The context for used
	  */
	public OPShowDefinedDialog(Context context){
		// This cast throws unless the context is an Activity; the saved orientation is restored on
		// dismiss.
		orientation = ((Activity)context).getRequestedOrientation();
		this.context = context;
		// Resources must be unzipped before any opGetDrawable call below.
		opCheckDialogRes();
        lcdWidth 	= context.getResources().getDisplayMetrics().widthPixels;
        lcdHeight 	= context.getResources().getDisplayMetrics().heightPixels;
        density		= context.getResources().getDisplayMetrics().density;
        baseLayout = opCreateDialogLayout();
		// The layout is built first because its size uses density and lcdWidth, which are read
		// just above.
		dialog = opCreateDialog();
		titleLayout = opCreateTextLayout();
		titleLayout.setMinHeight((int)(35*density));
		textLayout = opCreateTextLayout();
		textLayout.setMinHeight((int)(90*density));
		bodyLayout = opCreateBodyLayout();
	    // Add order sets the vertical order: title, text, body, then any rows a subclass adds.
	    baseLayout.addView(titleLayout);
	    baseLayout.addView(textLayout);
	    baseLayout.addView(bodyLayout);
		dialog.setContentView(baseLayout);
	}
	
	/**Set the title text.
	 * @param title:Title text
	 */
	public OPShowDefinedDialog opSetTilte(String title){
		if(title != null){
			titleLayout.setText(title);
			((LinearLayout.LayoutParams)(titleLayout.getLayoutParams())).setMargins(4, 4, 4, 4);
			titleLayout.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			// In icon mode opSetIcon has already set the background, colour and padding, so they
			// are not replaced here.
			if(!iconMode){
				titleLayout.setBackgroundDrawable(opGetDrawable("op_dialog_title.9.png"));
				titleLayout.setTextColor(Color.WHITE);
				int paddingPixelInt = (int)(10*density);
				titleLayout.setPadding(paddingPixelInt, 0, paddingPixelInt, 0);
 
			}
			titleLayout.setVisibility(View.VISIBLE);
			titleLayout.setGravity(Gravity.CENTER_VERTICAL);
		}
		return this;
	}
	
	/**Set the hightlight icon for dialog
	 * @param imagePath:The icon resource.
	 */
	public OPShowDefinedDialog opSetIcon(String imagePath){
		//Add the drawable to the title using drawable build way.
		Drawable image = OPToolsView.opCreatDrawable(imagePath);
		//Check the image. Prevent it is not exist.
		if(image != null){
			/**---Code for set the icon to the dialog header.*/
			//Set the icon size to 40dp.
			int paddingPixelInt = (int)(10*density);
			int imageSizeInt = (int)(40*density);
			iconMode = true;
			// At density 2.0 the icon is 80 by 80 px and the title's minimum height is 100 px.
			image.setBounds(0, 0, imageSizeInt, imageSizeInt);
			//Set the min height for icon, used insteading padding.
			titleLayout.setMinHeight(imageSizeInt+paddingPixelInt);
			//Set the icon into the title TextView
			titleLayout.setCompoundDrawables(image, null, null, null);
			//Set the distince between the text and icon.
			titleLayout.setCompoundDrawablePadding(paddingPixelInt/2);
			//Set the title backgroud for the icon mode.
			titleLayout.setBackgroundDrawable(opGetDrawable("op_dialog_title_icon.9.png"));
			//Set the text color to dark grey.
			titleLayout.setTextColor(Color.rgb(77, 77, 77));
			//Set the padding.
			titleLayout.setPadding(paddingPixelInt, 0, paddingPixelInt, 0);
 
		}
		return this;
	}

	/**Set the text char.
	 * @param text:Show text
	 */
	public OPShowDefinedDialog opSetText(String text){
		if(text != null){
			//Set the padding
			int paddingPixelInt = (int)(12*density);
			//Build the special string for using.
			SpannableString ss = opSpannableString(text);
			//Back up the string
			dialogString = text;
			textLayout.setText(ss);
			textLayout.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			textLayout.setTextColor(Color.rgb(77, 77, 77));
			textLayout.setGravity(Gravity.CENTER_VERTICAL);
			textLayout.setPadding(paddingPixelInt, paddingPixelInt, paddingPixelInt, paddingPixelInt);
			textLayout.setVisibility(View.VISIBLE);
			//This is for hyperlinkUrl using
			textLayout.setMovementMethod(LinkMovementMethod.getInstance());
		}
		return this;
	}
	
	
	/**Add cancel listener for the dialog.
	 * @param dialogInterface:Listener for dialog cancel responsing.
	 */
	public OPShowDefinedDialog opCancelListenling(final OnCancelListener dialogInterface){
		onCancelDialogListener = dialogInterface;
		//Set cancel listener.
		dialog.setOnCancelListener(new OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				if(onCancelDialogListener != null){
					onCancelDialogListener.onCancel(dialog);
				}
			}
		});
		return this;
	}
	
	/**Set cancelable by targe*/
	public OPShowDefinedDialog opSetCancelable(boolean cancel){
		dialog.setCancelable(cancel);
		return this;
	}
	
	/**Set cancelable by touch*/
	public OPShowDefinedDialog opSetCanceledOnTouchOutside(boolean cancel){
		dialog.setCanceledOnTouchOutside(cancel);
		return this;
	}
	
	/**Show the dialog.
	 * 	Called for android run show dialog, and it is can show all dialogs.*/
	public void opShow(){
		//We must run it in UI process.
		Runnable r = new Runnable() {
	          public void run() {
			//Set direction.
			int lcdWidthInt		= context.getResources().getDisplayMetrics().widthPixels;
			int lcdHeightInt	= context.getResources().getDisplayMetrics().heightPixels;
			// Landscape is locked only when not already requested; any other shape always locks
			// portrait.
			if(lcdWidthInt > lcdHeightInt){
				if(orientation != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE){
					((Activity)context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				}
			}else{
		    	((Activity)context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
			// Orientation is locked before showing and restored by the dismiss listener.
			dialog.show();
	          }
          };
      // The show is posted so that dialog.show runs on the UI thread whichever thread calls it.
      OPService.opSendHandle(r);
	}
	
	/**Dismiss the dialog*/
	public void opDismiss(){
		dialog.dismiss();
	}
	
	/**Add link to the text.
	 * @param text:The source text.
	 * @return : Show the hyperlink string.
	 */
	protected SpannableString opSpannableString(String text){
		//Remove the <phone> and <web> tags.
		String shownText = text.replaceAll("<phone>|</phone>|<web>|</web>", "");
		SpannableString ss = new SpannableString(shownText);
		//<phone>
		if(text.indexOf("<phone>") >= 0 && text.indexOf("</phone>") >= 0){
			// Only the first phone tag pair is used; the span goes on the first match of its text
			// in the stripped string. Example: "Call <phone>123</phone>" shows "Call 123" with
			// "123" linked to tel:123.
			String phoneString = text.substring(text.indexOf("<phone>")+"<phone>".length(),text.indexOf("</phone>"));
			ss.setSpan(new URLSpan("tel:"+phoneString)
	        		,shownText.indexOf(phoneString)
	        		,shownText.indexOf(phoneString)+phoneString.length()
	        		,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		//<web>
		if(text.indexOf("<web>") >= 0 && text.indexOf("</web>") >= 0){
			// The inner text is used as the whole URL with nothing added, so it needs its own
			// scheme.
			String webString = text.substring(text.indexOf("<web>")+"<web>".length(),text.indexOf("</web>"));
			ss.setSpan(new URLSpan(webString)
	        		,shownText.indexOf(webString)
	        		,shownText.indexOf(webString)+webString.length()
	        		,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return ss;
	}
	
	/**Create Dialog holder for all show dialog.*/
	private Dialog opCreateDialog(){
		Dialog dialog = new Dialog(context) {
			/**Creates the new android dialog*/
	        @Override
	        protected void onCreate(Bundle bundle) {
	            super.onCreate(bundle);
	            int layout_widthInt = context.getResources().getDisplayMetrics().widthPixels;
	            Window window = getWindow();
	            WindowManager.LayoutParams p = window.getAttributes();
	            // At 1080 px wide and density 3.0 the window is 900 px wide.
	            p.width = layout_widthInt - (int)(60*density);
	            window.setAttributes(p);
	        }
	    };
		//set background
	    Drawable drawable = new ColorDrawable(Color.BLACK);
	    // Alpha 0 hides the default window frame so only the nine-patch background shows.
	    drawable.setAlpha(0);
	    dialog.getWindow().setBackgroundDrawable(drawable);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Not cancelable by default, so the user has to use a button; callers can change this
		// through opSetCancelable.
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.getWindow().setWindowAnimations(android.R.style.Animation_Translucent);
		dialog.setOnDismissListener(new OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface arg0) {
				//Restore orientation.
		    	((Activity)context).setRequestedOrientation(orientation);
			}
		});
		return dialog;
	}
	
	/**Create the op dialog layout to the dialog view*/
	private LinearLayout opCreateDialogLayout() {
		//The main layout
		LinearLayout baseLayout = new LinearLayout(context);
		baseLayout.setOrientation(LinearLayout.VERTICAL);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
	    		RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
	    layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		baseLayout.setLayoutParams(layoutParams);
		int paddingInt = (int)(6*density);
		baseLayout.setPadding(paddingInt,paddingInt,paddingInt,paddingInt);
		Drawable drawable = opGetDrawable("op_dialog_back.9.png");
		baseLayout.setBackgroundDrawable(drawable);
		// At 1080 px wide the minimum width is 720 px.
		baseLayout.setMinimumWidth(lcdWidth*2/3);
		return baseLayout;
	}
	
	/**Initial the text for dialog*/
	private TextView opCreateTextLayout(){
		TextView textView = new TextView(context);
		textView.setVisibility(View.GONE);
		int paddingPixelInt = (int)(8*density);
		textView.setPadding(paddingPixelInt, paddingPixelInt, paddingPixelInt, paddingPixelInt);
		textView.setGravity(Gravity.CENTER);
		return textView;
	}

	/**Initial the body view to the dialog*/
	private RelativeLayout opCreateBodyLayout(){
		RelativeLayout bodyLayout = new RelativeLayout(context);
		bodyLayout.setVisibility(View.GONE);
		int paddingPixelInt = (int)(8*density);
		bodyLayout.setPadding(paddingPixelInt, paddingPixelInt, paddingPixelInt, paddingPixelInt);
		return bodyLayout;
	}

	/**Check the dialog res is exist or not.*/
	private void opCheckDialogRes(){
		if(!OPToolsFlag.opFlagExists(OPToolsFlag.OPFlagType.dialogres)){
			// The flag is set only after a good unzip, so a failed unzip is tried again by the
			// next dialog.
			if(OPToolsAssets.opAssetsUnzip(context, "opResources.zip", OPFile.opFileGetLocalDirPath())){
				OPToolsFlag.opAddFlag(OPToolsFlag.OPFlagType.dialogres);
			}
		}
	}
	
	/**Get drawable from file
	 * return : Return the drawable or white color drawable*/
	protected Drawable opGetDrawable(String resFile){
		Drawable drawble = null;
		//Create the path.
		String resPath = OPFile.opFileGetLocalDirPath()+"res"+File.separator+"drawable"+File.separator+resFile;
		//Create drawable
		drawble = OPToolsView.opCreatDrawable(resPath);
		//Fix the empty image to white
		if(drawble == null){
			// A missing file gives a plain white drawable, so callers never get null.
			drawble = new ColorDrawable(Color.WHITE);
		}
		return drawble;
	}
}
