/*
 * One page of search results: the users found, the page number, a cursor id, and a flag for
 * whether another page follows.
 */
package com.lanleria.twin.api.dto;

import java.util.List;

public class SearchResultDto {
	String cursorId;
	/**
	 * Defaults to false, so a result built without setHasNextPage reports no further page.
	 */
	boolean hasNextPage;
	int page;
	List<UserShortInformationDto> users;
	public String getCursorId() {
		return cursorId;
	}
	public void setCursorId(String cursorId) {
		this.cursorId = cursorId;
	}
	public int getPage() {
		return page;
	}
	public void setPage(int page) {
		this.page = page;
	}
	public List<UserShortInformationDto> getUsers() {
		return users;
	}
	public void setUsers(List<UserShortInformationDto> users) {
		this.users = users;
	}
	public boolean hasNextPage() {
		return hasNextPage;
	}
	public void setHasNextPage(boolean hasNextPage) {
		this.hasNextPage = hasNextPage;
	}
	
}
