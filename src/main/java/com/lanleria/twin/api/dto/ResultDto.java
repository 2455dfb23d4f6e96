package com.lanleria.twin.api.dto;

import java.util.Date;

/**
 * Plain answer of a call: a result text (e.g. "ok", an uploaded file URL) and an optional date.
 */
public class ResultDto {
	String result;
	/**
	 * Null when the answer carries no date.
	 */
	Date date;

	public String getResult() {
		return result;
	}

	public Date getDate() {
		return date;
	}
}
