/*
 * Adds name, login, pwd and placeId fields to BaseDto, with no accessors.
 */
package com.lanleria.twin.api.dto;

public class UserDto extends BaseDto {
	String name;
	String login;
	String pwd;
	String placeId;
}
