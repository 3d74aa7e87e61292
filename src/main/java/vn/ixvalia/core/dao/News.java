package vn.ixvalia.core.dao;

/**
 * A news article.
 */
public class News {
	private String id;
	private String title;
	private String description;
	private String thumbnail;
	private String content;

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

	public String getContent() {
		return content;
	}
}
