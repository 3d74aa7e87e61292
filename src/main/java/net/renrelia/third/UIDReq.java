/*
 * A bean whose channel, playerId and serverId properties are read through the getters when it is
 * serialised; ints left unset stay 0 and an unset playerId stays null.
 */
package net.renrelia.third;

/**
 * A request for a player's platform uid (sent as JSON).
 */
public class UIDReq {
	private int channel;
	private String playerId;
	private int serverId;

	public int getChannel() {
		return channel;
	}

	public String getPlayerId() {
		return playerId;
	}

	public int getServerId() {
		return serverId;
	}

	public void setChannel(int channel) {
		this.channel = channel;
	}

	public void setPlayerId(String playerId) {
		this.playerId = playerId;
	}

	public void setServerId(int serverId) {
		this.serverId = serverId;
	}
}
