/*
 * Lets the signed-in user edit their name, birthday, sex and two privacy flags, then save them to
 * the server. Values come from the cached profile returned by getUserInformationDto, or from a
 * server fetch when the cached name is empty. Each load copies them into the origin fields, so
 * isChanged can compare later edits against the last loaded or saved state. Dialogs and toggles
 * change only the working fields and make the save action blink. saveProfile sends them, updates
 * the cached profile, resets the originals and finishes unless a registration dialog is shown;
 * while edits are unsaved, the back key asks to save or discard.
 */
package com.lanleria.twin;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ToggleButton;

import br.com.dina.ui.model.ViewItem;
import br.com.dina.ui.widget.UITableView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.lanleria.android.common.helper.UserEmailFetcher;
import com.lanleria.sociallib.R;
import com.lanleria.twin.api.DateHelper;
import com.lanleria.twin.api.Sex;
import com.lanleria.twin.api.TwinException;
import com.lanleria.twin.api.dto.ProfileDto;
import com.lanleria.twin.api.dto.ResultDto;
import com.lanleria.twin.api.dto.UserFullProfileDto;
import com.lanleria.twin.server.ErrorHandler;
import com.lanleria.twin.server.IServerResultListener;
import com.lanleria.twin.ui.SexSpinner;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class EditProfileActivity extends UploadPhotoActivity{
	/**
	 * Positions of the general table rows, in the order refreshUITable adds them: name, birthday,
	 * sex. The click listener maps a tapped index back to its dialog.
	 */
	protected static final int USER_NAME_MENU = 0;
	protected static final int BIRTDAY_MENU = 1;
	protected static final int SEX_MENU = 2;
	/**
	 * Item id of the save action. showSavingHelper finds the action's view by this id, and
	 * onMenuItemSelected routes it to saveProfile.
	 */
	private static final int SAVE_MENU_ID = 1000;
	
	/**
	 * Values as last loaded or saved, copied by setOriginals. isChanged compares the working
	 * fields against them; they stay null when nothing was cached and no fetch has returned.
	 */
	private Date originBirthday;
	private String originUserName;
	private Sex originSex;
	Boolean originWifiMeetFriendsOnly;
	Boolean originVisibleInSearchResult;

	
	/**
	 * Working values being edited. They may differ from the originals until saveProfile succeeds.
	 */
	private String userName;
	Date birthday;
	private String referralCode;
	private Sex sex;
	/**
	 * Localized sex label for the table. It stays null until a non-null sex is loaded or changeSex
	 * runs.
	 */
	private String sSex;
	private DateFormat simpleDateFormat;
	
	protected static final TimeZone UTC_TIMEZONE = TimeZone.getTimeZone("UTC");
	private MenuItem saveMenuItem;
	
	/**
	 * Current WI FI friends only state, possibly not saved yet
	 */
	Boolean wifiMeetFriendsOnly;
	/**
	 * Current is visible in search results state, possibly not saved yet
	 */
	Boolean visibleInSearchResult;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
			
		// A UTC date formatter keeps a birthday stored at UTC midnight on its own day. For
		// example, midnight of 5 January UTC is 4 January 19:00 at UTC-5, so a local formatter
		// there would show the 4th.
		simpleDateFormat = SimpleDateFormat.getDateInstance();
		simpleDateFormat.setTimeZone(UTC_TIMEZONE);
		
		// Null when nothing is cached. All fields then stay null and setOriginals is skipped, so
		// the table first shows empty values.
		UserFullProfileDto userInformationDto = getUserInformationDto();
		if(userInformationDto != null) {
			userName = userInformationDto.getUserName();
			referralCode = userInformationDto.getReferralCode();
			birthday = userInformationDto.getBirthday();
			sex = userInformationDto.getSex();
			if(sex != null) {
				sSex = getLocalizationNameOfSex(sex);
			}
			
			visibleInSearchResult = userInformationDto.isVisibleInSearchResult();
			wifiMeetFriendsOnly = userInformationDto.isWifiMeetFriendsOnly();
			
			setOriginals();
		}

		UITableView generalProfile = (UITableView) findViewById(R.id.generalProfileTableView);
		generalProfile.setClickListener(new UITableView.ClickListener() {

			@Override
			public void onClick(int index) {
				switch (index) {
				case USER_NAME_MENU:
					changeUserName();
					break;
				case BIRTDAY_MENU:
					changeBirthday();
					break;
				case SEX_MENU:
					changeSex();
					break;
				}
			}
		});

		refreshUITable();
		
		// An empty or missing cached name triggers a server fetch. Its result later refreshes both
		// tables and resets the originals.
		if(userName == null || userName.equals("")) {
			loadProfile();
		}
		// Built from the cached privacy flags; with no cache they are null and shown off until
		// loadProfile brings them.
		refreshPrivacyUITable();
	}

	/**
	 * Runs after each load and after each successful save, so isChanged compares against what the
	 * server last sent or accepted.
	 */
	private void setOriginals() {
		originUserName = userName;
		originBirthday = birthday;
		originSex = sex;
		originVisibleInSearchResult = visibleInSearchResult;
		originWifiMeetFriendsOnly = wifiMeetFriendsOnly;
	}

	@Override
	public int getLayoutId() {
		return R.layout.edit_profile;
	}

	/**
	 * Left empty, so this screen does nothing when these UploadPhotoActivity hooks are called.
	 */
	@Override
	protected void loadUserPhotos() {
		// do nothing
	}
	@Override
	protected void refreshPhotoList(List<String> urls) {
		// do nothing
	}
	
	/**
	 * Fetches the full profile with the session id. A non-null result replaces every working
	 * field, resets the originals and rebuilds both tables; a null result changes nothing. Errors
	 * go to ErrorHandler.
	 */
	private void loadProfile() {
		service.getUserFullProfile(getSessionId(), null, new IServerResultListener<UserFullProfileDto>() {
			
			@Override
			public void onFinish(UserFullProfileDto result) {
				if(result != null) {
					userName = result.getUserName();
					birthday = result.getBirthday();
					sex = result.getSex();
					if(sex != null) {
						sSex = getLocalizationNameOfSex(sex);
					}
					referralCode = result.getReferralCode();
					visibleInSearchResult = result.isVisibleInSearchResult();
					wifiMeetFriendsOnly = result.isWifiMeetFriendsOnly();
					
					setOriginals();
					refreshUITable();
					refreshPrivacyUITable();
				}
			}
			
			@Override
			public void onError(TwinException exception) {
				ErrorHandler.handleException(EditProfileActivity.this, exception);
			}
		});
	}
	
	/**
	 * Rebuilds the privacy table with two toggle rows, search visibility and Wi-Fi friends only. A
	 * null flag is shown as off. Because each listener is attached before setChecked, any state
	 * change made by setChecked also goes through the listener, writing the same value back and
	 * possibly blinking the save action.
	 */
	private void refreshPrivacyUITable() {
		UITableView privacyProfile = (UITableView) findViewById(R.id.privacyProfileTableView);
		// Clearing first stops repeated calls, as in onCreate and then loadProfile, from stacking
		// duplicate rows.
		privacyProfile.clear();
		
		LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = mInflater.inflate(R.layout.toggle_uitable, null);
		setViewTitle(view, R.string.privacySearch);
		ToggleButton search = ((ToggleButton) view.findViewById(R.id.toggleButton));
		search.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				setVisibleInSearchResult(isChecked);
			}
		});
		search.setChecked(Boolean.TRUE.equals(visibleInSearchResult));
		
		ViewItem itemView = new ViewItem(view);
		privacyProfile.addViewItem(itemView);
		
		view = mInflater.inflate(R.layout.toggle_uitable, null);
		setViewTitle(view, R.string.privacyWiFiFriendsOnly);
		ToggleButton wifi = ((ToggleButton) view.findViewById(R.id.toggleButton));
		wifi.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				setWiFiFriendsOnly(isChecked);				
			}
		});
		wifi.setChecked(Boolean.TRUE.equals(wifiMeetFriendsOnly));
		
		ViewItem itemView1 = new ViewItem(view);
		privacyProfile.addViewItem(itemView1);

		privacyProfile.commit();
		
	}
	
	/**
	 * Records the toggle only in the working field; nothing reaches the server until saveProfile.
	 */
	protected void setWiFiFriendsOnly(boolean isChecked) {
		showSavingHelper();
		wifiMeetFriendsOnly = isChecked;
	}

	protected void setVisibleInSearchResult(boolean isChecked) {
		showSavingHelper();
		visibleInSearchResult = isChecked;
	}

	/**
	 * The null check lets a row layout without a title view pass without error.
	 */
	private void setViewTitle(View view, int textId) {
		TextView title = ((TextView) view.findViewById(R.id.title));
		if(title != null) {
			title.setText(textId);
		}
	}
	
	/**
	 * Rebuilds the general table in the order set by the row constants, then sets the referral
	 * code text outside the table. The numerology text is updated only when a birthday exists, so
	 * otherwise it keeps its earlier text.
	 */
	private void refreshUITable() {
		UITableView generalProfile = (UITableView) findViewById(R.id.generalProfileTableView);
		generalProfile.clear();
		generalProfile.addBasicItem(userName, getString(R.string.generalProfileUserNameSummary));
		
		if(birthday != null) {
			int num = getBirthdayNumber();
			TextView  birthdayNumerologyText = (TextView) findViewById(R.id.birthdayNumerologyTextView);
			birthdayNumerologyText.setText(num + "");
	
		}
		
		// A missing birthday is shown as epoch zero; the field itself stays null, so it is neither
		// an unsaved change nor saved.
		generalProfile.addBasicItem(simpleDateFormat.format(birthday != null ? birthday : new Date(0)), getString(R.string.generalProfileBirthdaySummary));
		generalProfile.addBasicItem(sSex, getString(R.string.generalProfileSexSummary));
		generalProfile.commit();
		
		TextView  referralCodeText = (TextView) findViewById(R.id.yourReferralCodeTextView);
		referralCodeText.setText(referralCode);
		
	}
	
	/**
	 * Converts the birthday with getTimeInGMT before DateHelper computes the number. Both callers
	 * check that birthday is non-null first.
	 */
	private int getBirthdayNumber() {
		return DateHelper.getBirthdayNumerology(getTimeInGMT(birthday));
	}

	/**
	 * Dialog position 0 clears sex to null, 1 picks FEMALE, and any other position picks MALE.
	 */
	protected void changeSex() {
		final String items [] = SexSpinner.getSexVectorForEdit(this);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.changeSexTitle);
		builder.setItems(items, new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int item) {
		    	if(item == 0) {
		    		changeSex(null);
		    	} else if(item == 1) {
		    		changeSex(Sex.FEMALE);
		    	}else {
		    		changeSex(Sex.MALE);
		    	}
		    }
		});
		AlertDialog alert = builder.create();
		alert.show();

	}

	/**
	 * Accepts null, which is labelled with the undefinedSex string. The table is rebuilt at once
	 * so the new label shows.
	 */
	protected void changeSex(Sex sex) {
		showSavingHelper();
		this.sex = sex;
		this.sSex = getLocalizationNameOfSex(sex);
		refreshUITable();
	}

	/**
	 * Uses the same list the dialog shows. For example, a sex whose getIntValue is 0 reads element
	 * 1.
	 */
	protected String getLocalizationNameOfSex(Sex sex) {
		String localized;
		final String sexValues [] = SexSpinner.getSexVectorForEdit(this);
		if(sex != null) {
			localized = sexValues[sex.getIntValue() + 1]; // + 1 because vector has 1 more element - undefined sex
		} else {
			localized = getString(R.string.undefinedSex);
		}
		return localized;
	}
	
	/**
	 * Passes the number to the details screen under the key "numParam". Nothing happens while no
	 * birthday is set.
	 */
	public void birthdayNumerologyDetails(View view) {
		if(birthday != null) {
			int num = getBirthdayNumber();
			
			Intent intent = new Intent(this, BirthdayNumerologyDetailsActivity.class);
			intent.putExtra("numParam", num);
			startActivity(intent);
		}
	}

	
	/**
	 * The input is prefilled with the current name. OK stores the text as typed, including an
	 * empty string, and blinks the save action; Cancel leaves the name unchanged.
	 */
	protected void changeUserName() {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle(R.string.changeUserNameTitle);
		alert.setMessage("");

		// Set an EditText view to get user input 
		final EditText input = new EditText(this);
		input.setText(userName);
		alert.setView(input);

		alert.setPositiveButton(R.string.dialogOk, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				String newUserName = input.getText().toString();
				
				userName = newUserName;
				showSavingHelper();
				refreshUITable();
			}
		});

		alert.setNegativeButton(R.string.dialogCancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
			}
		});

		alert.show(); 
	}

	/**
	 * Two nulls count as equal, and null against non-null counts as different. Dates compare only
	 * day, month and year in the device's default time zone, so 5 January 00:00 and 5 January
	 * 18:30 local count as equal; other types use equals.
	 */
	private boolean isDiffObjects(Object oldObj, Object newObj) {
		boolean isDiff = false;
		if(oldObj != null || newObj != null) {
			if(oldObj == null && newObj != null){
				isDiff = true;
			} else if(oldObj != null && newObj == null) {
				isDiff = true;
			} else if(oldObj instanceof Date) {
				// compare only the date part, ignoring hours, minutes etc
				Date oldDate = (Date) oldObj;
				Date newDate = (Date) newObj;
				
				if(oldDate.getDate() != newDate.getDate() || oldDate.getMonth() != newDate.getMonth() || oldDate.getYear() != newDate.getYear()) {
					isDiff = true;
				}
			} else if(!oldObj.equals(newObj)) {
				isDiff = true;
			}
		}
		return isDiff;
	}
	
	

	/**
	 * Does nothing before onCreateOptionsMenu has created the save item, or when no view with its
	 * id is found.
	 */
	protected void showSavingHelper() {
		if(saveMenuItem != null) {
			View view = findViewById(saveMenuItem.getItemId());
			if(view != null) {
				startBlinkAnimation(view);
			}
		}
	}

	public void changeBirthday(){
        // The date is split into fields in UTC, matching the midnight start dates stored by
        // onDateSet, so the picker opens on the stored day, or on epoch zero when there is none.
        Calendar calendar = Calendar.getInstance(UTC_TIMEZONE);
        calendar.setTime(birthday != null ? birthday : new Date(0));
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);

		DatePickerDialog.OnDateSetListener listener = new DatePickerDialog.OnDateSetListener() {
			
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear,
					int dayOfMonth) {
				// The picked day is set on a default time zone calendar that keeps the current
				// time of day. DateHelper.getStartDate and then getTimeFromGMT turn it into the
				// stored birthday.
				Calendar calendar = Calendar.getInstance();
				calendar.set(Calendar.YEAR, year);
				calendar.set(Calendar.MONTH, monthOfYear);
				calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
				
				Date newBirthday = getTimeFromGMT(DateHelper.getStartDate(calendar.getTime()));
				birthday = newBirthday;
				
				showSavingHelper();
				refreshUITable();
				
			}
		};
		DatePickerDialog datePickerDialog = new DatePickerDialog(this, listener, year, month, day);
		datePickerDialog.show();
	
	}
	
	/**
	 * Sends all five working fields, null ones included, together with the account email and
	 * deviceId. A null result is reported to ErrorHandler with a null exception.
	 */
	public void saveProfile() {
		final ProfileDto profileDto = new ProfileDto();
		profileDto.setUserName(userName);
		profileDto.setBirthday(birthday);
		profileDto.setSex(sex);
		profileDto.setVisibleInSearchResult(visibleInSearchResult);
		profileDto.setWifiMeetFriendsOnly(wifiMeetFriendsOnly);

		service.saveProfile(UserEmailFetcher.getEmail(this), deviceId, profileDto, new IServerResultListener<ResultDto>() {
			
			@Override
			public void onFinish(ResultDto result) {
				if(result == null) {
					ErrorHandler.handleException(EditProfileActivity.this, null);
				}else {
					// With no cached profile a new one is made, so the paid-till and gift fields
					// and the saved values still get stored.
					UserFullProfileDto userInformationDto = getUserInformationDto();
					if(userInformationDto == null) {
						userInformationDto = new UserFullProfileDto();
					}
					// Copy of the state before this save; checkRegistrationDetails compares it
					// with the updated profile.
					UserFullProfileDto oldUserInformationDto = new UserFullProfileDto(userInformationDto);
					
					// A non-null date sets paid-till. The gift flag is set only when the result
					// text is exactly "true".
					if(result.getDate() != null) {
						// for premium premium 
						userInformationDto.setPaidTill(result.getDate());
						
						if(result.getResult() != null && result.getResult().equals("true")) {
							userInformationDto.setGotRegstrationGift(true);
						}
					} 
					setUserInformationDto(userInformationDto);
					saveProfileLocally(profileDto);
					// Resetting the originals after saving makes isChanged false, so the back key
					// no longer prompts.
					setOriginals();
					
					boolean isDialogShown = checkRegistrationDetails(oldUserInformationDto, userInformationDto);
					// do not finish edit profile activity if a registration dialog is shown (for example got registration gift)
					if(isDialogShown == false) {
						finish();
					}
				}	
			}
			
			@Override
			public void onError(TwinException exception) {
				ErrorHandler.handleException(EditProfileActivity.this, exception);
			}
		});
		
	}
	
	/**
	 * Updates the locally kept user information with the saved profile data
	 * @param profileDto
	 */
	protected void saveProfileLocally(ProfileDto profileDto) {
		// The referral code is not part of ProfileDto, so it is taken from the field. A new
		// profile object is created when none is cached.
		UserFullProfileDto userInformationDto = getUserInformationDto();
		
		if(userInformationDto == null) {
			userInformationDto = new UserFullProfileDto();
		}
		userInformationDto.setUserName(profileDto.getUserName());
		userInformationDto.setBirthday(profileDto.getBirthday());
		userInformationDto.setSex(profileDto.getSex());
		userInformationDto.setReferralCode(referralCode);
		
		userInformationDto.setVisibleInSearchResult(profileDto.isVisibleInSearchResult());
		userInformationDto.setWifiMeetFriendsOnly(profileDto.isWifiMeetFriendsOnly());
		
		setUserInformationDto(userInformationDto);
		
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Creating this item is what makes saveMenuItem non-null for showSavingHelper.
		saveMenuItem = menu.add(Menu.NONE, SAVE_MENU_ID, 0, "Save");
		saveMenuItem.setIcon(R.drawable.abs__ic_cab_done_holo_light).setShowAsAction(
				MenuItem.SHOW_AS_ACTION_ALWAYS);
		return true;
	}
	
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		// The superclass runs first, and its result is kept for other items. The save item always
		// reports itself handled.
		boolean result = super.onMenuItemSelected(featureId, item);
		switch (item.getItemId()) {
		case SAVE_MENU_ID:
			saveProfile();
			result = true;
			break;
		default:
			break;
		}
		return result;
	}
	
	public boolean onKeyDown(int keycode, KeyEvent event) {
		boolean handled = false;
		
		// With unsaved changes the back key is consumed and a dialog is shown. The dialog cannot be
		// dismissed, so the user must either save or discard and finish.
		if(keycode == KeyEvent.KEYCODE_BACK && isChanged()) {
			
			  // The save button does not finish directly: saveProfile finishes on success, and on
			  // failure the activity stays open with the edits intact.
			  new AlertDialog.Builder(this)
			.setTitle(R.string.informationDialogTitle)
			.setMessage(R.string.unsavedChangesProfile)
			.setCancelable(false)
			.setPositiveButton(R.string.saveProfile, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					saveProfile();
				}
			})
			.setNegativeButton(R.string.dialogCancel, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}
			})
			.show();
		} else {
			// Other keys, or the back key with no changes, go to the default handling.
			handled = super.onKeyDown(keycode, event);
		}
		
		return handled;
	}

	/**
	 * True when any of the five fields differs. For example, "Ann" against "Ann", or null birthday
	 * against null, counts as unchanged.
	 */
	private boolean isChanged() {
		return isDiffObjects(originUserName, userName) || isDiffObjects(originBirthday, birthday) || isDiffObjects(originSex, sex) || isDiffObjects(originVisibleInSearchResult, visibleInSearchResult) || isDiffObjects(originWifiMeetFriendsOnly, wifiMeetFriendsOnly);
	}
}
