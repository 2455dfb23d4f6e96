package com.lanleria.twin.api.dto;

/**
 * One chat message; fromRequestUser is true when the requesting user wrote it.
 */
public class ChatMessageDto {
	/**
	 * No setters; fields are set only within this package or by reflection.
	 */
	String message;
	boolean fromRequestUser;

	public String getMessage() {
		return message;
	}

	public boolean isFromRequestUser() {
		return fromRequestUser;
	}
}
