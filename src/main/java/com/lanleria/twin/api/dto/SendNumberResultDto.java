/*
 * Result of ITwinServer.sendNumber: seven long counters named sameNumberTodayCount through
 * sameNumber7DaysCount, the day's number, a session id, a full user profile and a date. The class
 * only stores values and computes nothing, so each counter stays 0 and each reference stays null
 * until its setter is called.
 */
package com.lanleria.twin.api.dto;

import java.io.Serializable;
import java.util.Date;

public class SendNumberResultDto extends BaseDto implements Serializable {

	/**
	 * BaseDto already makes the class Serializable; this id must change only when older serialized
	 * streams should stop loading.
	 */
	private static final long serialVersionUID = -624556564173131734L;
	/**
	 * The accessors below are not in numeric order (the 7-day pair comes before the 4-day pair),
	 * so look them up by name.
	 */
	long sameNumberTodayCount;
	long sameNumber2DaysCount;
	long sameNumber3DaysCount;
	long sameNumber4DaysCount;
	long sameNumber5DaysCount;
	long sameNumber6DaysCount;
	long sameNumber7DaysCount;
	/**
	 * Separate from the inherited id field; setting one leaves the other unchanged.
	 */
	String sessionId;
	/**
	 * An int, matching the int number parameter of ITwinServer.sendNumber.
	 */
	int todayNumber;
	/**
	 * A full profile rather than the short form, so the receiver also gets the photos, birthday
	 * and other UserFullProfileDto fields.
	 */
	UserFullProfileDto userDto;
	Date date;
	public long getSameNumberTodayCount() {
		return sameNumberTodayCount;
	}
	public void setSameNumberTodayCount(long sameNumberTodayCount) {
		this.sameNumberTodayCount = sameNumberTodayCount;
	}
	public long getSameNumber2DaysCount() {
		return sameNumber2DaysCount;
	}
	public void setSameNumber2DaysCount(long sameNumber2DaysCount) {
		this.sameNumber2DaysCount = sameNumber2DaysCount;
	}
	public long getSameNumber3DaysCount() {
		return sameNumber3DaysCount;
	}
	public void setSameNumber3DaysCount(long sameNumber3DaysCount) {
		this.sameNumber3DaysCount = sameNumber3DaysCount;
	}
	public long getSameNumber7DaysCount() {
		return sameNumber7DaysCount;
	}
	public void setSameNumber7DaysCount(long sameNumber7DaysCount) {
		this.sameNumber7DaysCount = sameNumber7DaysCount;
	}
	public long getSameNumber4DaysCount() {
		return sameNumber4DaysCount;
	}
	public void setSameNumber4DaysCount(long sameNumber4DaysCount) {
		this.sameNumber4DaysCount = sameNumber4DaysCount;
	}
	public long getSameNumber5DaysCount() {
		return sameNumber5DaysCount;
	}
	public void setSameNumber5DaysCount(long sameNumber5DaysCount) {
		this.sameNumber5DaysCount = sameNumber5DaysCount;
	}
	public long getSameNumber6DaysCount() {
		return sameNumber6DaysCount;
	}
	public void setSameNumber6DaysCount(long sameNumber6DaysCount) {
		this.sameNumber6DaysCount = sameNumber6DaysCount;
	}
	public String getSessionId() {
		return sessionId;
	}
	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}
	public int getTodayNumber() {
		return todayNumber;
	}
	public void setTodayNumber(int todayNumber) {
		this.todayNumber = todayNumber;
	}
	public UserFullProfileDto getUserDto() {
		return userDto;
	}
	public void setUserDto(UserFullProfileDto userDto) {
		this.userDto = userDto;
	}
	public Date getDate() {
		return date;
	}
	public void setDate(Date date) {
		this.date = date;
	}
	
	
	
}
