/*
 * Collects the sign-up form one field at a time through setters and exposes the values through
 * getters when the register request is built. Every field is plain text, and any field never set
 * stays null, so a partly filled form passes through this class unchanged.
 */
package vn.ixvalia.core.dao;

/**
 * A sign-up form sent to the register call.
 */
public class Register {
	private String email;
	private String passWord;
	private String contentProvider;
	/**
	 * Phone, birthday and gender are stored as free text; no format or range is checked here.
	 */
	private String phone;
	private String birthday;
	private String gender;
	private String game;
	private String firstName;
	private String lastName;
	private String socialid;
	private String addr;

	public String getEmail() {
		return email;
	}

	public String getPassWord() {
		return passWord;
	}

	public String getContentProvider() {
		return contentProvider;
	}

	public String getPhone() {
		return phone;
	}

	public String getBirthday() {
		return birthday;
	}

	public String getGender() {
		return gender;
	}

	public String getGame() {
		return game;
	}

	public String getFirstName() {
		return firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public String getSocialid() {
		return socialid;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setPassWord(String passWord) {
		this.passWord = passWord;
	}

	public void setContentProvider(String contentProvider) {
		this.contentProvider = contentProvider;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public void setGame(String game) {
		this.game = game;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public void setAddr(String addr) {
		this.addr = addr;
	}
}
