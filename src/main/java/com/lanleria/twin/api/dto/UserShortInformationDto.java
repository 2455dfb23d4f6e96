/*
 * Serializable short profile passed between screens as an intent extra. It also has helpers that
 * split a push sender value into a name and an avatar URL at the first newline.
 */
package com.lanleria.twin.api.dto;

import com.lanleria.twin.api.Sex;

import java.io.Serializable;

/**
 * Short public profile of a user. A push names its sender in "fromUserName" as the user name,
 * GCM_DELIMITER and the avatar URL (the URL part may be left out).
 */
public class UserShortInformationDto implements Serializable {
	private static final long serialVersionUID = 2714509627350338121L;
	public static final String GCM_DELIMITER = "\n";

	long id;
	String userName;
	String avatarUrl;
	Sex sex;
	int age;
	String city;
	String countryCode;

	public UserShortInformationDto() {
	}

	/**
	 * Copies field by field; a null argument throws NullPointerException.
	 */
	public UserShortInformationDto(UserShortInformationDto dto) {
		this.id = dto.id;
		this.userName = dto.userName;
		this.avatarUrl = dto.avatarUrl;
		this.sex = dto.sex;
		this.age = dto.age;
		this.city = dto.city;
		this.countryCode = dto.countryCode;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public void setId(String id) {
		// Long.parseLong throws NumberFormatException for null or non-numeric text, leaving the id
		// as it was.
		this.id = Long.parseLong(id);
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getAvatarUrl() {
		return avatarUrl;
	}

	public void setAvatarUrl(String avatarUrl) {
		this.avatarUrl = avatarUrl;
	}

	public Sex getSex() {
		return sex;
	}

	public void setSex(Sex sex) {
		this.sex = sex;
	}

	public int getAge() {
		return age;
	}

	public String getCity() {
		return city;
	}

	public String getCountryCode() {
		return countryCode;
	}

	public static String getUserNameFromGCM(String value) {
		// For "neo", a newline, then "pic.jpg", this gives "neo"; a value without a newline is
		// returned whole, and null stays null.
		int i = value == null ? -1 : value.indexOf(GCM_DELIMITER);
		return i < 0 ? value : value.substring(0, i);
	}

	public static String getUserAvatarUrlFromGCM(String value) {
		int i = value == null ? -1 : value.indexOf(GCM_DELIMITER);
		// Skips past the delimiter. The same value gives "pic.jpg", a value without a newline
		// gives null, and "neo" with a trailing newline gives an empty string.
		return i < 0 ? null : value.substring(i + GCM_DELIMITER.length());
	}
}
