/*
 * Shared string keys: parameter names for the session, the sender and the message, a message
 * prefix, and the "###" delimiter for move keys.
 */
package com.lanleria.twin.api;

public class Params {
	public static final String SESSION_PARAM_NAME = "sessionId";
	public static final String MESSAGE_PREFIX = "msg";
	public static final String FROM_USER_ID_PARAM = "fromUserId";
	public static final String FROM_USER_NAME_PARAM = "fromUserName";
	public static final String MESSAGE_PARAM = "message";
	public static final String KEY_DELIMETER_MOVE = "###";
}
