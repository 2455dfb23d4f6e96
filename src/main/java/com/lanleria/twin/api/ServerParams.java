/*
 * Holds the string constants for requests: the ACTION value names the operation to run, and the
 * remaining constants name the request parameters and JSON payload keys that go with it. Only the
 * string values matter where these are compared, so changing a value changes what the other side
 * must send or expect, while renaming a constant does not.
 */
package com.lanleria.twin.api;

public class ServerParams {
	public static final String JSON_OBJECT = "json_object";
	/**
	 * Key whose value is one of the ACTION_ constants below.
	 */
	public static final String ACTION = "action";
	public static final String ACTION_GET_USER_INFO = "getUserInfo";
	public static final String ACTION_PHOTOS_BY_RATING = "photosByRating";
	public static final String ACTION_GET_FAVORITES = "getFavorites";
	public static final String ACTION_GET_PHOTO_COMPARISON_RESULT = "getPhotoComparisonResult";
	public static final String WIN_ONLY = "winOnly";
	/**
	 * "session_id" differs from Params.SESSION_PARAM_NAME, which is "sessionId", so the two keys
	 * are not interchangeable.
	 */
	public static final String SESSION_ID = "session_id";
	public static final String ACTION_SAVE_PROFILE = "saveProfile";
	public static final String ACTION_GET_RANDOM_USER_PHOTOS = "getRandomUserPhotos";
	public static final String ACTION_CHOOSE_PHOTO = "choosePhoto";
	/**
	 * Key for a search request encoded as JSON, used next to JSON_OBJECT for other encoded
	 * objects.
	 */
	public static final String SEARCH_REQUEST_JSON = "search_request";
	public static final String WINNER_PHOTO_ID = "winnerPhotoId";
	public static final String LOOSER_PHOTO_ID = "looserPhotoId";
	public static final String ACTION_SEND_MESSAGE = "sendMessage";
	public static final String ACTION_GET_USER_FULL_PROFILE = "getFullProfile";
	public static final String USER_ID = "user_id";
	/**
	 * Its value "msg" is the same string as Params.MESSAGE_PREFIX.
	 */
	public static final String MESSAGE = "msg";
	public static final String ACTION_GET_USER_PHOTOS = "getUserPhotos";
	public static final String ACTION_DELETE_PHOTO = "deletePhoto";
	public static final String ACTION_SEARCH = "search";
	public static final String ACTION_GET_LAST_MESSAGES = "getLastMessages";
	public static final String ACTION_GET_CHAT_USERS = "getChatUsers";
	public static final String ACTION_GET_LAST_VISITORS = "getLastVisitors";
	public static final String ACTION_GETJAR_PAYMENT_DONE = "getJarPaymentDone";
	public static final String ACTION_POST_TO_WALL_DONE = "postToWallDone";
	public static final String ACTION_SET_FAVORITE = "setFavorite";
	public static final String IS_FAVORITE = "isFavorite";
	public static final String COMPANION_USER_ID = "companion_user_id";
	public static final String ACTION_UPDATE_DEVICE_ID = "updateDeviceId";
	public static final String DEVICE_ID = "device_id";
	/**
	 * The value is "getOnline", shorter than the constant name, and code comparing strings must
	 * use that value.
	 */
	public static final String ACTION_GET_ONLINE_USERS = "getOnline";
	public static final String ACTION_SAVE_FACEBOOK_FRIENDS = "saveFacebookFriends";
	public static final String URL = "url";
	public static final String SET_FACEBOOK_NAME = "setFacebookName";
	public static final String FACEBOOK_USER_ID = "facebookUserId";
	public static final String FACEBOOK_USER_NAME = "facebookName";
	public static final String FACEBOOK_USER_IDS = "facebookIds";
	public static final String TO_USER_ID = "to_user_id";
	public static final String NUMBER = "number";
	public static final String LATITUDE = "latitude";
	public static final String LONGITUDE = "longitude";
	public static final String ACTION_SET_REGISTRATION_REFERAL = "setRegistrationReferal";
	public static final String REFERAL_ID = "referal_id";
	public static final String ACTION_SEND_NUMBER = "sendNumber";
	/**
	 * The value is "addWiFiMac"; the address itself goes under WIFI_MAC.
	 */
	public static final String ACTION_ADD_WIFI_POINT = "addWiFiMac";
	public static final String WIFI_MAC = "wifiMac";
	public static final String EMAIL = "email";
}
