/*
 * Holds the signed-in user's profile as text fields, each set through its own setter, so any field
 * left unset stays null. Dates such as birthday and joindate keep the server's string form and are
 * not parsed.
 */
package vn.ixvalia.core.dao;

/**
 * The signed-in user, as the server returns it (stored under LOGIN).
 */
public class UserResponse {
	/**
	 * The user id is text, so it is compared and stored as a string, not a number.
	 */
	private String userid;
	private String username;
	private String firstname;
	private String lastname;
	private String email;
	private String gender;
	private String birthday;
	private String address;
	private String avatar;
	private String joindate;
	/**
	 * showbirthday is text too, not a boolean, so its value is kept exactly as received.
	 */
	private String showbirthday;

	public String getUserid() {
		return userid;
	}

	public String getUsername() {
		return username;
	}

	public String getEmail() {
		return email;
	}

	public String getFirstname() {
		return firstname;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public void setFirstname(String firstname) {
		this.firstname = firstname;
	}

	public void setLastname(String lastname) {
		this.lastname = lastname;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public void setJoindate(String joindate) {
		this.joindate = joindate;
	}

	public void setShowbirthday(String showbirthday) {
		this.showbirthday = showbirthday;
	}
}
