/*
 * Simpler profile editor that keeps name, birthday and sex in the default SharedPreferences
 * instead of the cached profile. onCreate fills the name field, sex spinner and birthday from
 * preferences. changeBirthday and updateBirtday edit and show the birthday, both in UTC.
 * saveProfile sends the three values to the server and, on success, writes them back to
 * preferences and finishes.
 */
package com.lanleria.twin;

import android.app.DatePickerDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.lanleria.android.common.helper.UserEmailFetcher;
import com.lanleria.sociallib.R;
import com.lanleria.twin.api.Sex;
import com.lanleria.twin.api.TwinException;
import com.lanleria.twin.api.dto.ProfileDto;
import com.lanleria.twin.api.dto.ResultDto;
import com.lanleria.twin.server.ErrorHandler;
import com.lanleria.twin.server.IServerResultListener;
import com.lanleria.twin.ui.SexSpinner;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class EditProfileActivity2 extends BaseActivity {
	/**
	 * Preference keys read in onCreate and written by saveProfileLocally.
	 */
	private static final String PROFILE_USER_NAME_PARAM = "profileUserNameParam";
	private static final String PROFILE_BIRTDAY_PARAM = "profileBirthdayParam";
	private static final String PROFILE_SEX_PARAM = "profileSexParam";
	
	private SexSpinner sexSpinner;
	private TextView userBirthday;
	private EditText userNameEditText;
	/**
	 * Never null after onCreate; it is epoch zero when nothing is stored.
	 */
	Date birthday;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.edit_profile);
		
		userNameEditText = (EditText) findViewById(R.id.userName);
		sexSpinner = (SexSpinner) findViewById(R.id.sexSpinner);
		userBirthday = (TextView) findViewById(R.id.userBirthday); 
		
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
		String userName = preferences.getString(PROFILE_USER_NAME_PARAM, "");
		if(userName != null) {
			userNameEditText.setText(userName);
		}
		// Zero when nothing is stored, so the birthday starts at epoch zero, 1 January 1970 UTC.
		long date =   preferences.getLong(PROFILE_BIRTDAY_PARAM, 0);
		String sSex = preferences.getString(PROFILE_SEX_PARAM, null);
		if(sSex != null) {
			// The stored text is turned back into a Sex by constant name.
			Sex sex = Sex.valueOf(sSex);
			if(sex == Sex.MALE) {
				// Position 2 selects MALE.
				sexSpinner.setSelection(2);
			} else {
				// Any sex other than MALE selects position 1, and a missing value leaves the
				// spinner at its default.
				sexSpinner.setSelection(1);
			}
		}
		
		birthday = new Date(date);
		updateBirtday();
		
	}
	    
	public void changeBirthday(View view){
        // The date is split in UTC, the same zone updateBirtday displays, so the picker opens on
        // the day shown.
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        calendar.setTime(birthday);
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);

		DatePickerDialog.OnDateSetListener listener = new DatePickerDialog.OnDateSetListener() {
			
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear,
					int dayOfMonth) {
				// Starting from the current birthday in UTC keeps its time of day and replaces
				// only year, month and day. From epoch zero, picking 15 March 2000 gives 15 March
				// 2000 00:00 UTC.
				Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
				calendar.setTime(birthday);
				calendar.set(Calendar.YEAR, year);
				calendar.set(Calendar.MONTH, monthOfYear);
				calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
				
				birthday = calendar.getTime();
				
				updateBirtday();
				
			}
		};
		DatePickerDialog datePickerDialog = new DatePickerDialog(this, listener, year, month, day);
		datePickerDialog.show();
	
	}
	
	/**
	 * Uses the UTC zone from EditProfileActivity, matching the picker's split.
	 */
	protected void updateBirtday() {
		DateFormat formatDate = SimpleDateFormat.getDateInstance();
		formatDate.setTimeZone(EditProfileActivity.UTC_TIMEZONE);
		String birthdayText = formatDate.format(birthday);
		userBirthday.setText(birthdayText);
	}
	
	/**
	 * Reads the name from the field and sex from the spinner; privacy flags are not sent.
	 */
	public void saveProfile(View view) {
		EditText userName = (EditText) findViewById(R.id.userName);
		final ProfileDto profileDto = new ProfileDto();
		profileDto.setUserName(userName.getText().toString());
		profileDto.setBirthday(birthday);
		profileDto.setSex(sexSpinner.getSelectedSex());

		service.saveProfile(UserEmailFetcher.getEmail(this), deviceId, profileDto, new IServerResultListener<ResultDto>() {
			
			@Override
			public void onFinish(ResultDto result) {
				if(result == null) {
					ErrorHandler.handleException(EditProfileActivity2.this, null);
				}else {
					
					
					saveProfileLocally(profileDto);
					// Finishing only on success leaves the screen open with its values after an
					// error.
					finish();
				}
				
				
			}
			
			@Override
			public void onError(TwinException exception) {
				ErrorHandler.handleException(EditProfileActivity2.this, exception);
				
			}
		});
		
	}
	
	/**
	 * A null sex is written as null, so the next onCreate leaves the spinner at its default. The
	 * birthday is always non-null here because onCreate sets it, and commit writes synchronously.
	 */
	protected void saveProfileLocally(ProfileDto profileDto) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(PROFILE_USER_NAME_PARAM, profileDto.getUserName());
		editor.putLong(PROFILE_BIRTDAY_PARAM, profileDto.getBirthday().getTime());
		if(profileDto.getSex() != null) {
			editor.putString(PROFILE_SEX_PARAM, profileDto.getSex().toString());
		} else {
			editor.putString(PROFILE_SEX_PARAM, null);
		}
		
		editor.commit();
		
	}
}
