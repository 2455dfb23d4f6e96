/*
 * Recognises and parses chat message strings: image and audio messages carry a URL after a fixed
 * prefix, and three fixed strings mark system messages. All methods are static and give null,
 * false or -1 for null input or a message without the expected prefix.
 */
package com.lanleria.twin.api;

public class MessageHelper {
	public static final String PREFIX_IMG_MESSAGE = "#img#";
	public static final String PREFIX_AUDIO_MESSAGE = "#audio#";;
	
	public static final String SYSTEM_MSG_NEARBY_USER = "sMsgNearByUser";
	public static final String SYSTEM_MSG_PROFILE_WAS_VIEWED = "sMsgProfileWasViewd";
	public static final String SYSTEM_MSG_JOIN_FACEBOOK_USER = "sMsgFacebook";
	
	public static boolean isSystemMessage(String message) {
		// Only exact equality counts, so a system constant with extra text around it is treated as
		// an ordinary message.
		return message != null &&
			(		message.equals(SYSTEM_MSG_PROFILE_WAS_VIEWED)
				||  message.equals(SYSTEM_MSG_NEARBY_USER)
				||  message.equals(SYSTEM_MSG_JOIN_FACEBOOK_USER));
	}

	public static String getImageUrlFromMessage(String message) {
		if(message != null && message.startsWith(PREFIX_IMG_MESSAGE)) {
			String url = message.substring(PREFIX_IMG_MESSAGE.length());
			// An image message may put one digit between the prefix and the URL, and it is dropped
			// here, so "#img#5pic.jpg" and "#img#pic.jpg" both give "pic.jpg".
			if(Character.isDigit(url.charAt(0))) {
				return url.substring(1);
			}else {
				return url;
			}
		}else {
			return null;
		}
	}
	
	public static long getTimeoutFromMessage(String message) {
		if(message != null && message.startsWith(PREFIX_IMG_MESSAGE)) {
			String url = message.substring(PREFIX_IMG_MESSAGE.length());
			char timeOutS = url.charAt(0);
			if(Character.isDigit(timeOutS)) {
				// The digit after the image prefix plus one is the timeout, so "#img#5pic.jpg"
				// gives 6; without a digit, or for a non-image message, the result is -1.
				return Integer.parseInt(timeOutS +"")+1;
			}
		}
		return -1;
	}

	public static boolean isImageMessage(String message) {
		return message != null && message.startsWith(PREFIX_IMG_MESSAGE);
	}

	public static boolean isAudioMessage(String message) {
		return message != null && message.startsWith(PREFIX_AUDIO_MESSAGE);
	}

	public static String getAudioUrlFromMessage(String message) {
		if(isAudioMessage(message)) {
			return message.substring(PREFIX_AUDIO_MESSAGE.length());
		}else {
			return null;
		}
	}
	
	
	
}
