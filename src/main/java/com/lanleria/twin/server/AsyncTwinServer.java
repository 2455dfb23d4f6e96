/*
 * Runs blocking TwinServer requests off the main thread and reports each outcome to an
 * IServerResultListener. Each public method puts its arguments into a new AsyncTask worker and
 * starts it. The worker shows a progress dialog, makes the server call on a background thread and
 * retries while nothing comes back. It then closes the dialog and calls the listener with either
 * the result or the TwinException. All workers are inner classes that share this object's server
 * and context. Arguments travel as an untyped array, so each worker reads them back by position
 * and cast, in the order its public method passed them.
 */
package com.lanleria.twin.server;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.lanleria.sociallib.R;
import com.lanleria.twin.api.TwinException;
import com.lanleria.twin.api.dto.ChatMessagesDto;
import com.lanleria.twin.api.dto.ChatUsersDto;
import com.lanleria.twin.api.dto.FacebookFriendsDto;
import com.lanleria.twin.api.dto.LastVisitorsDto;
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

public class AsyncTwinServer {	
	
	/**
	 * One server client shared by every worker started from this object, so requests that overlap
	 * in time all go through the same instance.
	 */
	TwinServer server = new TwinServer();
	
	/**
	 * Read on the main thread by initProgressBar to build the dialog and load its message string;
	 * it is held for the life of this object.
	 */
	Context context;
		
	public AsyncTwinServer(Context context) {
		this.context = context;
	}
	
	/**
	 * Returns at once; the listener is called later, after the background call ends. Example:
	 * latitude 55.5 travels as "55.5" and the worker parses it back to 55.5.
	 */
	public void sendNumber(String email, String deviceId, int number, double latitude, double longitude, IServerResultListener<SendNumberResultDto> listener) {
		SendNumberWorker sendNumberWorker = new SendNumberWorker(listener);
		// Coordinates are sent as strings, and a missing one (-1) becomes null, which the worker
		// parses back to 0. The number goes through a string and is parsed back on the worker side.
		sendNumberWorker.execute(new String[] {email, deviceId, number + "", latitude != -1 ? (latitude + "") : null, longitude != -1 ? (longitude + "") : null});
	}

	/**
	 * Shorthand for the overload below with the progress dialog turned on.
	 */
	public void search(String email, String deviceId, SearchRequestDto searchRequestDto, IServerResultListener<SearchResultDto> listener) {
		search(email, deviceId, searchRequestDto, listener, true);
	}	
	
	/**
	 * With showProgressBar false no dialog is created, and the request and callbacks run the same
	 * way without one.
	 */
	public void search(String email, String deviceId, SearchRequestDto searchRequestDto, IServerResultListener<SearchResultDto> listener, boolean showProgressBar) {
		SearchWorker searchWorker = new SearchWorker(listener, showProgressBar);
        // The order here must match the casts in SearchWorker: email, then deviceId, then the
        // request.
        searchWorker.execute(email, deviceId, searchRequestDto);
	}	
				
	public void saveProfile(String email, String deviceId, ProfileDto profileDto, IServerResultListener<ResultDto> listener) {				
		SaveProfileWorker saveProfileWorker = new SaveProfileWorker(listener);
		saveProfileWorker.execute(email, deviceId, profileDto);
	}
	
	/**
	 * The first argument reaches SendMessageWorker in slot 0, where it is read as sessionId and
	 * passed on unchanged.
	 */
	public void sendMessageToUser(String fromUserId, String toUserId, String message, IServerResultListener<ResultDto> listener) {		
		SendMessageWorker sendMessageWorker = new SendMessageWorker(listener);
		sendMessageWorker.execute(fromUserId, toUserId, message);
	}

	public void getLastChatMessages(String sessionId, String companionUserId, IServerResultListener<ChatMessagesDto> listener) {		
		GetLastChatMessagesWorker getLastChatMessagesWorker = new GetLastChatMessagesWorker(listener);
		getLastChatMessagesWorker.execute(sessionId, companionUserId);
	}	
	
	public void getUserPhotos(String sessionId, IServerResultListener<UserPhotosDto> listener) {		
		GetUserPhotosWorker userPhotosWorker = new GetUserPhotosWorker(listener);
		userPhotosWorker.execute(sessionId);
	}

	public void getUserShortProfile(String userId, IServerResultListener<UserShortInformationDto> listener) {		
		GetUserShortProfileWorker userInfoWorker = new GetUserShortProfileWorker(listener);
		userInfoWorker.execute(userId);
	}		
	
	public void getUserFullProfile(String sessionId, String userId, IServerResultListener<UserFullProfileDto> listener) {		
		GetUserFullProfileWorker userInfoWorker = new GetUserFullProfileWorker(listener);
		userInfoWorker.execute(sessionId, userId);
	}
	
	public void getLastVisitors(String sessionId, IServerResultListener<LastVisitorsDto> listener) {		
		GetLastVisitorsWorker lastVisitorsWorker = new GetLastVisitorsWorker(listener);
		lastVisitorsWorker.execute(sessionId);
	}
	
	public void getFavorites(String sessionId, IServerResultListener<SearchResultDto> listener) {		
		GetFavoritesWorker getFavoritesWorker = new GetFavoritesWorker(listener);
		getFavoritesWorker.execute(sessionId);
	}
	
	public void setFavorite(String sessionId, String userId, boolean selected, IServerResultListener<ResultDto> listener) {		
		SetFavoriteWorker setFavoriteWorker = new SetFavoriteWorker(listener);
		// selected is autoboxed to Boolean to fit the Object array, and SetFavoriteWorker casts it
		// back.
		setFavoriteWorker.execute(sessionId, userId, selected);
	}	
	
	public void getChatUsers(String sessionId, IServerResultListener<ChatUsersDto> listener) {		
		GetChatUsersWorker getChatUsersWorker = new GetChatUsersWorker(listener);
		getChatUsersWorker.execute(sessionId);
	}	
	
	public void setRegistrationReferralCode(String sessionId, String referralCode, IServerResultListener<ResultDto> listener) {		
		SetRegistrationReferralCodeWorker sendRegistrationReferralCodeWorker = new SetRegistrationReferralCodeWorker(listener);		
		sendRegistrationReferralCodeWorker.execute(sessionId, referralCode);
	}
	
	public void getJarPaymentDone(String sessionId, IServerResultListener<UserFullProfileDto> listener) {
		GetJarPaymentDoneWorker getJarPaymentDoneWorker = new GetJarPaymentDoneWorker(listener);
		getJarPaymentDoneWorker.execute(sessionId);
	}	
	
	public void getRandomUserPhotos(String sessionId, SearchRequestDto searchRequestDto, IServerResultListener<UserPhotosDto> listener) {	
		GetRandomUserPhotosWorker getRandomUserPhotosWorker = new GetRandomUserPhotosWorker(listener);		
		getRandomUserPhotosWorker.execute(sessionId, searchRequestDto);
	}
	
	public void choosePhoto(String sessionId, long winnerPhotoId, long looserPhotoId, IServerResultListener<ResultDto> listener) {
		ChoosePhotoWorker choosePhotoWorker = new ChoosePhotoWorker(listener);
		// Both ids are autoboxed to Long, the type ChoosePhotoWorker casts slots 1 and 2 to.
		choosePhotoWorker.execute(sessionId, winnerPhotoId, looserPhotoId);
	}
	
	public void getPhotoComparisonResult(String sessionId, boolean winOnly, IServerResultListener<PhotoComparisonResultDto> listener) {
		GetPhotoComparisonResultWorker getPhotoComparisonResultWorker = new GetPhotoComparisonResultWorker(listener);
		// winOnly is autoboxed to Boolean, which GetPhotoComparisonResultWorker casts slot 1 back
		// to.
		getPhotoComparisonResultWorker.execute(sessionId, winOnly);
	}
	
	public void photosByRating(String sessionId, SearchRequestDto searchRequestDto, IServerResultListener<SearchResultDto> listener) {
		GetPhotosByRatingWorker getPhotosByRatingWorker = new GetPhotosByRatingWorker(listener);		
		getPhotosByRatingWorker.execute(sessionId, searchRequestDto);
	}	
	
	public void deletePhoto(String sessionId, String url, IServerResultListener<ResultDto> listener) {
		DeletePhotoWorker deletePhotoWorker = new DeletePhotoWorker(listener);
		deletePhotoWorker.execute(sessionId, url);
	}	
	
	public void saveFacebookFriends(String sessionId, String facebookUserId, String facebookName, boolean setFacebookName, List<String> facebookIds, IServerResultListener<FacebookFriendsDto> listener) {
		SaveFacebookFriendsWorker saveFacebookFriendsWorker = new SaveFacebookFriendsWorker(listener);
		// Five arguments in a fixed order; the list itself goes into the array and is cast back to
		// List<String> without a check.
		saveFacebookFriendsWorker.execute(sessionId, facebookUserId, facebookName, setFacebookName, facebookIds);
	}
	
	public void postToWallDone(String sessionId, String facebookId, String postId, IServerResultListener<UserFullProfileDto> listener) {
		PostToWallDoneWorker postToWallDoneWorker = new PostToWallDoneWorker(listener);
		// postId arrives in slot 2, where the worker names it url, and becomes the third argument
		// of the server call.
		postToWallDoneWorker.execute(sessionId, facebookId, postId);
	}
	
	/**
	 * Shared lifecycle for every request. The dialog opens on the main thread, doTaskInBackground
	 * runs on a worker thread with retries, and the listener is called on the main thread
	 * afterwards. Subclasses catch TwinException and record it through setException instead of
	 * throwing it. That recorded value both stops the retry loop and sends the outcome to onError.
	 */
	abstract class BaseWorker<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
						
		/**
		 * Retries after the first attempt; with 3, a request runs at most 4 times.
		 */
		private static final int TRY_COUNT = 3;
		
		/**
		 * Null until initProgressBar runs, and stays null when a subclass skips the dialog.
		 */
		ProgressDialog progressDialog;
		
		/**
		 * Written on the background thread and read in onPostExecute. It is never cleared, so once
		 * set it ends the retry loop and decides which callback runs.
		 */
		TwinException exception;

		/**
		 * May be null; the result is then dropped after the dialog closes.
		 */
		IServerResultListener<Result> listener;
		
		public void setException(TwinException exception) {
			this.exception = exception;
		}
		
		public void setListener(IServerResultListener<Result> listener) {
			this.listener = listener;			
		}
		
		/**
		 * Runs on the main thread before doInBackground, so the dialog is showing for the whole
		 * request.
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			initProgressBar();
		}
		
		/**
		 * Overridable so a worker can skip the dialog; the title and message come from string
		 * resources.
		 */
		protected void initProgressBar() {
			progressDialog = new ProgressDialog(context);
	        progressDialog.setTitle(R.string.loading);
	        progressDialog.setMessage(context.getString(R.string.progressDialogMessage));
	        progressDialog.show();
		}
		
		/**
		 * Returns early when no dialog was made. Any failure from dismiss is swallowed so that
		 * onPostExecute still goes on to call the listener.
		 */
		protected void hideProgressBar() {
			if (progressDialog == null) {
				return;
			}
			
			try {
				progressDialog.dismiss();
			} catch (Throwable t) {				
			}
		}
		
		/**
		 * Each worker makes one server call here. On failure it returns null and records the
		 * TwinException through setException, which the retry loop checks.
		 */
		protected abstract Result doTaskInBackground(Params ... param);
		
		/**
		 * Final, so every worker gets the same retry rule. Exceptions other than TwinException are
		 * not caught anywhere in the workers; they leave the task, and the listener is not called.
		 */
		@Override
		protected final Result doInBackground(Params... param) {
			Result result = null;
			
			// one initial attempt plus up to TRY_COUNT retries while nothing came back and no error occurred
			int count = 0;
			// Trace with a server that keeps returning null: count becomes 1, 2, 3 and 4 after the
			// four attempts, and the test count <= 3 fails after the fourth. A TwinException
			// recorded on the second attempt stops the loop there.
			do {
				result = doTaskInBackground(param);
				if (result == null && exception == null) {
					count++;
				}
			} while (result == null && exception == null && count <= TRY_COUNT);
			
			// Null when every attempt came back empty without an exception; onPostExecute then
			// passes that null to onFinish.
			return result;
		}
		
		/**
		 * Runs on the main thread. It closes the dialog first, then sends either the result or the
		 * recorded exception, never both.
		 */
		@Override
		protected void onPostExecute(Result result) {
			super.onPostExecute(result);
			
			hideProgressBar();
			
			if (listener != null) {
				if (exception == null) {
					listener.onFinish(result);					
				} else {
					listener.onError(exception);
				}
			}										
		}		
	}
	
	/**
	 * Takes all five values as strings and converts them back; bad text turns into 0 rather than
	 * an error.
	 */
	class SendNumberWorker extends BaseWorker<String, Object, SendNumberResultDto> {
		
		public SendNumberWorker(IServerResultListener<SendNumberResultDto> listener) {
			super();
			
			setListener(listener);
		}

		@Override
		protected SendNumberResultDto doTaskInBackground(String... param) {
			SendNumberResultDto resultDto = null;
			try {
				int number = 0;
				try {
					// A non-numeric string or null leaves number at 0; sendNumber always builds
					// this slot from an int, so it normally parses.
					number = Integer.parseInt(param[2]);
				} catch (Exception e) {}
				
				double latitude = doubleFromString(param[3]);
				double longitude = doubleFromString(param[4]);
				
				// Slot order is email, deviceId, number, latitude, longitude, as built in
				// sendNumber.
				resultDto = server.sendNumber(param[0], param[1], number, latitude, longitude);
			} catch (TwinException e) {					
				setException(e);
			}
			
			return resultDto;
		}

	}
	
	/**
	 * The only worker whose dialog the caller can turn off.
	 */
	class SearchWorker extends BaseWorker<Object, Object, SearchResultDto> {

		/**
		 * Set in the constructor, before execute triggers initProgressBar, so the override sees
		 * the caller's choice.
		 */
		boolean showProgressBar;
		
		public SearchWorker(IServerResultListener<SearchResultDto> listener, boolean showProgressBar) {
			super();

			setListener(listener);

			this.showProgressBar = showProgressBar;
		}		
		
		@Override
		protected SearchResultDto doTaskInBackground(Object... param) {
			SearchResultDto searchResultDto = null;

			try {
				// Casts by position. A wrong type in any slot throws ClassCastException, which the
				// TwinException handler does not catch.
				String email = (String) param[0];
				String deviceId = (String) param[1];
				SearchRequestDto searchRequestDto = (SearchRequestDto) param[2];
				
				searchResultDto = server.search(email, deviceId, searchRequestDto);				
			} catch (TwinException e) {					
				setException(e);
			}
			
			return searchResultDto;
		}
		
		@Override
		protected void initProgressBar() {
			if (showProgressBar) {
				super.initProgressBar();			
			}			
		}
		
	}
	
	/**
	 * Slots are email, deviceId and the profile to save, in that order.
	 */
	class SaveProfileWorker extends BaseWorker<Object, Object, ResultDto> {
		
		public SaveProfileWorker(IServerResultListener<ResultDto> listener) {
			super();

			setListener(listener);
		}

		@Override
		protected ResultDto doTaskInBackground(Object... param) {
			ResultDto resultDto = null;
			
			try {
				String email = (String) param[0];
				String deviceId = (String) param[1];
				ProfileDto profileDto = (ProfileDto) param[2];
				
				resultDto = server.saveProfile(email, deviceId, profileDto);
			} catch (TwinException e) {					
				setException(e);
			}			
			
			return resultDto;
		}
	}
	
	/**
	 * Slot 0 holds the caller's fromUserId, read here as sessionId; slot 1 is the recipient and
	 * slot 2 the text.
	 */
	class SendMessageWorker extends BaseWorker<Object, Object, ResultDto> {
		
		public SendMessageWorker(IServerResultListener<ResultDto> listener) {
			super();
			
			setListener(listener);
		}

		@Override
		protected ResultDto doTaskInBackground(Object... param) {
			ResultDto resultDto = null;
			
			try {
				String sessionId = (String) param[0];
				String toUserId = (String) param[1];			
				String message = (String) param[2];
				
				resultDto = server.sendMessageToUser(sessionId, toUserId, message);
			} catch (TwinException e) {					
				setException(e);
			}		
			
			return resultDto;
		}
	}

	
	/**
	 * Slots are the session id, then the companion user id.
	 */
	class GetLastChatMessagesWorker extends BaseWorker<Object, Object, ChatMessagesDto> {
		
		public GetLastChatMessagesWorker(IServerResultListener<ChatMessagesDto> listener) {
			super();

			setListener(listener);
		}

		@Override
		protected ChatMessagesDto doTaskInBackground(Object... param) {
			ChatMessagesDto resultDto = null;
			
			try {
				String sessionId = (String) param[0];
				String companionUserId = (String) param[1];
				
				resultDto = server.getLastChatMessages(sessionId, companionUserId);
			} catch (TwinException e) {					
				setException(e);
			}		
			
			return resultDto;
		}
	}
	
	/**
	 * Reads only slot 0, the session id.
	 */
	class GetUserPhotosWorker extends BaseWorker<Object, Object, UserPhotosDto> {
		
		public GetUserPhotosWorker(IServerResultListener<UserPhotosDto> listener) {
			super();
			
			setListener(listener);
		}

		@Override
		protected UserPhotosDto doTaskInBackground(Object... param) {
			UserPhotosDto resultDto = null;
			
			try {
				String sessionId = (String) param[0];
				
				resultDto = server.getUserPhotos(sessionId);
			} catch (TwinException e) {					
				setException(e);
			}		
			
			return resultDto;
		}
	}
	
	/**
	 * Needs only a user id, with no session id.
	 */
	class GetUserShortProfileWorker extends BaseWorker<Object, Object, UserShortInformationDto> {

		public GetUserShortProfileWorker(IServerResultListener<UserShortInformationDto> listener) {
			super();
				
			setListener(listener);
		}
		
		@Override
		protected UserShortInformationDto doTaskInBackground(Object... param) {
			UserShortInformationDto resultDto = null;
			
			try {								
				String userId = (String) param[0];
								
				resultDto = server.getUserShortProfile(userId);
			} catch (TwinException e) {					
				setException(e);
			}		
			
			return resultDto;
		}
		
	}
	
	/**
	 * Session id first, then the id of the profile to load.
	 */
	class GetUserFullProfileWorker extends BaseWorker<Object, Object, UserFullProfileDto> {

		public GetUserFullProfileWorker(IServerResultListener<UserFullProfileDto> listener) {
			super();
			
			setListener(listener);
		}
		
		@Override
		protected UserFullProfileDto doTaskInBackground(Object... param) {
			UserFullProfileDto resultDto = null;
			
			try {								
				String sessionId = (String) param[0];
				String userId = (String) param[1];
				
				resultDto = server.getUserFullProfile(sessionId, userId);
			} catch (TwinException e) {					
				setException(e);
			}		
			
			return resultDto;
		}
		
	}
	
	/**
	 * Reads only the session id from slot 0.
	 */
	class GetLastVisitorsWorker extends BaseWorker<Object, Object, LastVisitorsDto> {

		public GetLastVisitorsWorker(IServerResultListener<LastVisitorsDto> listener) {
			super();		

			setListener(listener);
		}
		
		@Override
		protected LastVisitorsDto doTaskInBackground(Object... param) {
			LastVisitorsDto resultDto = null;
			
			try {								
				String sessionId = (String) param[0];
				
				resultDto = server.getLastVisitors(sessionId);
			} catch (TwinException e) {					
				setException(e);
			}		
			
			return resultDto;
		}
		
	}
	
	/**
	 * Favorites come back as a SearchResultDto, the same type that search returns.
	 */
	class GetFavoritesWorker extends BaseWorker<Object, Object, SearchResultDto> {

		public GetFavoritesWorker(IServerResultListener<SearchResultDto> listener) {
			super();				

			setListener(listener);
		}
		
		@Override
		protected SearchResultDto doTaskInBackground(Object... param) {
			SearchResultDto resultDto = null;
			
			try {								
				String sessionId = (String) param[0];
				
				resultDto = server.getFavorites(sessionId);
			} catch (TwinException e) {					
				setException(e);
			}		
			
			return resultDto;
		}
		
	}
	
	class SetFavoriteWorker extends BaseWorker<Object, Object, ResultDto> {
		
		public SetFavoriteWorker(IServerResultListener<ResultDto> listener) {
			super();				

			setListener(listener);
		}
		
		@Override
		protected ResultDto doTaskInBackground(Object... param) {
			ResultDto resultDto = null;
			
			try {								
				String sessionId = (String) param[0];
				String userId = (String) param[1];
				// Cast back from the boolean autoboxed in setFavorite and passed to the server as
				// the favorite flag.
				Boolean isFavorite = (Boolean) param[2];
				
				resultDto = server.setFavorite(sessionId, userId, isFavorite);
			} catch (TwinException e) {					
				setException(e);
			}		
			
			return resultDto;
		}
		
	}			
	
	/**
	 * Reads only the session id from slot 0.
	 */
	class GetChatUsersWorker extends BaseWorker<Object, Object, ChatUsersDto> {

		public GetChatUsersWorker(IServerResultListener<ChatUsersDto> listener) {
			super();					

			setListener(listener);
		}
		
		@Override
		protected ChatUsersDto doTaskInBackground(Object... param) {
			ChatUsersDto resultDto = null;
			
			try {								
				String sessionId = (String) param[0];
				
				resultDto = server.getChatUsers(sessionId);
			} catch (TwinException e) {					
				setException(e);
			}		
			
			return resultDto;
		}
		
	}
	
	/**
	 * Slots are the session id, then the referral code.
	 */
	class SetRegistrationReferralCodeWorker extends BaseWorker<Object, Object, ResultDto> {
		
		public SetRegistrationReferralCodeWorker(IServerResultListener<ResultDto> listener) {
			super();
			
			setListener(listener);
		}

		@Override
		protected ResultDto doTaskInBackground(Object... param) {
			ResultDto resultDto = null;

			try {
				String sessionId = (String) param[0];
				String referralCode = (String) param[1];
				
				resultDto = server.setRegistrationReferralCode(sessionId, referralCode);
			} catch (TwinException e) {					
				setException(e);
			}
			
			return resultDto;			
		}		
	}
	
	/**
	 * Returns a full profile, the same type as getUserFullProfile, from the session id alone.
	 */
	class GetJarPaymentDoneWorker extends BaseWorker<Object, Object, UserFullProfileDto> {
		
		public GetJarPaymentDoneWorker(IServerResultListener<UserFullProfileDto> listener) {
			super();
			
			setListener(listener);
		}

		@Override
		protected UserFullProfileDto doTaskInBackground(Object... param) {
			UserFullProfileDto resultDto = null;
			
			try {
				String sessionId = (String) param[0];
								
				resultDto = server.getJarPaymentDone(sessionId);
			} catch (TwinException e) {					
				setException(e);
			}
			
			return resultDto;			
		}		
	}
	
	/**
	 * Session id plus search filters; the result is a photo set, not search results.
	 */
	class GetRandomUserPhotosWorker extends BaseWorker<Object, Object, UserPhotosDto> {
		
		public GetRandomUserPhotosWorker(IServerResultListener<UserPhotosDto> listener) {
			super();
			
			setListener(listener);
		}

		@Override
		protected UserPhotosDto doTaskInBackground(Object... param) {
			UserPhotosDto resultDto = null;
			
			try {
				String sessionId = (String) param[0];
				SearchRequestDto searchRequestDto = (SearchRequestDto) param[1];
				
				resultDto = server.getRandomUserPhotos(sessionId, searchRequestDto);
			} catch (TwinException e) {					
				setException(e);
			}
			
			return resultDto;
		}
	}
	
	class ChoosePhotoWorker extends BaseWorker<Object, Object, ResultDto> {
		
		public ChoosePhotoWorker(IServerResultListener<ResultDto> listener) {
			super();
			
			setListener(listener);
		}

		@Override
		protected ResultDto doTaskInBackground(Object... param) {
			ResultDto resultDto = null;
			
			try {
				String sessionId = (String) param[0];
				// Slot 1 is the winner and slot 2 the loser, so swapping them in execute would
				// record the opposite choice.
				Long winnerPhotoId = (Long) param[1];
				Long looserPhotoId = (Long) param[2];
				
				resultDto = server.choosePhoto(sessionId, winnerPhotoId, looserPhotoId);
			} catch (TwinException e) {					
				setException(e);
			}
			
			return resultDto;
		}
	}
	
	/**
	 * Slots are the session id, then the winOnly flag as Boolean.
	 */
	class GetPhotoComparisonResultWorker extends BaseWorker<Object, Object, PhotoComparisonResultDto> {
		
		public GetPhotoComparisonResultWorker(IServerResultListener<PhotoComparisonResultDto> listener) {
			super();
			
			setListener(listener);
		}

		@Override
		protected PhotoComparisonResultDto doTaskInBackground(Object... param) {
			PhotoComparisonResultDto resultDto = null;
			
			try {
				String sessionId = (String) param[0];
				Boolean winOnly = (Boolean) param[1];
				
				resultDto = server.getPhotoComparisonResult(sessionId, winOnly);
			} catch (TwinException e) {					
				setException(e);
			}
			
			return resultDto;
		}
	}			
	
	/**
	 * Same argument order as GetRandomUserPhotosWorker, but it returns a SearchResultDto.
	 */
	class GetPhotosByRatingWorker extends BaseWorker<Object, Object, SearchResultDto> {

		public GetPhotosByRatingWorker(IServerResultListener<SearchResultDto> listener) {
			super();				

			setListener(listener);
		}
		
		@Override
		protected SearchResultDto doTaskInBackground(Object... param) {
			SearchResultDto resultDto = null;
			
			try {								
				String sessionId = (String) param[0];
				SearchRequestDto searchRequestDto = (SearchRequestDto) param[1];
				
				resultDto = server.getPhotosByRating(sessionId, searchRequestDto);
			} catch (TwinException e) {					
				setException(e);
			}		
			
			return resultDto;
		}
		
	}
	
	/**
	 * Slots are the session id, then the photo url to delete.
	 */
	class DeletePhotoWorker extends BaseWorker<Object, Object, ResultDto> {

		public DeletePhotoWorker(IServerResultListener<ResultDto> listener) {
			super();
			
			setListener(listener);
		}

		@Override
		protected ResultDto doTaskInBackground(Object... param) {
			ResultDto resultDto = null;

			try {
				String sessionId = (String) param[0];
				String url = (String) param[1];				
				
				resultDto = server.deletePhoto(sessionId, url);
			} catch (TwinException e) {					
				setException(e);
			}
			
			return resultDto;			
		}		
	}	
	
	class SaveFacebookFriendsWorker extends BaseWorker<Object, Object, FacebookFriendsDto> {

		public SaveFacebookFriendsWorker(IServerResultListener<FacebookFriendsDto> listener) {
			super();
			
			setListener(listener);
		}

		@Override
		protected FacebookFriendsDto doTaskInBackground(Object... param) {
			FacebookFriendsDto resultDto = null;

			try {
				String sessionId = (String) param[0];
				String facebookUserId = (String) param[1];	
				String facebookName = (String) param[2];
				Boolean setFacebookName = (Boolean) param[3];
				// Unchecked cast. Because of erasure, a list of another element type passes here
				// and fails only where an element is read as a String.
				List<String> facebookIds = (List<String>) param[4];
				
				resultDto = server.saveFacebookFriends(sessionId, facebookUserId, facebookName, setFacebookName, facebookIds);
			} catch (TwinException e) {					
				setException(e);
			}
			
			return resultDto;			
		}
	}
	
	/**
	 * Slots are session id, facebook id and post id, passed to the server in the same order.
	 */
	class PostToWallDoneWorker extends BaseWorker<Object, Object, UserFullProfileDto> {
		
		public PostToWallDoneWorker(IServerResultListener<UserFullProfileDto> listener) {
			super();
			
			setListener(listener);
		}

		@Override
		protected UserFullProfileDto doTaskInBackground(Object... param) {
			UserFullProfileDto resultDto = null;
			
			try {
				String sessionId = (String) param[0];
				String facebookId = (String) param[1];
				String url = (String) param[2];
				
				resultDto = server.postToWallDone(sessionId, facebookId, url);
			} catch (TwinException e) {					
				setException(e);
			}
			
			return resultDto;						
		}
		
	}			
	
	/**
	 * Returns Java's decimal text for the value; for example, 1.5f gives "1.5".
	 */
	protected String floatToString(float val) {
		return Float.toString(val);
	}
	
	/**
	 * Returns 0 for any text that does not parse, including null; "2.25" gives 2.25 and "abc"
	 * gives 0.
	 */
	protected float floatFromString(String val) {
		float result = 0;
		
		try {
			result = Float.parseFloat(val);
		} catch (Throwable t) {
		}
		
		return result;
	}
	
	/**
	 * Any parse failure, caught as Throwable, yields 0. For example, "-33.9" gives -33.9 and "x"
	 * gives 0.
	 */
	protected double doubleFromString(String val) {
		double result = 0;
		
		try {
			result = Double.parseDouble(val);
		} catch (Throwable t) {
		}
		
		return result;
	}	
}
