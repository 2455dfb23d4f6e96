/*
 * Client for one HTTP service endpoint. Each method builds a map of string form parameters whose
 * "action" entry selects the server operation, passes it with the endpoint URL to
 * ServerUtilities.post, and parses the returned string as JSON with Gson into that method's DTO
 * type. Object arguments such as search requests and profiles are first turned into JSON text and
 * sent as a single parameter value. Methods keep no shared mutable state: every call builds its
 * own map and Gson instance. Failures inside the request-and-parse block are logged and rethrown
 * as TwinException with the original exception as cause.
 */
package com.lanleria.twin.server;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lanleria.twin.BaseActivity;
import com.lanleria.twin.api.ITwinServer;
import com.lanleria.twin.api.Sex;
import com.lanleria.twin.api.TwinException;
import com.lanleria.twin.api.dto.ChatMessagesDto;
import com.lanleria.twin.api.dto.ChatUsersDto;
import com.lanleria.twin.api.dto.FacebookFriendsDto;
import com.lanleria.twin.api.dto.LastVisitorsDto;
import com.lanleria.twin.api.dto.LoginResultDto;
import com.lanleria.twin.api.dto.OnlineUserDto;
import com.lanleria.twin.api.dto.PhotoComparisonResultDto;
import com.lanleria.twin.api.dto.ProfileDto;
import com.lanleria.twin.api.dto.ResultDto;
import com.lanleria.twin.api.dto.SearchRequestDto;
import com.lanleria.twin.api.dto.SearchResultDto;
import com.lanleria.twin.api.dto.SendNumberResultDto;
import com.lanleria.twin.api.dto.UserFullProfileDto;
import com.lanleria.twin.api.dto.UserPhotosDto;
import com.lanleria.twin.api.dto.UserShortInformationDto;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TwinServer implements ITwinServer {
    private static final boolean TEST = false;
    private static final String TEST_SESSION = "TEST_SESSION_ID";

    /**
     * Log tag, the simple class name, used for failure messages and for the raw response dumps
     * some methods write.
     */
    protected static final String TAG = TwinServer.class.getSimpleName();

    /**
     * Identifies the caller by email and device id instead of a session id. Numbers become text by
     * concatenation with "": number 42 gives "42" and latitude 55.75 gives "55.75", while
     * Double.toString switches to exponent form for small magnitudes, so 0.0001 is sent as
     * "1.0E-4".
     */
    @Override
    public SendNumberResultDto sendNumber(String email, String deviceId, int number,
            double latitude, double longitude) throws TwinException {
        SendNumberResultDto dto = null;
        String serverUrl = "https://app-host.example/service";
        // A HashMap keeps no key order, so the parameters have no defined order; only their names
        // identify them.
        Map<String, String> params = new HashMap<String, String>();
        params.put("action", "sendNumber");
        params.put("email", email);
        params.put("device_id", deviceId);
        params.put("number", "" + number);
        params.put("latitude", "" + latitude);
        params.put("longitude", "" + longitude);
        // The post and the Gson parse share one try, so transport errors and malformed JSON
        // (Gson's JsonSyntaxException) both reach the caller as TwinException. Every method below
        // uses the same pattern.
        try {
            String result = ServerUtilities.post(serverUrl, params);
            Gson gson = new Gson();
            // Gson returns null for a null or empty body, so this method can return null without
            // throwing, and callers need to check for it.
            dto = gson.fromJson(result, SendNumberResultDto.class);
        } catch (Exception e) {
            // Prefixing "" turns a null exception message into the text "null" for the log call.
            Log.e(TAG, "" + e.getMessage());
            throw new TwinException(e);
        }
        return dto;
    }

    /**
     * Sends only the action parameter, with no session, email or device id attached.
     */
    @Override
    public List<OnlineUserDto> getOnlineUsers() throws TwinException {
        List<OnlineUserDto> dto = null;
        String serverUrl = "https://app-host.example/service";
        Map<String, String> params = new HashMap<String, String>();
        params.put("action", "getOnline");
        try {
            String result = ServerUtilities.post(serverUrl, params);
            Gson gson = new Gson();
            // The anonymous TypeToken subclass keeps List<OnlineUserDto> at runtime. Passing
            // List.class alone would make Gson fill the list with generic maps instead of
            // OnlineUserDto objects, because generic type arguments are erased.
            Type listOfObject = new TypeToken<List<OnlineUserDto>>() {
            }.getType();
            dto = gson.fromJson(result, listOfObject);
        } catch (Exception e) {
            Log.e(TAG, "" + e.getMessage());
            throw new TwinException(e);
        }
        return dto;
    }

    @Override
    public LoginResultDto editProfile(String email, String deviceId, String displayName, Sex sex,
            int age) throws TwinException {
        return null;
    }

    /**
     * The reply is parsed as the generic ResultDto that the write-style actions here also return,
     * such as saveProfile, setFavorite, choosePhoto and deletePhoto.
     */
    @Override
    public ResultDto sendMessageToUser(String sessionId, String toUserId, String message)
            throws TwinException {
        ResultDto dto = null;
        String serverUrl = "https://app-host.example/service";
        Map<String, String> params = new HashMap<String, String>();
        params.put("action", "sendMessage");
        params.put("session_id", sessionId);
        params.put("to_user_id", toUserId);
        params.put("msg", message);
        try {
            String result = ServerUtilities.post(serverUrl, params);
            Gson gson = new Gson();
            dto = gson.fromJson(result, ResultDto.class);
        } catch (Exception e) {
            Log.e(TAG, "" + e.getMessage());
            throw new TwinException(e);
        }
        return dto;
    }

    /**
     * Like sendNumber, this method identifies the caller by email and device id, and it embeds the
     * whole SearchRequestDto as JSON text in one parameter.
     */
    @Override
    public SearchResultDto search(String email, String deviceId, SearchRequestDto searchRequestDto)
            throws TwinException {
        SearchResultDto dto = null;
        String serverUrl = "https://app-host.example/service";
        Map<String, String> params = new HashMap<String, String>();
        params.put("action", "search");
        params.put("email", email);
        params.put("device_id", deviceId);
        // Serialization runs before the try, so an exception thrown here reaches the caller
        // directly instead of as TwinException. A null request is serialized by Gson as the text
        // "null".
        params.put("search_request", getJsonObject(searchRequestDto));
        try {
            String result = ServerUtilities.post(serverUrl, params);
            // The raw body goes to the info log before parsing, which shows what arrived when it
            // does not fit SearchResultDto.
            Log.i(TAG, "get result:" + result);
            Gson gson = new Gson();
            dto = gson.fromJson(result, SearchResultDto.class);
        } catch (Exception e) {
            Log.e(TAG, "" + e.getMessage());
            throw new TwinException(e);
        }
        return dto;
    }

    @Override
    public ResultDto saveProfile(String email, String deviceId, ProfileDto profileDto)
            throws TwinException {
        ResultDto dto = null;
        String serverUrl = "https://app-host.example/service";
        Map<String, String> params = new HashMap<String, String>();
        params.put("action", "saveProfile");
        params.put("email", email);
        params.put("device_id", deviceId);
        // The birthday is briefly swapped for its getTimeInGMT form so that the serialized JSON
        // carries the converted value. A null profileDto fails here with NullPointerException
        // before any request is made, outside the try.
        java.util.Date birthday = profileDto.getBirthday();
        profileDto.setBirthday(BaseActivity.getTimeInGMT(birthday));
        params.put("json_object", getJsonObject(profileDto));
        // The original Date is put back only after getJsonObject has produced the text, which
        // already holds the converted value. The caller's profile therefore ends with the birthday
        // it came in with.
        profileDto.setBirthday(birthday);
        try {
            String result = ServerUtilities.post(serverUrl, params);
            Gson gson = new Gson();
            dto = gson.fromJson(result, ResultDto.class);
        } catch (Exception e) {
            Log.e(TAG, "" + e.getMessage());
            throw new TwinException(e);
        }
        return dto;
    }

    /**
     * Serializes with a fresh default Gson, so JSON keys are the DTO field names as declared. A
     * null argument yields "null".
     */
    private String getJsonObject(Object object) {
        Gson gson = new Gson();
        String json = gson.toJson(object);
        return json;
    }

    /**
     * Scoped to one conversation: session_id identifies the caller and companion_user_id the other
     * user.
     */
    public ChatMessagesDto getLastChatMessages(String sessionId, String companionUserId)
            throws TwinException {
        ChatMessagesDto dto = null;
        String serverUrl = "https://app-host.example/service";
        Map<String, String> params = new HashMap<String, String>();
        params.put("action", "getLastMessages");
        params.put("session_id", sessionId);
        params.put("companion_user_id", companionUserId);
        try {
            String result = ServerUtilities.post(serverUrl, params);
            Gson gson = new Gson();
            dto = gson.fromJson(result, ChatMessagesDto.class);
        } catch (Exception e) {
            Log.e(TAG, "" + e.getMessage());
            throw new TwinException(e);
        }
        return dto;
    }

    /**
     * Only the session id is sent, and the reply uses the same UserPhotosDto shape that
     * getRandomUserPhotos returns.
     */
    @Override
    public UserPhotosDto getUserPhotos(String sessionId) throws TwinException {
        UserPhotosDto dto = null;
        String serverUrl = "https://app-host.example/service";
        Map<String, String> params = new HashMap<String, String>();
        params.put("action", "getUserPhotos");
        params.put("session_id", sessionId);
        try {
            String result = ServerUtilities.post(serverUrl, params);
            Gson gson = new Gson();
            dto = gson.fromJson(result, UserPhotosDto.class);
        } catch (Exception e) {
            Log.e(TAG, "" + e.getMessage());
            throw new TwinException(e);
        }
        return dto;
    }

    /**
     * The only lookup here keyed by user_id without a session_id parameter.
     */
    @Override
    public UserShortInformationDto getUserShortProfile(String userId) throws TwinException {
        UserShortInformationDto dto = null;
        String serverUrl = "https://app-host.example/service";
        Map<String, String> params = new HashMap<String, String>();
        params.put("action", "getUserInfo");
        params.put("user_id", userId);
        try {
            String result = ServerUtilities.post(serverUrl, params);
            Gson gson = new Gson();
            dto = gson.fromJson(result, UserShortInformationDto.class);
        } catch (Exception e) {
            Log.e(TAG, "" + e.getMessage());
            throw new TwinException(e);
        }
        return dto;
    }

    @Override
    public UserFullProfileDto getUserFullProfile(String sessionId, String userId)
            throws TwinException {
        UserFullProfileDto dto = null;
        String serverUrl = "https://app-host.example/service";
        Map<String, String> params = new HashMap<String, String>();
        params.put("action", "getFullProfile");
        params.put("session_id", sessionId);
        // A null userId leaves the user_id key out of the request entirely instead of sending an
        // empty or "null" value, so only the session id goes out.
        if (userId != null) {
            params.put("user_id", userId);
        }
        try {
            String result = ServerUtilities.post(serverUrl, params);
            Gson gson = new Gson();
            dto = gson.fromJson(result, UserFullProfileDto.class);
            // The birthday is converted back with getTimeFromGMT, the reverse of the step in
            // saveProfile. If the body parses to null, this line throws NullPointerException, and
            // the catch turns it into TwinException.
            dto.setBirthday(BaseActivity.getTimeFromGMT(dto.getBirthday()));
        } catch (Exception e) {
            Log.e(TAG, "" + e.getMessage());
            throw new TwinException(e);
        }
        return dto;
    }

    /**
     * The reply is parsed into LastVisitorsDto.
     */
    @Override
    public LastVisitorsDto getLastVisitors(String sessionId) throws TwinException {
        LastVisitorsDto dto = null;
        String serverUrl = "https://app-host.example/service";
        Map<String, String> params = new HashMap<String, String>();
        params.put("action", "getLastVisitors");
        params.put("session_id", sessionId);
        try {
            String result = ServerUtilities.post(serverUrl, params);
            Gson gson = new Gson();
            dto = gson.fromJson(result, LastVisitorsDto.class);
        } catch (Exception e) {
            Log.e(TAG, "" + e.getMessage());
            throw new TwinException(e);
        }
        return dto;
    }

    /**
     * Favorites are parsed into SearchResultDto, the same type that search, getPhotosByRating and
     * addWiFiPoint return.
     */
    @Override
    public SearchResultDto getFavorites(String sessionId) throws TwinException {
        SearchResultDto dto = null;
        String serverUrl = "https://app-host.example/service";
        Map<String, String> params = new HashMap<String, String>();
        params.put("action", "getFavorites");
        params.put("session_id", sessionId);
        try {
            String result = ServerUtilities.post(serverUrl, params);
            Gson gson = new Gson();
            dto = gson.fromJson(result, SearchResultDto.class);
        } catch (Exception e) {
            Log.e(TAG, "" + e.getMessage());
            throw new TwinException(e);
        }
        return dto;
    }

    @Override
    public ResultDto setFavorite(String sessionId, String userId, boolean isFavorite) throws TwinException {
        ResultDto dto = null;
        String serverUrl = "https://app-host.example/service";
        Map<String, String> params = new HashMap<String, String>();
        params.put("action", "setFavorite");
        params.put("session_id", sessionId);
        params.put("user_id", userId);
        // The flag is sent as the literal text "true" or "false" under the camel-case key
        // isFavorite, while the ids use snake_case keys.
        params.put("isFavorite", "" + isFavorite);
        try {
            String result = ServerUtilities.post(serverUrl, params);
            Gson gson = new Gson();
            dto = gson.fromJson(result, ResultDto.class);
        } catch (Exception e) {
            Log.e(TAG, "" + e.getMessage());
            throw new TwinException(e);
        }
        return dto;
    }

    @Override
    public ChatUsersDto getChatUsers(String sessionId) throws TwinException {
        ChatUsersDto dto = null;
        String serverUrl = "https://app-host.example/service";
        Map<String, String> params = new HashMap<String, String>();
        params.put("action", "getChatUsers");
        params.put("session_id", sessionId);
        try {
            String result = ServerUtilities.post(serverUrl, params);
            Gson gson = new Gson();
            dto = gson.fromJson(result, ChatUsersDto.class);
        } catch (Exception e) {
            Log.e(TAG, "" + e.getMessage());
            throw new TwinException(e);
        }
        return dto;
    }

    @Override
    public ResultDto setRegistrationReferralCode(String sessionId, String referralCode) throws TwinException {
        ResultDto dto = null;
        String serverUrl = "https://app-host.example/service";
        Map<String, String> params = new HashMap<String, String>();
        // Wire keys are string literals that do not depend on the Java method or parameter names,
        // so renaming either in Java leaves the request unchanged.
        params.put("action", "setRegistrationReferal");
        params.put("session_id", sessionId);
        params.put("referal_id", referralCode);
        try {
            String result = ServerUtilities.post(serverUrl, params);
            Gson gson = new Gson();
            dto = gson.fromJson(result, ResultDto.class);
        } catch (Exception e) {
            Log.e(TAG, "" + e.getMessage());
            throw new TwinException(e);
        }
        return dto;
    }

    /**
     * Returns a UserFullProfileDto but, unlike getUserFullProfile, does not run getTimeFromGMT on
     * the birthday. That field keeps the value as parsed from the response.
     */
    @Override
    public UserFullProfileDto getJarPaymentDone(String sessionId) throws TwinException {
        UserFullProfileDto dto = null;
        String serverUrl = "https://app-host.example/service";
        Map<String, String> params = new HashMap<String, String>();
        params.put("action", "getJarPaymentDone");
        params.put("session_id", sessionId);
        try {
            String result = ServerUtilities.post(serverUrl, params);
            Gson gson = new Gson();
            dto = gson.fromJson(result, UserFullProfileDto.class);
        } catch (Exception e) {
            Log.e(TAG, "" + e.getMessage());
            throw new TwinException(e);
        }
        return dto;
    }

    @Override
    public UserPhotosDto getRandomUserPhotos(String sessionId, SearchRequestDto searchRequestDto)
            throws TwinException {
        UserPhotosDto dto = null;
        String serverUrl = "https://app-host.example/service";
        Map<String, String> params = new HashMap<String, String>();
        params.put("action", "getRandomUserPhotos");
        params.put("session_id", sessionId);
        // As in search, this serialization sits outside the try, so its failures are not wrapped
        // in TwinException.
        params.put("search_request", getJsonObject(searchRequestDto));
        try {
            String result = ServerUtilities.post(serverUrl, params);
            Gson gson = new Gson();
            dto = gson.fromJson(result, UserPhotosDto.class);
        } catch (Exception e) {
            Log.e(TAG, "" + e.getMessage());
            throw new TwinException(e);
        }
        return dto;
    }

    /**
     * Photo ids are longs turned into text with "" +, which gives the exact decimal, so 9000000000
     * is sent as "9000000000".
     */
    @Override
    public ResultDto choosePhoto(String sessionId, long winnerPhotoId, long looserPhotoId) throws TwinException {
        ResultDto dto = null;
        String serverUrl = "https://app-host.example/service";
        Map<String, String> params = new HashMap<String, String>();
        params.put("action", "choosePhoto");
        params.put("session_id", sessionId);
        params.put("winnerPhotoId", "" + winnerPhotoId);
        params.put("looserPhotoId", "" + looserPhotoId);
        try {
            String result = ServerUtilities.post(serverUrl, params);
            Gson gson = new Gson();
            dto = gson.fromJson(result, ResultDto.class);
        } catch (Exception e) {
            Log.e(TAG, "" + e.getMessage());
            throw new TwinException(e);
        }
        return dto;
    }

    @Override
    public PhotoComparisonResultDto getPhotoComparisonResult(String sessionId, Boolean winOnly) throws TwinException {
        PhotoComparisonResultDto dto = null;
        String serverUrl = "https://app-host.example/service";
        Map<String, String> params = new HashMap<String, String>();
        params.put("action", "getPhotoComparisonResult");
        params.put("session_id", sessionId);
        // winOnly is a boxed Boolean, so a null value is sent as the text "null" instead of being
        // left out the way getUserFullProfile leaves out a null userId.
        params.put("winOnly", "" + winOnly);
        try {
            String result = ServerUtilities.post(serverUrl, params);
            Gson gson = new Gson();
            dto = gson.fromJson(result, PhotoComparisonResultDto.class);
        } catch (Exception e) {
            Log.e(TAG, "" + e.getMessage());
            throw new TwinException(e);
        }
        return dto;
    }

    /**
     * Sends the session id plus the search request as JSON text, logs the raw body, and parses it
     * as SearchResultDto.
     */
    public SearchResultDto getPhotosByRating(String sessionId, SearchRequestDto searchRequestDto) throws TwinException {
        SearchResultDto dto = null;
        String serverUrl = "https://app-host.example/service";
        Map<String, String> params = new HashMap<String, String>();
        params.put("action", "photosByRating");
        params.put("session_id", sessionId);
        // The request is serialized before the try, so a failure here is not wrapped in
        // TwinException.
        params.put("search_request", getJsonObject(searchRequestDto));
        try {
            String result = ServerUtilities.post(serverUrl, params);
            Log.i(TAG, "get result:" + result);
            Gson gson = new Gson();
            dto = gson.fromJson(result, SearchResultDto.class);
        } catch (Exception e) {
            Log.e(TAG, "" + e.getMessage());
            throw new TwinException(e);
        }
        return dto;
    }

    @Override
    public ResultDto deletePhoto(String sessionId, String url) throws TwinException {
        ResultDto dto = null;
        String serverUrl = "https://app-host.example/service";
        Map<String, String> params = new HashMap<String, String>();
        params.put("action", "deletePhoto");
        params.put("session_id", sessionId);
        params.put("url", url);
        try {
            String result = ServerUtilities.post(serverUrl, params);
            Log.i(TAG, "get result:" + result);
            Gson gson = new Gson();
            dto = gson.fromJson(result, ResultDto.class);
        } catch (Exception e) {
            Log.e(TAG, "" + e.getMessage());
            throw new TwinException(e);
        }
        return dto;
    }

    @Override
    public ResultDto updateDeviceId(String email, String registrationId) throws TwinException {
        ResultDto dto = null;
        String serverUrl = "https://app-host.example/service";
        Map<String, String> params = new HashMap<String, String>();
        params.put("action", "updateDeviceId");
        params.put("email", email);
        // The registration id is sent under device_id, the key sendNumber and search use for their
        // deviceId argument, paired here with email instead of a session id.
        params.put("device_id", registrationId);
        try {
            String result = ServerUtilities.post(serverUrl, params);
            Log.i(TAG, "get result:" + result);
            Gson gson = new Gson();
            dto = gson.fromJson(result, ResultDto.class);
        } catch (Exception e) {
            Log.e(TAG, "" + e.getMessage());
            throw new TwinException(e);
        }
        return dto;
    }

    @Override
    public SearchResultDto addWiFiPoint(String sessionId, String mac) throws TwinException {
        SearchResultDto dto = null;
        String serverUrl = "https://app-host.example/service";
        Map<String, String> params = new HashMap<String, String>();
        params.put("action", "addWiFiMac");
        params.put("session_id", sessionId);
        params.put("wifiMac", mac);
        try {
            String result = ServerUtilities.post(serverUrl, params);
            Log.i(TAG, "get result:" + result);
            Gson gson = new Gson();
            dto = gson.fromJson(result, SearchResultDto.class);
        } catch (Exception e) {
            // The log line appends the exception's toString after its message, so the exception
            // class also appears. saveFacebookFriends and postToWallDone log the same way.
            Log.e(TAG, e.getMessage() + e);
            throw new TwinException(e);
        }
        return dto;
    }

    /**
     * Sends the caller's own Facebook id and name, the friends' ids, and a flag; setFacebookName
     * is sent as the text "true" or "false".
     */
    @Override
    public FacebookFriendsDto saveFacebookFriends(String sessionId, String facebookUserId, String facebookName, boolean setFacebookName, List<String> facebookIds) throws TwinException {
        FacebookFriendsDto dto = null;
        String serverUrl = "https://app-host.example/service";
        Map<String, String> params = new HashMap<String, String>();
        params.put("action", "saveFacebookFriends");
        params.put("session_id", sessionId);
        params.put("facebookUserId", facebookUserId);
        // The id list is flattened by toString below into one semicolon-terminated string.
        params.put("facebookIds", toString(facebookIds));
        params.put("facebookName", facebookName);
        params.put("setFacebookName", "" + setFacebookName);

        try {
            String result = ServerUtilities.post(serverUrl, params);
            Log.i(TAG, "get result:" + result);
            Gson gson = new Gson();
            dto = gson.fromJson(result, FacebookFriendsDto.class);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage() + e);
            throw new TwinException(e);
        }
        return dto;
    }

    /**
     * Each id is followed by ";", including the last, so ["12","34"] yields "12;34;". A null list
     * and an empty list both give "", and a null element appends "null;".
     */
    private String toString(List<String> facebookIds) {
        if (facebookIds != null) {
            StringBuffer sb = new StringBuffer();
            for (String id : facebookIds) {
                sb.append(id).append(";");
            }
            return sb.toString();
        } else {
            return "";
        }

    }

    /**
     * Sends the session id, the Facebook id under facebookUserId and the url, then parses the
     * reply into UserFullProfileDto without the birthday conversion done in getUserFullProfile.
     */
    @Override
    public UserFullProfileDto postToWallDone(String sessionId, String facebookId, String url) throws TwinException {
        UserFullProfileDto dto = null;
        String serverUrl = "https://app-host.example/service";
        Map<String, String> params = new HashMap<String, String>();
        params.put("action", "postToWallDone");
        params.put("session_id", sessionId);
        params.put("facebookUserId", facebookId);
        params.put("url", url);
        try {
            String result = ServerUtilities.post(serverUrl, params);
            Log.i(TAG, "get result:" + result);
            Gson gson = new Gson();
            dto = gson.fromJson(result, UserFullProfileDto.class);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage() + e);
            throw new TwinException(e);
        }
        return dto;
    }
}
