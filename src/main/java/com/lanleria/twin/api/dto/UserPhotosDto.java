/*
 * Serializable holder for a user's PhotoDto list, which stays null until setPhotoUrls is called.
 */
package com.lanleria.twin.api.dto;

import java.io.Serializable;
import java.util.List;

public class UserPhotosDto implements Serializable {
	private static final long serialVersionUID = 3489771076737159676L;

	public UserPhotosDto(){
	}
	
	List<PhotoDto> photoUrls;

	public List<PhotoDto> getPhotoUrls() {
		return photoUrls;
	}

	public void setPhotoUrls(List<PhotoDto> photoUrls) {
		this.photoUrls = photoUrls;
	}
	
}
