package net.renrelia.third;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * The role data the game submits; only the zone (server) id is read.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class userInfo {
	/**
	 * All other role fields are dropped on read because of ignoreUnknown.
	 */
	private String zoneId;

	public String getZoneId() {
		return zoneId;
	}

	public void setZoneId(String zoneId) {
		this.zoneId = zoneId;
	}
}
