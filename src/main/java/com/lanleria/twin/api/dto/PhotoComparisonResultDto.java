package com.lanleria.twin.api.dto;

import java.util.List;

/**
 * Result of getPhotoComparisonResult; photos is null until it is set.
 */
public class PhotoComparisonResultDto {
	List<PhotoComparisonDto> photos;

	public PhotoComparisonResultDto() {
		super();
	}

	/**
	 * @return the photos
	 */
	public List<PhotoComparisonDto> getPhotos() {
		return photos;
	}

	/**
	 * @param photos the photos to set
	 */
	public void setPhotos(List<PhotoComparisonDto> photos) {
		this.photos = photos;
	}
	
}
