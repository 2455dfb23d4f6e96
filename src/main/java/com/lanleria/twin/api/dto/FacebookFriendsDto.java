package com.lanleria.twin.api.dto;

import java.util.List;

/**
 * Facebook ids of the friends who use the app.
 */
public class FacebookFriendsDto {
	List<String> facebookIds;

	public List<String> getFacebookIds() {
		// The held list itself; null when none was set, not empty.
		return facebookIds;
	}
}
