package com.lanleria.twin.server.test;

import com.lanleria.twin.api.ITwinServer;
import com.lanleria.twin.api.Sex;
import com.lanleria.twin.api.TwinException;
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
import com.lanleria.twin.api.dto.VisitorDto;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Stateless apart from the objects each call builds, so one instance can serve any number of
 * callers.
 */
public class TestServer implements ITwinServer {
	/**
	 * Every stub shaped like this returns null rather than an empty DTO, so code driven by this
	 * server must null-check each result.
	 */
	@Override
	public LoginResultDto editProfile(String email, String deviceId, String displayName, Sex sex, int age) throws TwinException {
		return null;
	}

	@Override
	public ResultDto sendMessageToUser(String sessionId, String toUserId, String message) throws TwinException {
		return null;
	}

	@Override
	public List<OnlineUserDto> getOnlineUsers() throws TwinException {
		return null;
	}

	@Override
	public SearchResultDto search(String email, String deviceId, SearchRequestDto searchRequestDto) throws TwinException {
		return null;
	}

	@Override
	public ResultDto saveProfile(String email, String deviceId, ProfileDto profileDto) throws TwinException {
		return null;
	}

	@Override
	public UserPhotosDto getUserPhotos(String sessionId) throws TwinException {
		return null;
	}

	@Override
	public UserShortInformationDto getUserShortProfile(String userId) throws TwinException {
		return null;
	}

	@Override
	public UserFullProfileDto getUserFullProfile(String sessionId, String userId) throws TwinException {
		return null;
	}

	@Override
	public LastVisitorsDto getLastVisitors(String sessionId) throws TwinException {
		// Builds 50 visitors with dates stepping back one hour apiece from the moment of the call;
		// sessionId is ignored.
		LastVisitorsDto dto = new LastVisitorsDto();
		List<VisitorDto> visitors = new ArrayList<VisitorDto>();
		// dt is a moving cursor that the loop shifts back after each visitor.
		Date dt = new Date();
		// A copy is stored because dt is mutated below; sharing the object would let the current
		// date drift 50 hours into the past.
		dto.setCurrentDate(new Date(dt.getTime()));
		// With the clock at T, visitor 0 gets T, visitor 1 gets T minus 1 h, and visitor 49 gets T
		// minus 49 h.
		for (int i=0; i<50; i++) {
			VisitorDto visitorDto = new VisitorDto();
			// All visitors share the same id, so id-based lookups cannot tell them apart.
			visitorDto.setId("1");
			visitorDto.setVisitorName("visitor " + i);
			// Copied for the same reason as the current date; each visitor keeps the value dt had
			// on its own iteration.
			visitorDto.setVisitDate(new Date(dt.getTime()));
			visitors.add(visitorDto);
			// each visitor one hour earlier than the previous one
			dt.setTime(dt.getTime() - 1000 * 60 * 60);
		}
		dto.setVisitors(visitors);

		return dto;
	}


	@Override
	public SearchResultDto getFavorites(String sessionId) throws TwinException {
		// Returns 50 users named "favorite 0" through "favorite 49", all with id "1"; sessionId is
		// ignored and no other field is set.
		SearchResultDto dto = new SearchResultDto();
		List<UserShortInformationDto> users = new ArrayList<UserShortInformationDto>();
		for (int i=0; i<50; i++) {
			UserShortInformationDto userDto = new UserShortInformationDto();
			userDto.setId("1");
			userDto.setUserName("favorite " + i);
			users.add(userDto);
		}
		dto.setUsers(users);

		return dto;
		
	}

	@Override
	public ResultDto setFavorite(String sessionId, String userId, boolean isFavorite) throws TwinException {
		return null;
	}

	@Override
	public ChatUsersDto getChatUsers(String sessionId) throws TwinException {
		return null;
	}

	@Override
	public ResultDto setRegistrationReferralCode(String sessionId, String referralCode) throws TwinException {
		return null;
	}

	@Override
	public SendNumberResultDto sendNumber(String email, String deviceId, int number, double latitude, double longitude) throws TwinException {
		return null;
	}

	@Override
	public UserShortInformationDto getJarPaymentDone(String sessionId) throws TwinException {
		return null;
	}

	@Override
	public UserPhotosDto getRandomUserPhotos(String sessionId, SearchRequestDto searchRequestDto) throws TwinException {
		return null;
	}

	@Override
	public ResultDto choosePhoto(String sessionId, long winnerPhotoId,	long looserPhotoId) throws TwinException {
		return null;
	}

	@Override
	public PhotoComparisonResultDto getPhotoComparisonResult(String sessionId, Boolean winOnly) throws TwinException {
		return null;
	}

	@Override
	public ResultDto deletePhoto(String sessionId, String url) throws TwinException {
		return null;
	}

	@Override
	public ResultDto updateDeviceId(String email, String registrationId) throws TwinException {
		return null;
	}

	@Override
	public SearchResultDto addWiFiPoint(String sessionId, String mac) throws TwinException {
		return null;
	}

	@Override
	public FacebookFriendsDto saveFacebookFriends(String sessionId, String facebookUserId, String facebookName, boolean setFacebookName, List<String> facebookIds) throws TwinException {
		return null;
	}

	@Override
	public UserFullProfileDto postToWallDone(String sessionId, String facebookId, String url) throws TwinException {
		return null;
	}
}
