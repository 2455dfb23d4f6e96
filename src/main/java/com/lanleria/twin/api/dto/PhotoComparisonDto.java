package com.lanleria.twin.api.dto;

import java.util.Date;

/**
 * A winner and loser photo pair, with the date and a label.
 */
public class PhotoComparisonDto {
	/**
	 * Numeric id, while BaseDto ids are strings.
	 */
	long userId;
	String winnerPhotoUrl;
	String looserPhotoUrl;
	Date regDate;
	String label;
	
	public PhotoComparisonDto() {
		super();
	}

	/**
	 * @return the userId
	 */
	public long getUserId() {
		return userId;
	}

	/**
	 * @param userId the userId to set
	 */
	public void setUserId(long userId) {
		this.userId = userId;
	}

	/**
	 * @return the winnerPhotoUrl
	 */
	public String getWinnerPhotoUrl() {
		return winnerPhotoUrl;
	}

	/**
	 * @param winnerPhotoUrl the winnerPhotoUrl to set
	 */
	public void setWinnerPhotoUrl(String winnerPhotoUrl) {
		this.winnerPhotoUrl = winnerPhotoUrl;
	}

	/**
	 * @return the looserPhotoUrl
	 */
	public String getLooserPhotoUrl() {
		return looserPhotoUrl;
	}

	/**
	 * @param looserPhotoUrl the looserPhotoUrl to set
	 */
	public void setLooserPhotoUrl(String looserPhotoUrl) {
		this.looserPhotoUrl = looserPhotoUrl;
	}

	/**
	 * @return the regDate
	 */
	public Date getRegDate() {
		return regDate;
	}

	/**
	 * @param regDate the regDate to set
	 */
	public void setRegDate(Date regDate) {
		this.regDate = regDate;
	}

	/**
	 * @return the label
	 */
	public String getLabel() {
		return label;
	}

	/**
	 * @param label the label to set
	 */
	public void setLabel(String label) {
		this.label = label;
	}

}
