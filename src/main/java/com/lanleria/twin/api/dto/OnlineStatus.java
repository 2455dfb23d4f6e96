/*
 * Exactly two states, READY and PLAYING.
 */
package com.lanleria.twin.api.dto;

public enum OnlineStatus {
	READY,PLAYING
}
