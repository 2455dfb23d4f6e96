/*
 * Shows user search results in a paged grid and opens a profile when a user is tapped.
 * searchProfiles builds a request from the inherited filter state, sends it with the current page
 * through service.search, and the callback appends the users via updateUserList, which also
 * records whether another page exists. The adapter asks for more through handler, and loadNextPage
 * moves to the next page only when hasNextPage is set. A non-null view argument marks a search the
 * user started: it resets to page 0 and empties the grid, and in nearby mode it also saves the
 * filter.
 */
package com.lanleria.twin;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanleria.android.common.helper.DpHelper;
import com.lanleria.android.common.helper.UserEmailFetcher;
import com.lanleria.sociallib.R;
import com.lanleria.twin.api.TwinException;
import com.lanleria.twin.api.dto.SearchRequestDto;
import com.lanleria.twin.api.dto.SearchResultDto;
import com.lanleria.twin.api.dto.UserShortInformationDto;
import com.lanleria.twin.server.ErrorHandler;
import com.lanleria.twin.server.IServerResultListener;
import com.lanleria.twin.users.UsersAdapter;

public class SearchProfilesActivity extends AbstractFilterActivity {
	private static final String FILTER_NAME = "searchNearby";
	/**
	 * Page index sent with each request; user-started searches reset it to 0 and loadNextPage
	 * increments it.
	 */
	int page = 0;

	protected UsersAdapter usersAdapter;
	private GridView searchUsersGrid;
	private boolean hasNextPage;
	protected String email;

	/**
	 * Pixels the grid scrolls after a successful load, set in onCreate from 50 dp.
	 */
	private int scrollByY;

	private TextView loadingTextView;

	@Override
	protected int getLayoutId() {
		return R.layout.search_profiles;
	}

	// any message from the adapter requests the next page
	Handler handler = new Handler()
	{
		@Override
		public void dispatchMessage(Message msg) {
			loadNextPage();
			
		}
	};
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		scrollByY = DpHelper.convertToPx(this, 50);
		
		loadingTextView = (TextView) findViewById(R.id.loadingTextView);

		// The handler is passed in so the adapter can post the messages that trigger loadNextPage.
		usersAdapter = new UsersAdapter(R.layout.search_item, this, 50, null, imageLoader, defaultOptions, isUserNameShowed(), handler);
		searchUsersGrid = (GridView) findViewById(R.id.searchUsersList);
		searchUsersGrid.setAdapter(usersAdapter);
		searchUsersGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				clickOnUser(usersAdapter.getItem(position));
			}
		});
		// In nearby mode with no saved filter, only the helper is shown and no search runs;
		// otherwise the saved filter is applied before the first search for page 0.
		if (daysCount == SEARCH_NEARBY) {
			SearchRequestDto filter = getCurrentFilter(FILTER_NAME);
			if (filter == null) {
				showHelper();
			} else {
				setFilter(filter);
				searchProfiles(null);
			}
		} else {
			searchProfiles(null);
		}
	}

	protected boolean isUserNameShowed() {
		return true;
	}

	protected void clickOnUser(UserShortInformationDto user) {
		Intent intent = new Intent(this, UserProfileActivity.class);
		intent.putExtra("selectedUserParam", user);
		startActivity(intent);
	}

	protected void loadNextPage() {
		if (hasNextPage) {
			// Cleared before the request so further adapter messages are ignored while it is in
			// flight; only a non-empty result sets it again, so after an error or an empty page,
			// paging stops.
			hasNextPage =  false;
			page++;
			searchProfiles(null);
		}
	}

	public void searchProfiles(View b) {

		// A null view means an automatic call (first load or next page), so the filter is saved
		// and the helper hidden only on a button press.
		if (b != null && daysCount == SEARCH_NEARBY) {
			saveCurrentFilter(FILTER_NAME, createSearchRequestDto());
			hideHelper();
		}
		if (daysSpinner != null) {
			setTitle(daysSpinner.getSelectedItem().toString());
		}
		showProgressBar();
		if (b != null) {
			page = 0;
			usersAdapter.clearAllUsers();
		}
		View filterLayout = findViewById(R.id.filterLayout);
		if (filterLayout != null) {
			filterLayout.setVisibility(View.GONE);
		}
		SearchRequestDto dto = createSearchRequestDto();
		dto.setPage(page);
		// The email is looked up once and kept for later pages.
		if (email == null) {
			email = UserEmailFetcher.getEmail(this);
		}
		service.search(email, deviceId, dto, new IServerResultListener<SearchResultDto>() {

			public void onFinish(SearchResultDto result) {
				if (result != null) {
					updateUserList(result);
				} else {
					// A null result is reported like an error with no exception, but the grid
					// still scrolls as on success.
					ErrorHandler.handleException(SearchProfilesActivity.this, null);
				}				
				hideProgressBar(true);

			}

			@Override
			public void onError(TwinException exception) {
				ErrorHandler.handleException(SearchProfilesActivity.this, exception);				
				hideProgressBar(false);
			}
		}, false);
	}


	protected void showProgressBar() {
		setSupportProgressBarIndeterminateVisibility(true);		
		if (loadingTextView != null) {
			loadingTextView.setVisibility(View.VISIBLE);
		}		
		
	}

	protected void hideProgressBar(boolean scrollDown) {
		setSupportProgressBarIndeterminateVisibility(false);
		if (loadingTextView != null) {
			loadingTextView.setVisibility(View.GONE);
		}
		// Only the onFinish path passes true, so an error never scrolls the grid.
		if (scrollDown) {
			searchUsersGrid.smoothScrollBy(scrollByY, 500);			
		}	
	}


	protected void updateUserList(SearchResultDto result) {
		// An empty page reports "no results" only if the grid is still empty; for a later page it
		// just leaves hasNextPage false, ending paging.
		if (result.getUsers() == null || result.getUsers().size() == 0) {
			if (usersAdapter.getCount() == 0) {
				Toast.makeText(this, R.string.noResultFound, Toast.LENGTH_LONG).show();
				showHelper();
				showFilter();
			}
		} else {
			hasNextPage = result.hasNextPage();
			usersAdapter.addNewUsers(result.getUsers());
		}
	}

	@Override
	protected boolean needCloseActivity() {
		// parseBoolean gives true only for the text "true" in any case, so any other resource
		// value means false.
		return Boolean.parseBoolean(getString(R.string.needCloseSearchActivity));
	}

	@Override
	protected boolean isConfirmExit() {
		return Boolean.parseBoolean(getString(R.string.isConfirmExitSearchActivity));
	}

}
