/*
 * A read-only record of one notification: its id, game, text content, numeric action code, link
 * and timestamp, each exposed through a getter.
 */
package vn.ixvalia.core.dao;

/**
 * A pushed notification.
 */
public class MCNotification {
	private int id;
	private String game;
	private String content;
	private int action;
	private String link;
	private long timeStamp;

	public int getId() {
		return id;
	}

	public String getGame() {
		return game;
	}

	public String getContent() {
		return content;
	}

	public int getAction() {
		return action;
	}

	public String getLink() {
		return link;
	}

	public long getTimeStamp() {
		return timeStamp;
	}
}
