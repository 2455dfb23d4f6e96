/*
 * Extends the short user profile with account flags, visibility settings, birthday, referral code,
 * paid-until date, region and the user's photos. Apart from plain accessors it has two members: a
 * copy constructor that builds a partial copy, and areAllFieldsEntered, which checks that the
 * name, birthday and sex a complete profile needs are present.
 */
package com.lanleria.twin.api.dto;

import java.io.Serializable;
import java.util.Date;

public class UserFullProfileDto extends UserShortInformationDto implements Serializable {
	private static final long serialVersionUID = 9176171509717025555L;

	boolean proUser;
	boolean visibleInSearchResult;
	boolean wifiMeetFriendsOnly;
	boolean favorite;
	Date birthday;
	String referralCode;
	Date paidTill;
	String region;
	boolean gotRegstrationGift;
	UserPhotosDto photos;

	public UserFullProfileDto() {
		super();
	}

	/**
	 * Copies proUser, gotRegstrationGift, photos, birthday, referralCode, paidTill, favorite and
	 * region; visibleInSearchResult, wifiMeetFriendsOnly and every inherited field keep their
	 * defaults. Photos and both dates are assigned by reference, so the copy and the source share
	 * them, and a null argument throws NullPointerException.
	 */
	public UserFullProfileDto(UserFullProfileDto userInformationDto) {
		this.proUser = userInformationDto.proUser;
		this.gotRegstrationGift = userInformationDto.gotRegstrationGift;
		this.photos = userInformationDto.photos;
		this.birthday = userInformationDto.birthday;
		this.referralCode = userInformationDto.referralCode;
		this.paidTill = userInformationDto.paidTill;
		this.favorite = userInformationDto.favorite;
		this.region = userInformationDto.region;
	}

	
	

	/**
	 * 
	 * @return list of photos
	 */
	public UserPhotosDto getPhotos() {
		return photos;
	}

	/**
	 * @param photos the photos to set
	 */
	public void setPhotos(UserPhotosDto photos) {
		this.photos = photos;
	}

	public boolean isFavorite() {
		return favorite;
	}

	public void setFavorite(boolean favorite) {
		this.favorite = favorite;
	}

	public Date getBirthday() {
		return birthday;
	}

	public void setBirthday(Date birthday) {
		this.birthday = birthday;
	}

	public String getReferralCode() {
		return referralCode;
	}

	public void setReferralCode(String referralCode) {
		this.referralCode = referralCode;
	}

	/**
	 * @return the proUser
	 */
	public boolean isProUser() {
		return proUser;
	}

	/**
	 * @param proUser
	 *            the proUser to set
	 */
	public void setProUser(boolean proUser) {
		this.proUser = proUser;
	}

	public Date getPaidTill() {
		return paidTill;
	}

	public void setPaidTill(Date paidTill) {
		this.paidTill = paidTill;
	}

	public String getRegion() {
		return region;
	}

	public void setRegion(String region) {
		this.region = region;
	}

	public boolean isGotRegstrationGift() {
		return gotRegstrationGift;
	}

	public void setGotRegstrationGift(boolean gotRegstrationGift) {
		this.gotRegstrationGift = gotRegstrationGift;
	}

	/**
	 * Needs a non-null, non-empty inherited user name, a birthday and a sex; for example a name of
	 * "" fails even when the birthday and sex are set.
	 */
	public boolean areAllFieldsEntered() {
		return getUserName() != null && !getUserName().equals("") && getBirthday() != null && getSex() != null;
	}

	public boolean isVisibleInSearchResult() {
		return visibleInSearchResult;
	}

	public void setVisibleInSearchResult(boolean visibleInSearchResult) {
		this.visibleInSearchResult = visibleInSearchResult;
	}

	public boolean isWifiMeetFriendsOnly() {
		return wifiMeetFriendsOnly;
	}

	public void setWifiMeetFriendsOnly(boolean wifiMeetFriendsOnly) {
		this.wifiMeetFriendsOnly = wifiMeetFriendsOnly;
	}

}
