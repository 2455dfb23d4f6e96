/*
 * Declares the operations a client can request from the server, each returning a response DTO from
 * the dto package or, in one case, a list. Most calls name the caller by a session id;
 * editProfile, search, saveProfile and sendNumber use an email plus a device id, and
 * updateDeviceId uses only an email. Every method declares the checked TwinException, so each call
 * site must catch or rethrow it, and catching TwinException also catches its subclass
 * NetworkException.
 */
package com.lanleria.twin.api;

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

import java.util.List;

public interface ITwinServer {

	UserPhotosDto getUserPhotos(String sessionId) throws TwinException;
	/**
	 * winnerOnly is a boxed Boolean, so callers may pass null as well as true or false.
	 */
	PhotoComparisonResultDto getPhotoComparisonResult(String sessionId, Boolean winnerOnly) throws TwinException;
	ResultDto setFavorite(String sessionId, String favoriteUserId, boolean isFavorite) throws TwinException;
	/**
	 * Identifies the user by email and device id rather than a session and returns a
	 * LoginResultDto; sex uses the Sex enum and age a plain int.
	 */
	LoginResultDto editProfile(String email, String deviceId, String displayName, Sex sex, int age) throws TwinException;
	UserPhotosDto getRandomUserPhotos(String sessionId, SearchRequestDto request) throws TwinException;
	/**
	 * Photos are named by long ids here, while users elsewhere in this interface are named by
	 * String ids.
	 */
	ResultDto choosePhoto(String sessionId, long winnerPhotoId, long looserPhotoId) throws TwinException;
	SearchResultDto getFavorites(String sessionId)throws TwinException ;
	UserShortInformationDto getUserShortProfile(String targetUserId)throws TwinException;
	UserFullProfileDto postToWallDone(String sessionId, String targetUserId, String status)throws TwinException;
	UserShortInformationDto getJarPaymentDone(String sessionId)throws TwinException;
	UserFullProfileDto getUserFullProfile(String sessionId, String targetUserId)throws TwinException;
	ResultDto sendMessageToUser(String sessionId, String targetUserId, String message)throws TwinException;
	ResultDto deletePhoto(String sessionId, String url)throws TwinException;
	/**
	 * The search criteria come in searchRequestDto.
	 */
	SearchResultDto search(String email, String deviceId, SearchRequestDto searchRequestDto)throws TwinException;
	ChatUsersDto getChatUsers(String sessionId)throws TwinException;
	LastVisitorsDto getLastVisitors(String sessionId)throws TwinException;
	/**
	 * Takes only an email to find the user, plus the new registration id.
	 */
	ResultDto updateDeviceId(String email, String registrationId) throws TwinException;
	/**
	 * facebookIds lists the friend ids to store alongside the user's Facebook id and name.
	 */
	FacebookFriendsDto saveFacebookFriends(String sessionId, String facebookUserId, String facebookName, boolean setFacebookName, List<String> facebookIds)throws TwinException; 
	/**
	 * The only method that takes no caller identity at all, and the only one returning a bare List
	 * instead of a wrapping DTO.
	 */
	List<OnlineUserDto> getOnlineUsers()throws TwinException;
	ResultDto setRegistrationReferralCode(String sessionId, String setRegistrationReferralCode)throws TwinException;
	ResultDto saveProfile(String email, String deviceId, ProfileDto profileDto) throws TwinException;
	SearchResultDto addWiFiPoint(String sessionId, String mac) throws TwinException;

	/**
	 * The int number travels with a location given as two doubles; the answer comes back as a
	 * SendNumberResultDto.
	 */
	SendNumberResultDto sendNumber(String email, String deviceId, int number, double latitude, double longitude) throws TwinException;

}
