/*
 * One row of a chat list: the other user's short profile, the text of the last message and its
 * date, and a count of unread messages.
 */
package com.lanleria.twin.api.dto;

import java.util.Date;

public class ChatUserDto {
	UserShortInformationDto userDto;
	/**
	 * The text can be passed to MessageHelper to tell image, audio and system messages apart.
	 */
	String lastMessage;
	Date messageDate;
	int unreadCount;

	public String getLastMessage() {
		return lastMessage;
	}
	public void setLastMessage(String lastMessage) {
		this.lastMessage = lastMessage;
	}
	public Date getMessageDate() {
		return messageDate;
	}
	public void setMessageDate(Date messageDate) {
		this.messageDate = messageDate;
	}
	public UserShortInformationDto getUserDto() {
		return userDto;
	}
	public void setUserDto(UserShortInformationDto userDto) {
		this.userDto = userDto;
	}
	public void setUnreadCount(int unreadCount) {
		this.unreadCount = unreadCount;
	}
	public int getUnreadCount() {
		return unreadCount;
	}
}
