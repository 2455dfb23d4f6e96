package com.lanleria.twin.api.dto;

import java.util.List;

/**
 * Last messages between the user and one companion.
 */
public class ChatMessagesDto {
	List<ChatMessageDto> messages;

	public List<ChatMessageDto> getMessages() {
		// Returns the held list itself, null when none was set.
		return messages;
	}
}
