/*
 * Two-way int mapping: FEMALE is 0 and MALE is 1, and getSex gives null for any other code.
 */
package com.lanleria.twin.api;

public enum Sex{
	MALE, FEMALE;

	public int getIntValue()  {
		return this == FEMALE?0:(this==MALE?1:-1);
	}

	public static Sex getSex(int sex) {
		return sex == 0 ? FEMALE : sex == 1 ? MALE : null;
	}
}
