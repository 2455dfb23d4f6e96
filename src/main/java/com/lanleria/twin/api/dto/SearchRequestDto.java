/*
 * Carries the filter and paging for a profile search; sessionId, the coordinates, userId and page
 * have setters only.
 */
package com.lanleria.twin.api.dto;

import com.lanleria.twin.api.Sex;

/**
 * Search filter: -1 ages mean any age, -1 coordinates an unknown location.
 */
public class SearchRequestDto {
	String sessionId;
	int daysCount;
	Sex sex;
	/**
	 * An unset int is 0, not -1, so callers must set -1 explicitly to mean any age.
	 */
	int fromAge;
	int toAge;
	/**
	 * Unset coordinates are likewise 0.0, not -1.
	 */
	double latitude;
	double longitude;
	long userId;
	int page;

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public int getDaysCount() {
		return daysCount;
	}

	public void setDaysCount(int daysCount) {
		this.daysCount = daysCount;
	}

	public Sex getSex() {
		return sex;
	}

	public void setSex(Sex sex) {
		this.sex = sex;
	}

	public int getFromAge() {
		return fromAge;
	}

	public void setFromAge(int fromAge) {
		this.fromAge = fromAge;
	}

	public int getToAge() {
		return toAge;
	}

	public void setToAge(int toAge) {
		this.toAge = toAge;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	public void setPage(int page) {
		this.page = page;
	}
}
