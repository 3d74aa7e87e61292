/*
 * Mutable holder for one order request: charge id, server id, player id and name, amount, platform
 * type and platform id, and a description. NotifyServerGetOrder sets every field, then serializes
 * the object with RsJson.toJson and posts it to the server. There is no validation, and a field
 * that is never set reads as 0, 0.0 or null.
 */
package net.renrelia.third;

public class Oreq {
	private int chargeId;
	private int serverId;
	private int playerId;
	private String playerName;
	/**
	 * Stored as a float. NotifyServerGetOrder copies its Amount argument here unchanged.
	 */
	private float ammount;
	/**
	 * NotifyServerGetOrder fills this with the platform number written as a decimal string, so
	 * platform 5 becomes "5".
	 */
	private String platType;
	/**
	 * NotifyServerGetOrder fills this with the uid returned by the active adapter's GetUid.
	 */
	private String platId;
	private String desc;

	public int getChargeId() {
		return chargeId;
	}

	public void setChargeId(int chargeId) {
		this.chargeId = chargeId;
	}

	public int getServerId() {
		return serverId;
	}

	public void setServerId(int serverId) {
		this.serverId = serverId;
	}

	public int getPlayerId() {
		return playerId;
	}

	public void setPlayerId(int playerId) {
		this.playerId = playerId;
	}

	public String getPlayerName() {
		return playerName;
	}

	public void setPlayerName(String playerName) {
		this.playerName = playerName;
	}

	public float getAmmount() {
		return ammount;
	}

	public void setAmmount(float ammount) {
		this.ammount = ammount;
	}

	public String getPlatType() {
		return platType;
	}

	public void setPlatType(String platType) {
		this.platType = platType;
	}

	public String getPlatId() {
		return platId;
	}

	public void setPlatId(String platId) {
		this.platId = platId;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

}
