/*
 * Serializable wrapper for one server id string. The private no-argument constructor forces
 * callers to supply the id when creating an instance.
 */
package vn.ixvalia.core.dao;

import java.io.Serializable;

public class ServerId implements Serializable{
	private String serverId;
	private static final long serialVersionUID = 2011L;
	
	private ServerId() {
	}

	public ServerId(String serverId){
		this.setServerId(serverId);
	}
	
	public static void setServerId() {
	}

	public String getServerId() {
		return serverId;
	}

	public void setServerId(String serverId) {
		this.serverId = serverId;
	}
}
