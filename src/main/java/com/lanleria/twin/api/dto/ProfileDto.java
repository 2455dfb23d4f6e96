/*
 * Holds the profile fields the user edits, with plain getters and setters and no checks.
 */
package com.lanleria.twin.api.dto;

import com.lanleria.twin.api.Sex;

import java.util.Date;

/**
 * Profile fields the user edits; a null privacy flag is left unchanged.
 */
public class ProfileDto {
	String userName;
	Date birthday;
	Sex sex;
	/**
	 * Boolean wrappers give the flags a third, null state.
	 */
	Boolean visibleInSearchResult;
	Boolean wifiMeetFriendsOnly;

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public Date getBirthday() {
		return birthday;
	}

	public void setBirthday(Date birthday) {
		this.birthday = birthday;
	}

	public Sex getSex() {
		return sex;
	}

	public void setSex(Sex sex) {
		this.sex = sex;
	}

	/**
	 * Returns a Boolean that may be null; unboxing it into a boolean then throws
	 * NullPointerException.
	 */
	public Boolean isVisibleInSearchResult() {
		return visibleInSearchResult;
	}

	public void setVisibleInSearchResult(Boolean visibleInSearchResult) {
		this.visibleInSearchResult = visibleInSearchResult;
	}

	public Boolean isWifiMeetFriendsOnly() {
		return wifiMeetFriendsOnly;
	}

	public void setWifiMeetFriendsOnly(Boolean wifiMeetFriendsOnly) {
		this.wifiMeetFriendsOnly = wifiMeetFriendsOnly;
	}
}
