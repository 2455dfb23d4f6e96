/*
 * Wraps the list of chat rows that getChatUsers returns; the list stays null until setUsers is
 * called.
 */
package com.lanleria.twin.api.dto;

import java.util.List;

public class ChatUsersDto {
	public ChatUsersDto() {
	}
	List<ChatUserDto> users;
	
	public List<ChatUserDto> getUsers() {
		return users;
	}
	public void setUsers(List<ChatUserDto> users) {
		this.users = users;
	}
}
