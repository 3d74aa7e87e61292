package vn.ixvalia.core.dao;

/**
 * A scratch-card recharge request.
 */
public class ScratchCard {
	/**
	 * Holds one scratch-card recharge as mutable text filled through setters: the card's serial,
	 * code and type, the target and server id, the content provider and game, and the contact
	 * email and mobile. No value is checked or normalised here, so empty or null fields pass
	 * through unchanged.
	 */
	private String target;
	private String cardSerial;
	private String cardCode;
	/**
	 * cardType is free text; nothing in this class ties it to a Card's type.
	 */
	private String cardType;
	private String contentProvider;
	private String game;
	private String serverId;
	private String email;
	private String mobile;

	public String getTarget() {
		return target;
	}

	public String getCardSerial() {
		return cardSerial;
	}

	public String getCardCode() {
		return cardCode;
	}

	public String getCardType() {
		return cardType;
	}

	public String getContentProvider() {
		return contentProvider;
	}

	public String getGame() {
		return game;
	}

	public String getServerId() {
		return serverId;
	}

	public void setTarget(String target) {
		this.target = target;
	}

	public void setCardSerial(String cardSerial) {
		this.cardSerial = cardSerial;
	}

	public void setCardCode(String cardCode) {
		this.cardCode = cardCode;
	}

	public void setCardType(String cardType) {
		this.cardType = cardType;
	}

	public void setContentProvider(String contentProvider) {
		this.contentProvider = contentProvider;
	}

	public void setGame(String game) {
		this.game = game;
	}

	public void setServerId(String serverId) {
		this.serverId = serverId;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
}
