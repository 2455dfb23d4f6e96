package com.lanleria.twin.api.dto;

import java.util.Date;
import java.util.List;

/**
 * Recent visitors of the user's profile, with the server's current date.
 */
public class LastVisitorsDto {
	List<VisitorDto> visitors;
	Date currentDate;

	public List<VisitorDto> getVisitors() {
		return visitors;
	}

	/**
	 * Keeps the passed list itself, so later changes to it show here.
	 */
	public void setVisitors(List<VisitorDto> visitors) {
		this.visitors = visitors;
	}

	public Date getCurrentDate() {
		return currentDate;
	}

	public void setCurrentDate(Date currentDate) {
		this.currentDate = currentDate;
	}
}
