/*
 * Stores one server id string in a ComplexPreferences store under the key "SERVER_ID", wrapped in
 * a ServerId object. setServerId deletes and commits any old entry, then puts and commits the new
 * one, and reads it back for a log line. getServerId returns null when no entry exists, and
 * clearServerId removes the entry.
 */
package vn.ixvalia.core.extend;

import android.content.Context;
import android.util.Log;

import vn.ixvalia.core.dao.ServerId;
import vn.ixvalia.core.util.ComplexPreferences;

public class ServerIdManager {
	private ComplexPreferences mComplexPreferences = null;
	
	public ServerIdManager(Context context) {
		mComplexPreferences = ComplexPreferences.getComplexPreferences(context, null, Context.MODE_PRIVATE);
	}
	
	// set serverId
	public void setServerId(String serverId) {
		ServerId serversIdSet = new ServerId(serverId);
		if (serversIdSet != null) {
			serversIdSet.setServerId(serverId);
			mComplexPreferences.deleting("SERVER_ID");
			mComplexPreferences.commit();
			
			mComplexPreferences.putObject("SERVER_ID", serversIdSet);
			mComplexPreferences.commit();
			
			ServerId server = mComplexPreferences.getObject("SERVER_ID", ServerId.class);
			Log.i("", "serverid test set cmnr la: " + server.getServerId());
		} else {
			Log.i("", "serverid test fail cmnr la: " + serversIdSet);
		}
	}
	
	// get serverId
	public String getServerId() {
		String serversId = null;
		// The null check covers an absent or cleared entry, and in that case the method returns
		// null.
		ServerId serverIdGet = mComplexPreferences.getObject("SERVER_ID", ServerId.class);
		if (serverIdGet != null) {
			serversId = serverIdGet.getServerId();
		}
		return serversId;
	}
	
	// clear serverId
	public void clearServerId() {
		mComplexPreferences.deleting("SERVER_ID");
		mComplexPreferences.commit();
	}
}
