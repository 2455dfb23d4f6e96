/*
 * Holds one visit for display: the inherited id field serves as the visitor's user id, next to the
 * visitor's name, avatar URL and time of the visit.
 */
package com.lanleria.twin.api.dto;

import java.util.Date;

/**
 * One visit; the id is the visitor's user id.
 */
public class VisitorDto extends BaseDto {
	private static final long serialVersionUID = -1780617950307127640L;

	String visitorName;
	String visitorAvatarUrl;
	Date visitDate;

	/**
	 * Returns BaseDto's id, so no separate visitor id field is kept or serialized.
	 */
	public String getVisitorId() {
		return id;
	}

	public String getVisitorName() {
		return visitorName;
	}

	public void setVisitorName(String visitorName) {
		this.visitorName = visitorName;
	}

	public String getVisitorAvatarUrl() {
		return visitorAvatarUrl;
	}

	public Date getVisitDate() {
		return visitDate;
	}

	public void setVisitDate(Date visitDate) {
		this.visitDate = visitDate;
	}
}
