/*
 * A plain bean that Jackson fills from a push message's JSON, mapping each property through its
 * getter and setter pair; the annotation lets unknown keys pass without error. Numbers the JSON
 * leaves out stay 0, so a message without hour and minute carries 0:00, and strings it leaves out
 * stay null.
 */
package net.renrelia.services;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * A pushed message: shown at its hour and minute with the image at its path.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PushMes {
	private String key;
	private String title;
	private String pushContent;
	private String path;
	private int hour;
	private int minute;
	private int level;

	public String getKey() {
		return key;
	}

	public String getTitle() {
		return title;
	}

	public String getPushContent() {
		return pushContent;
	}

	public String getPath() {
		return path;
	}

	public int getHour() {
		return hour;
	}

	public int getMinute() {
		return minute;
	}

	public int getLevel() {
		return level;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setPushContent(String pushContent) {
		this.pushContent = pushContent;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public void setHour(int hour) {
		this.hour = hour;
	}

	public void setMinute(int minute) {
		this.minute = minute;
	}

	public void setLevel(int level) {
		this.level = level;
	}
}
