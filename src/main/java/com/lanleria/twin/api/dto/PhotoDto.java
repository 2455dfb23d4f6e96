package com.lanleria.twin.api.dto;

import java.io.Serializable;

/**
 * One photo URL and the id of the user it belongs to.
 */
public class PhotoDto implements Serializable {
	/**
	 * Fixed so serialized photos stay readable while the fields stay compatible.
	 */
	private static final long serialVersionUID = -3390428061151452467L;

	String url;
	long userId;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public long getUserId() {
		return userId;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}
}
