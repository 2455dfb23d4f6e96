/*
 * Adds the name of an error class to the inherited id, with no message field of its own.
 */
package com.lanleria.twin.api.dto;

public class ErrorDto extends BaseDto {
	String errorClass;

	public String getErrorClass() {
		return errorClass;
	}

	public void setErrorClass(String errorClass) {
		this.errorClass = errorClass;
	}

	
}
