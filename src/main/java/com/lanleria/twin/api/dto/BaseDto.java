/*
 * Serializable base class that gives DTOs a String id, inherited together with its getter and
 * setter.
 */
package com.lanleria.twin.api.dto;

import java.io.Serializable;

public class BaseDto implements Serializable{
	private static final long serialVersionUID = 6135070590686177087L;
	String id;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}
	
}
