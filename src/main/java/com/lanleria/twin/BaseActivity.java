/*
 * Shared base for the app's screens. onCreate sets up the server client, the process-wide image
 * loader and the device id, and turns the action bar home button into a toggle for a list-dialog
 * menu. Session data lives in the default shared preferences: the session id, the profile and
 * send-number result as JSON, counters and flags. Every screen, and any static caller with a
 * Context, therefore sees the same values, while the selected user travels in the intent.
 * Subclasses tune behaviour through isSlidingMenuEnabled, isConfirmExit and needCloseActivity, and
 * must call initPayments before using iabHelper.
 */
package com.lanleria.twin;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import br.com.dina.ui.widget.UITableView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.Window;
import com.google.gson.Gson;
import com.lanleria.sociallib.R;
import com.lanleria.twin.api.dto.SendNumberResultDto;
import com.lanleria.twin.api.dto.UserFullProfileDto;
import com.lanleria.twin.api.dto.UserShortInformationDto;
import com.lanleria.twin.server.AsyncTwinServer;
import com.lanleria.twin.server.GCHelper;
import com.lanleria.twin.util.IabHelper;
import com.lanleria.twin.util.IabResult;
import com.lanleria.twin.util.Purchase;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.Date;
import java.util.TimeZone;

/**
 * Base of the app's screens: session state kept in the shared preferences, the server and image
 * loader, navigation, the sliding menu, exit confirmation and payments.
 */
public class BaseActivity extends SherlockActivity {

	private static final String TAG = BaseActivity.class.getSimpleName();
	/**
	 * Keys in the default shared preferences, shared by every screen.
	 */
	private static final String SESSION_ID = "sessionId";
	private static final String USER_INFORMATION = "userInformationDto";
	private static final String SEND_NUMBER_RESULT = "sendNumberResultDto";
	private static final String UNREAD_MESSAGE_COUNT = "unreadMessageCount";
	private static final String NEW_VISITORS = "newVisitors";
	private static final String WIFI_TRACKING = "wiFiTracking";
	/**
	 * Intent extra key, not a preference.
	 */
	private static final String SELECTED_USER_PARAM = "selectedUserParam";
	/**
	 * Public key handed to IabHelper by initPayments.
	 */
	private static final String BILLING_KEY = "YOUR_BILLING_PUBLIC_KEY";

	/** Sliding menu entries: titles and the screens they open, in the same order. */
	private static final int[] MENU_TITLES = {R.string.menuSearchNearbyPeople, R.string.menuChatUsers, R.string.menuFavorites,
			R.string.menuLastVisitors, R.string.menuPhotosByRating, R.string.menuSeeWinPhotoGame, R.string.menuSeeLoosePhotoGame,
			R.string.menuWiFiPoints, R.string.menuFacebookFriends, R.string.menuSubscription, R.string.editProfile,
			R.string.menuPhotos, R.string.menuComics};
	/**
	 * Must keep the length and order of MENU_TITLES, because openMenuScreen indexes both arrays
	 * with the clicked row. WinUserPhotoActivity appears twice, and the two entries are told apart
	 * by their titles.
	 */
	private static final Class<?>[] MENU_SCREENS = {SearchProfilesActivity.class, ChatUsersActivity.class, FavoritesActivity.class,
			LastVisitorsActivity.class, PhotosByRatingActivity.class, WinUserPhotoActivity.class, WinUserPhotoActivity.class,
			WiFiPointsActivity.class, FacebookActivity.class, SubscriptionActivity.class, EditProfileActivity.class,
			UploadPhotoActivity.class, ComicsActivity.class};

	/**
	 * Set in onCreate, so subclasses can use these only after calling super.onCreate.
	 */
	protected AsyncTwinServer service;
	protected ImageLoader imageLoader;
	protected DisplayImageOptions defaultOptions;
	protected String deviceId;
	/**
	 * Null until initPayments runs.
	 */
	protected IabHelper iabHelper;
	/**
	 * Last menu dialog, kept so a second toggle can dismiss it.
	 */
	private AlertDialog slidingMenu;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content is set, so this comes first.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		super.onCreate(savedInstanceState);
		// The requested progress spinner starts hidden.
		setSupportProgressBarIndeterminateVisibility(false);
		service = new AsyncTwinServer(this);
		imageLoader = ImageLoader.getInstance();
		// The loader is a process-wide singleton, so only the first screen initialises it.
		if (!imageLoader.isInited()) {
			imageLoader.init(ImageLoaderConfiguration.createDefault(getApplicationContext()));
		}
		// Images are cached in memory and on disc, and the loading drawable shows until they
		// arrive.
		defaultOptions = new DisplayImageOptions.Builder().cacheInMemory().cacheOnDisc().showStubImage(R.drawable.loading).build();
		deviceId = GCHelper.initGCM(this);
		if (isSlidingMenuEnabled()) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}
	}

	private SharedPreferences getPreferences() {
		return PreferenceManager.getDefaultSharedPreferences(this);
	}

	/**
	 * Static so that code holding only a Context can read it; returns null when no session was
	 * stored.
	 */
	public static String getSessionId(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getString(SESSION_ID, null);
	}

	public String getSessionId() {
		return getSessionId(this);
	}

	public void setSessionId(String sessionId) {
		getPreferences().edit().putString(SESSION_ID, sessionId).commit();
	}

	public UserFullProfileDto getUserInformationDto() {
		// Stored as JSON; returns null when nothing was saved.
		return getStringAsObject(getPreferences().getString(USER_INFORMATION, null), UserFullProfileDto.class);
	}

	public void setUserInformationDto(UserFullProfileDto dto) {
		getPreferences().edit().putString(USER_INFORMATION, getObjectAsString(dto)).commit();
	}

	public SendNumberResultDto getSendNumberResultDto() {
		return getStringAsObject(getPreferences().getString(SEND_NUMBER_RESULT, null), SendNumberResultDto.class);
	}

	public void setSendNumberResultDto(SendNumberResultDto dto) {
		getPreferences().edit().putString(SEND_NUMBER_RESULT, getObjectAsString(dto)).commit();
	}

	public UserShortInformationDto getSelectedUserInformationDto() {
		// Read from this screen's intent, where viewUserProfile puts it; null when absent.
		return (UserShortInformationDto) getIntent().getSerializableExtra(SELECTED_USER_PARAM);
	}

	public void setSelectedUserInformationDto(UserShortInformationDto dto) {
		// Changes only this screen's intent and is lost with it.
		getIntent().putExtra(SELECTED_USER_PARAM, dto);
	}

	public int getUnreadMessageCount() {
		return getPreferences().getInt(UNREAD_MESSAGE_COUNT, 0);
	}

	public void decreaseUnreadMessageCount(int count) {
		// Clamped at zero: a stored 3 minus 5 stores 0.
		getPreferences().edit().putInt(UNREAD_MESSAGE_COUNT, Math.max(0, getUnreadMessageCount() - count)).commit();
	}

	public void clearNewVisitors() {
		getPreferences().edit().putBoolean(NEW_VISITORS, false).commit();
	}

	public static boolean isWiFiTrackingEnabled(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(WIFI_TRACKING, false);
	}

	public static void setWiFiTracking(Context context, boolean enabled) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(WIFI_TRACKING, enabled).commit();
	}

	public <T> T getStringAsObject(String value, Class<T> type) {
		// A null string yields null without reaching Gson.
		return value == null ? null : new Gson().fromJson(value, type);
	}

	public String getObjectAsString(Object value) {
		return new Gson().toJson(value);
	}

	/** The current time as a date whose local clock reads the GMT clock. */
	public Date getTimeInGMT() {
		return getTimeInGMT(new Date());
	}

	public static Date getTimeInGMT(Date date) {
		// Subtracts the zone offset at that instant. At UTC+3, 12:00 local becomes 09:00 local,
		// which is the GMT clock time.
		return date == null ? null : new Date(date.getTime() - TimeZone.getDefault().getOffset(date.getTime()));
	}

	public static Date getTimeFromGMT(Date date) {
		// Adds the offset back, undoing getTimeInGMT.
		return date == null ? null : new Date(date.getTime() + TimeZone.getDefault().getOffset(date.getTime()));
	}

	protected String getMissingFieldsMessage(UserFullProfileDto dto) {
		StringBuilder fields = new StringBuilder();
		// A null profile lists all three fields, and an empty user name counts as missing. Each
		// missing field goes on its own line after the message.
		if (dto == null || dto.getUserName() == null || dto.getUserName().equals("")) {
			fields.append("\n").append(getString(R.string.generalProfileUserNameSummary));
		}
		if (dto == null || dto.getBirthday() == null) {
			fields.append("\n").append(getString(R.string.generalProfileBirthdaySummary));
		}
		if (dto == null || dto.getSex() == null) {
			fields.append("\n").append(getString(R.string.generalProfileSexSummary));
		}
		return getString(R.string.missingFieldsMessage) + fields;
	}

	/** Tells the user about a registration gift or a longer paid-till; true when a dialog was shown. */
	protected boolean checkRegistrationDetails(UserFullProfileDto oldDto, UserFullProfileDto newDto) {
		if (newDto == null) {
			return false;
		}
		String message = null;
		// The gift check runs first, so when both change only the gift message shows.
		if (newDto.isGotRegstrationGift() && (oldDto == null || !oldDto.isGotRegstrationGift())) {
			message = getString(R.string.registrationGiftMessage);
		} else if (newDto.getPaidTill() != null && (oldDto == null || oldDto.getPaidTill() == null || newDto.getPaidTill().after(oldDto.getPaidTill()))) {
			// The date follows the user's date format setting.
			message = getString(R.string.paidTill) + android.text.format.DateFormat.getDateFormat(this).format(newDto.getPaidTill());
		}
		if (message != null) {
			alert(message);
		}
		return message != null;
	}

	protected void startBlinkAnimation(View view) {
		// Fades from opaque to transparent in 500 ms and reverses on each of 5 repeats: 6 passes,
		// 3 s in all, ending opaque.
		Animation animation = new AlphaAnimation(1, 0);
		animation.setDuration(500);
		animation.setRepeatMode(Animation.REVERSE);
		animation.setRepeatCount(5);
		view.startAnimation(animation);
	}

	public void viewUserProfile(UserShortInformationDto user) {
		Intent intent = new Intent(this, UserProfileActivity.class);
		// This is the same extra that getSelectedUserInformationDto reads in the opened screen.
		intent.putExtra(SELECTED_USER_PARAM, user);
		startActivity(intent);
	}

	public void viewUserProfile(long userId) {
		Intent intent = new Intent(this, UserProfileActivity.class);
		// Passes just the id, under its own extra key.
		intent.putExtra("selectedUserIdParam", userId);
		startActivity(intent);
	}

	/** Rows: nearby people, then the same number today and over 2 to 7 days with their counts. */
	protected void initSearchMenu(UITableView tableView, SendNumberResultDto result) {
		// Clearing first keeps repeated calls from adding rows twice. Rows 0 to 7 line up with the
		// indexes searchProfiles takes. result must not be null.
		tableView.clear();
		tableView.addBasicItem(getString(R.string.menuSearchNearbyPeople), null);
		tableView.addBasicItem(getString(R.string.sameNumberToday), "" + result.getSameNumberTodayCount());
		tableView.addBasicItem(getString(R.string.sameNumberDay2), "" + result.getSameNumber2DaysCount());
		tableView.addBasicItem(getString(R.string.sameNumberDay3), "" + result.getSameNumber3DaysCount());
		tableView.addBasicItem(getString(R.string.sameNumberDay4), "" + result.getSameNumber4DaysCount());
		tableView.addBasicItem(getString(R.string.sameNumberDay5), "" + result.getSameNumber5DaysCount());
		tableView.addBasicItem(getString(R.string.sameNumberDay6), "" + result.getSameNumber6DaysCount());
		tableView.addBasicItem(getString(R.string.sameNumberDay7), "" + result.getSameNumber7DaysCount());
		tableView.commit();
	}

	/** Index 0 searches nearby people, 1 to 7 people with the same number over that many days. */
	protected void searchProfiles(int index) {
		Intent intent = new Intent(this, SearchProfilesActivity.class);
		// The day count goes as a string, e.g. "3" for three days.
		intent.putExtra(NumberSendedActivity.DAYS_COUNT, "" + index);
		startActivity(intent);
	}

	public void menuEditProfile(View view) {
		startActivity(new Intent(this, EditProfileActivity.class));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Home toggles the menu only while the menu is enabled; otherwise default handling
		// applies.
		if (item.getItemId() == android.R.id.home && isSlidingMenuEnabled()) {
			toggleSlidingMenu();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	protected void toggleSlidingMenu() {
		// A second press closes the open menu instead of stacking another.
		if (slidingMenu != null && slidingMenu.isShowing()) {
			slidingMenu.dismiss();
			return;
		}
		String[] titles = new String[MENU_TITLES.length];
		for (int i = 0; i < titles.length; i++) {
			titles[i] = getString(MENU_TITLES[i]);
		}
		// An item click closes the list dialog by itself, and then the chosen screen opens.
		slidingMenu = new AlertDialog.Builder(this).setItems(titles, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				openMenuScreen(which);
			}
		}).show();
	}

	private void openMenuScreen(int index) {
		Intent intent = new Intent(this, MENU_SCREENS[index]);
		// The search screen gets "0", the same nearby search as searchProfiles(0).
		if (MENU_SCREENS[index] == SearchProfilesActivity.class) {
			intent.putExtra(NumberSendedActivity.DAYS_COUNT, "0");
		}
		// Every menu screen gets these extras. WIN_ONLY_PARAM is true only for the win game row,
		// so the lose row opens the same screen with false.
		intent.putExtra(WinUserPhotoActivity.WIN_ONLY_PARAM, MENU_TITLES[index] == R.string.menuSeeWinPhotoGame);
		intent.putExtra(ComicsActivity.DONT_START_WELCOME_SCREEN, true);
		startActivity(intent);
		// Subclasses return false from needCloseActivity to stay in the back stack under the new
		// screen.
		if (needCloseActivity()) {
			finish();
		}
	}

	protected boolean isSlidingMenuEnabled() {
		return true;
	}

	protected boolean isConfirmExit() {
		return false;
	}

	protected boolean needCloseActivity() {
		return true;
	}

	@Override
	public void onBackPressed() {
		// Without confirmation, back behaves as usual; with it, the screen closes only on OK.
		if (!isConfirmExit()) {
			super.onBackPressed();
			return;
		}
		new AlertDialog.Builder(this).setTitle(R.string.confirmation).setMessage(R.string.exitConfirmMessage)
				.setPositiveButton(R.string.dialogOk, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				}).setNegativeButton(R.string.dialogCancel, null).show();
	}

	protected void initPayments() {
		// Setup is asynchronous and a failure is only logged, so iabHelper is non-null even when
		// billing cannot be used.
		iabHelper = new IabHelper(this, BILLING_KEY);
		iabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			@Override
			public void onIabSetupFinished(IabResult result) {
				if (result.isFailure()) {
					Log.w(TAG, "In-app billing setup failed: " + result);
				}
			}
		});
	}

	/** Pro when the stored profile says so or it is paid till a later date. */
	protected boolean isProUser() {
		UserFullProfileDto dto = getUserInformationDto();
		// paidTill is compared with getTimeInGMT, not the raw current time; no stored profile
		// means not pro.
		return dto != null && (dto.isProUser() || (dto.getPaidTill() != null && dto.getPaidTill().after(getTimeInGMT())));
	}

	protected void complain(String message) {
		Log.e(TAG, message);
		alert(message);
	}

	protected void alert(String message) {
		new AlertDialog.Builder(this).setMessage(message).setNeutralButton(R.string.dialogOk, null).show();
	}

	/** SubscriptionActivity starts the purchase with an empty payload. */
	protected boolean verifyDeveloperPayload(Purchase purchase) {
		// A null payload gives false, as does any non-empty one.
		return "".equals(purchase.getDeveloperPayload());
	}
}
