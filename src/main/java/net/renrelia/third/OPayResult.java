package net.renrelia.third;

/**
 * A pay result's code and text.
 */
public class OPayResult {
	private int code;
	private String info;

	public void setCode(int code) {
		this.code = code;
	}

	public void setInfo(String info) {
		this.info = info;
	}
}
