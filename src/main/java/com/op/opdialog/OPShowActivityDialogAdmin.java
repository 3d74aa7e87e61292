package com.op.opdialog;

import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;

import com.op.oplang.OPFile;

/** This is the show activity dialog admin. */
public class OPShowActivityDialogAdmin {
	/**Dialog type alert*/
	final private int ALERT_DIALOG		= 1;
	/**Dialog type progress*/
	final private int PROGRESS_DIALOG	= 2;
	/**The dialog data. This is create by dialog*/
	class OPDialogData{
		/**Dialog title for show*/
		String titleString = "";
		/**Dialog text for show*/
		String bodyString = "";
		/**Positive button title. It is can be null*/
		String positiveString;
		/**Negative button title. It is can be null*/
		String negativeString;
		/**Listener for positive button.
		 * It is uses usual and we can identify the button user clicked.*/
		View.OnClickListener positiveDialogInterface;
		/**Listener for negative button.
		 * It is uses usual and we can identify the button user clicked.*/
		View.OnClickListener negativeDialogInterface;
	}
	/**The dialog data for show dialog to the user*/
	private OPDialogData data;
	/**The instance for running*/
	private Context context;
	/**Dialog hodler type*/
	private int dialogType;
	/**Show dialog. It will create later.since the OPShowActivityDialog has been created*/
	private OPShowDefinedDialog dialog;
	
	/**Initial the holder by context. The Context is the instance of running*/
	public OPShowActivityDialogAdmin(Context context){
		this.context = context;
	}

	/**
	 * Creates the alert dialog.
	 * @param titleString	: The title of the dialog.
	 * @param bodyString	: The content of the dialog
	 * @param positiveString: Positive button text.It can be making null.
	 * @param positiveDialogInterface: Listener for dialog responsing.This can be used in identify button.
	 * @param negativeString: Negative button text.It can be making null.
	 * @param negativeDialogInterface: Listener for dialog responsing.This can be used in identify button.
	 */
	public void opShowAlertDialog(
			String titleString
			, String bodyString
			, String positiveString
			, OnClickListener positiveDialogInterface
			, String negativeString
			, OnClickListener negativeDialogInterface
			){
		// Each admin shows at most one dialog; any later show call is only logged.
		if(data == null){
			//Set all data to the holder.
			data = new OPDialogData();
			data.titleString	= titleString;
			data.bodyString 	= bodyString;
			data.positiveString = positiveString;
			data.positiveDialogInterface = positiveDialogInterface;
			data.negativeString = negativeString;
			// Null button titles leave those buttons hidden; null listeners only skip the caller's
			// callback.
			data.negativeDialogInterface = negativeDialogInterface;
			//Set the type.
			dialogType			= ALERT_DIALOG;
			//Start the show hodler immedately
			OPShowActivityDialog.opShowDialog(context,this);
		}else{
			// The first call's data is kept and this call's arguments are dropped.
			OPFile.opLog("opShowAlertDialog has run!");
		}
	}
	
	/**Creates the progress dialog.
	 * @param titleString	: Dialog title text
	 * @param bodyString	: Dialog body text*/
	public void opShowProgressDialog(
			String titleString
			, String bodyString
			){
		if(data == null){
			//Set all data to the holder.
			data = new OPDialogData();
			data.titleString	= titleString;
			// Progress dialogs have no buttons, so only title and body are stored.
			data.bodyString		= bodyString;
			//Set the type.
			dialogType			= PROGRESS_DIALOG;
			//Start the show hodler immedately
			OPShowActivityDialog.opShowDialog(context,this);
		}else{
			OPFile.opLog("opShowProgressDialog has run!");
		}
	}

	/**Show dialog. It will real show the dialog when called. The context is the instance of running*/
	public void opShowDialog(final Context context){
    	Runnable r = null;
		switch(dialogType){
		case ALERT_DIALOG : r = new Runnable() {
						          public void run() {
						  			// The context passed in is the dialog activity, since the
						  			// dialog base class casts it to Activity.
						  			final OPShowDefinedAlertDialog ad = new OPShowDefinedAlertDialog(context);
						  			ad.opSetTilte(data.titleString);
						  			ad.opSetText(data.bodyString);
						  			ad.opSetPositiveButton(data.positiveString, new OnClickListener() {
										@Override
										public void onClick(View v) {
											if(data.positiveDialogInterface != null){
												data.positiveDialogInterface.onClick(v);
											}
											// The caller's listener runs before the admin leaves
											// the list, so it still counts while the callback
											// runs; the alert itself dismisses the dialog after
											// this.
											OPShowActivityDialog.opDeleteAdmin(OPShowActivityDialogAdmin.this);
										}
									});
						  			ad.opSetNegativeButton(data.negativeString, new OnClickListener() {
										@Override
										public void onClick(View v) {
											if(data.negativeDialogInterface != null){
												data.negativeDialogInterface.onClick(v);
											}
											// Same order as the positive button: callback first,
											// then removal from the list.
											OPShowActivityDialog.opDeleteAdmin(OPShowActivityDialogAdmin.this);
										}
									});
						  			ad.opShow();
						  			// Stored only after show is queued, so opDismiss before this
						  			// runnable runs finds no dialog to close.
						  			dialog = ad;
						          }
			          	 	  };break;
		case PROGRESS_DIALOG : r = new Runnable() {
						          public void run() {
						  			final OPShowDefinedProgressDialog pd = new OPShowDefinedProgressDialog(context);
						  			pd.opSetTilte(data.titleString);
						  			pd.opSetText(data.bodyString);
						  			pd.opShow();
						  			// A progress dialog has no buttons, so it stays in the list
						  			// until opDismiss is called.
						  			dialog = pd;
						          }
			          	 	  };break;
		}
		//Run the dialog creation on the activity's UI handle.
		if(r != null){
			// This expects the activity to exist; the activity's onCreate or the opShowDialog
			// branch with a live activity are the callers that guarantee it.
			OPShowActivityDialog activity = OPShowActivityDialog.opGetActivity();
			activity.opGetDialogHandle().opSendHandle(r);
		}
	}
	
	/**Dismiss current dialog.*/
	public void opDismiss(){
		// The admin is removed before dismissing, so a recreated activity will not show it again.
		OPShowActivityDialog.opDeleteAdmin(this);
		if(dialog != null){
			dialog.opDismiss();
		}
	}
	
	/**Dismiss the activity dialog.*/
	public static void opDismissActivity(){
		OPShowActivityDialog.opDismissActivity();
	}
	
	/**Check the dialog is empty or not.
	 * @return : empty -> return true:else return false.
	 */
	public static boolean opActivityIsEmpty(){
		return OPShowActivityDialog.opActivityIsEmpty();
	}

	/**Check the activity is exist..
	 * @return : exist -> return true:else return false.
	 */
	public static boolean opActivityExists(){
		// True only between the activity's create and its destroy or opDismissActivity.
		return OPShowActivityDialog.opGetActivity() != null;
	}
	
}
