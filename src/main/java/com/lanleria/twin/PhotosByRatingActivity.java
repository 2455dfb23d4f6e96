/*
 * Reuses the profile search screen to list photos ranked by rating, with its own layout and its
 * own saved filter under FILTER_NAME. searchProfiles saves the filter on a button tap, or restores
 * the saved one when called without a button. It then requests the current page from
 * photosByRating and feeds the result to updateUserList. Tapping a user opens the photo viewer on
 * that user's avatar.
 */
package com.lanleria.twin;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.lanleria.android.common.helper.UserEmailFetcher;
import com.lanleria.sociallib.R;
import com.lanleria.twin.api.TwinException;
import com.lanleria.twin.api.dto.SearchRequestDto;
import com.lanleria.twin.api.dto.SearchResultDto;
import com.lanleria.twin.api.dto.UserShortInformationDto;
import com.lanleria.twin.server.ErrorHandler;
import com.lanleria.twin.server.IServerResultListener;

import java.util.ArrayList;

public class PhotosByRatingActivity extends SearchProfilesActivity {

	private static final String FILTER_NAME = "photoByRatingFilter";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	}
	
	@Override
	protected int getLayoutId() {
		return R.layout.photos_by_rating;
	}
	
	@Override
	public void searchProfiles(View button) {
		// A non-null button marks a search started by the user: the form's filter is saved and the
		// helper hidden.
		if (button != null) {
			saveCurrentFilter(FILTER_NAME, createSearchRequestDto());
			hideHelper();	
		} else {
			SearchRequestDto filter = getCurrentFilter(FILTER_NAME);
			// With no saved filter, only the helper is shown and no request is sent.
			if (filter == null) {
				showHelper();
				return;
			} else {
				setFilter(filter);
			}
		}
		
		SearchRequestDto dto = createSearchRequestDto();
		showProgressBar();
		// Only a user-started search resets to page 0 and clears the list; a call without a button
		// keeps the current page.
		if (button != null) {
			page = 0;
			usersAdapter.clearAllUsers();
		}
		View filter = findViewById(R.id.filterLayout);
		if (filter!=null) {
			filter.setVisibility(View.GONE);
		}
		
		dto.setPage(page);
		if (email == null) {
			email = UserEmailFetcher.getEmail(this);
		}
		service.photosByRating(getSessionId(), dto, new IServerResultListener<SearchResultDto>() {
			@Override
			public void onFinish(SearchResultDto result) {
				boolean notFound = false;
				
				if (result != null) {
					// A null or empty user list counts as no match, though updateUserList still
					// receives the result.
					if (result.getUsers() == null || result.getUsers().size() == 0) {
						notFound = true;
					}
					
					updateUserList(result);
				} else {
					ErrorHandler.handleException(PhotosByRatingActivity.this, null);
				}
				
				hideProgressBar(true);
				
				// With no match, the filter and helper reappear and a long toast explains why.
				if (notFound) {
					showFilter();	
					showHelper();
					Toast.makeText(PhotosByRatingActivity.this, R.string.noPhotosForRating, Toast.LENGTH_LONG).show();
				}
			}


			@Override
			public void onError(TwinException exception) {
				ErrorHandler.handleException(PhotosByRatingActivity.this, exception);
				hideProgressBar(false);
			}
		});
	}

	@Override
	protected boolean isUserNameShowed() {
		return false;
	}

	@Override
	protected void clickOnUser(UserShortInformationDto user) {
		Intent intent = new Intent(this, ViewProfilePhotoActivity.class);
		ArrayList<String> photoUrls = new ArrayList<String>();
		// The viewer gets a one-item photo list holding the avatar URL, which is also the current
		// photo.
		photoUrls.add(0 , user.getAvatarUrl());
		intent.putExtra("urlParam", photoUrls);
		intent.putExtra("currentPhoto", user.getAvatarUrl());
				
		UserShortInformationDto newUser = new UserShortInformationDto(user);
		// The user sent as selectedUserParam has its avatar URL cleared; the photo travels only in
		// urlParam and currentPhoto.
		newUser.setAvatarUrl(null);
		intent.putExtra("selectedUserParam", newUser);
		startActivity(intent);
	}	
}
