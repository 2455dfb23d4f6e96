package com.lanleria.twin.api.dto;

/**
 * A user currently online, with a weight.
 */
public class OnlineUserDto {
	String displayName;
	/**
	 * 0 unless set; primitive, so never null.
	 */
	int weight;

	public String getDisplayName() {
		return displayName;
	}

	public int getWeight() {
		return weight;
	}
}
