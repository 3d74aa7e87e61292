/*
 * One news item whose id, title, description and thumbnail are all set once by the constructor and
 * then only read through getters.
 */
package vn.ixvalia.core.dao;

/**
 * A news article.
 */
public class News {
	private String id;
	private String title;
	private String description;
	private String thumbnail;

	public News(String id, String title, String description, String thumbnail) {
		this.id = id;
		this.title = title;
		this.description = description;
		this.thumbnail = thumbnail;
	}

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	public String getThumbnail() {
		return thumbnail;
	}
}
