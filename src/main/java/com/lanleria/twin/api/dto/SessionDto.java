/*
 * Adds table, device and place ids to BaseDto, with no accessors, so only code in this package can
 * reach them.
 */
package com.lanleria.twin.api.dto;

public class SessionDto extends BaseDto {
	String tableId;
	String deviceId;
	String placeId;
}
