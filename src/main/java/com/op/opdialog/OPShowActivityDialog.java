package com.op.opdialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import com.op.oplang.OPFile;
import com.op.oplang.OPHandle;
import com.op.oplang.OPService;

import java.util.ArrayList;

/**The activity for showing dialogs.*/
public class OPShowActivityDialog extends Activity {
	/**The Activity instance for running*/
	private static OPShowActivityDialog activity	= null;
	/**The dialog admin array for create dialogs */
	private static ArrayList<OPShowActivityDialogAdmin> adminMap = null;
	/**Handle for running the dialog work on the UI thread*/
	private OPHandle dialogHandle = new OPHandle();

	/**Activity created method from android*/
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        // The translucent animation is applied before anything is shown, so the host activity does
        // not visibly slide in behind the dialogs.
        getWindow().setWindowAnimations(android.R.style.Animation_Translucent);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Every queued admin is shown again on each create, so dialogs queued while no activity
        // existed appear once it starts, and those still open reappear after Android recreates it.
        if (adminMap != null && adminMap.size() > 0) {
    		OPFile.opLog("onCreate with dialog count is " + adminMap.size());
        	for (int i = 0; i < adminMap.size(); i++) {
        		OPShowActivityDialogAdmin dialogAdmin = adminMap.get(i);
        		dialogAdmin.opShowDialog(this);
			}
        }else{
    		OPFile.opLog("onCreate with dialog count is 0");
            // With nothing queued the activity closes at once rather than staying up as an empty
            // screen.
            finish();
        }
    }
    
    /**Activity destroy method from android.*/
    @Override
    protected void onDestroy() {
    	super.onDestroy();//Android may destroy this.
    	//The adminMap is kept, because this may be destroyed by android.
    	OPFile.opLog("Activity destroy by android!");
    	
    	// Only the current instance clears the static field; a late destroy of an older instance
    	// must not drop a newer one.
    	if(activity == this){
        	activity = null;
    	}
    }
	
    /**Create Dialog holder for all show dialog.
     * @param admin : The dialog hodler
     * @param context : the create context
     */
	static void opShowDialog(Context context,OPShowActivityDialogAdmin admin){
		//Add the dialog to data.
		opAddData(admin);
    	// With no live activity the admin waits in the list and is shown from onCreate once the
    	// activity starts.
    	if(activity == null){
    		OPFile.opLog("opShowDialog without activity");
    		Context contextService = OPService.opGetServiceContext();
    		if(contextService != null){
    			// A service context is not an activity, so starting from it needs
    			// FLAG_ACTIVITY_NEW_TASK.
    			Intent intent = new Intent(contextService,OPShowActivityDialog.class);
		    	intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		    	contextService.startActivity(intent);
    		}else{
    			Intent intent = new Intent(context,OPShowActivityDialog.class);
    	    	context.startActivity(intent);
    		}
		}else{
    		OPFile.opLog("opShowDialog with activity");
    		// The activity already exists, so onCreate will not run again and the dialog is shown
    		// at once.
    		admin.opShowDialog(activity);
		}
    }
	
	/**Add the dialog to the adminMap
	 * @param admin:The admin with the dialog
	 */
	private static void opAddData(OPShowActivityDialogAdmin admin){
		if(adminMap == null){
			adminMap = new ArrayList<OPShowActivityDialogAdmin>();
		}
		adminMap.add(admin);
	}
	
    /**Delete all dialogs in the memory.*/
	static void opDismissActivity(){
		// When no activity exists nothing is cleared, so queued admins stay in the list.
		if(activity != null){
	    	OPFile.opLog("Activity destroy by opDismissActivity!");
			activity.finish();
			activity = null;
			adminMap = null;
		}
	}

	/**Check the adminMap is empty or not.
	 * @return : empty -> return true:else return false.
	 */
	static boolean opActivityIsEmpty(){
		return adminMap == null || adminMap.isEmpty();
	}
	
	/**Get the current activity*/
	static OPShowActivityDialog opGetActivity(){
		return activity;
	}
	
	/**Get the dialogHandle,which will processing UI method on the UI thread.*/
	OPHandle opGetDialogHandle(){
		return dialogHandle;
	}
	
	/**Delete the admin in the adminMap
	 * @param admin:The admin.;
	 * @return : delete success -> return true:else return false
	 */
	static boolean opDeleteAdmin(OPShowActivityDialogAdmin admin){
		// Returns false when the list was never created or the admin is not in it.
		return adminMap != null?adminMap.remove(admin):false;
	}
}
