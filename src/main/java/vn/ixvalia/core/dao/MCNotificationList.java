/*
 * Serializable list of MCNotification objects, adding nothing beyond ArrayList behaviour.
 */
package vn.ixvalia.core.dao;

import java.io.Serializable;
import java.util.ArrayList;

public class MCNotificationList extends ArrayList<MCNotification> implements Serializable{

	private static final long serialVersionUID = -1049065558868334846L;

}
