/*
 * A bean holding a menu entry's id, title and showHide flag, each with a getter and setter;
 * nothing here limits showHide to particular values.
 */
package vn.ixvalia.core.bean;

/**
 * One entry of a key grid menu.
 */
public class KeyItemInfo {
	private int id;
	private String title;
	private int showHide;

	public int getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public int getShowHide() {
		return showHide;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setShowHide(int showHide) {
		this.showHide = showHide;
	}
}
