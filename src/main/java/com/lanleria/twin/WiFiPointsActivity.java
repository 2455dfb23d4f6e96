/*
 * Shows the photos of users returned by WiFiPointDAO.getLastHourUsers. The list is loaded only if
 * Wi-Fi tracking was already on when the screen was created. A toggle button changes the tracking
 * setting, and turning it on needs confirmation in a dialog first. Tapping a photo opens a
 * single-photo gallery, and that gallery can go on to the user's profile.
 */
package com.lanleria.twin;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.CompoundButton;
import android.widget.ToggleButton;

import com.lanleria.android.common.helper.DialogHelper;
import com.lanleria.sociallib.R;
import com.lanleria.twin.api.dto.PhotoDto;
import com.lanleria.twin.api.dto.UserShortInformationDto;
import com.lanleria.twin.db.WiFiPointDAO;

import java.util.ArrayList;
import java.util.List;

public class WiFiPointsActivity extends AbstractPhotosActivity {
	
	private ToggleButton toggleButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		boolean checked = BaseActivity.isWiFiTrackingEnabled(this);
		toggleButton = (ToggleButton)findViewById(R.id.wifiToggleButton);
		toggleButton.setChecked(checked);
		toggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Every change of state goes through setChecked, including changes made in code.
				WiFiPointsActivity.this.setChecked(isChecked);
			}
		});
		
		// Switching tracking on later does not reload the list on this screen.
		if(checked){
			loadLocally();
		}
	}

	private void load100LastProfiles() {
	}
	
	private void loadLocally(){
		WiFiPointDAO wiFiPointDAO = new WiFiPointDAO(this);
		List<PhotoDto> list = wiFiPointDAO.getLastHourUsers();
		loadUserPhotos(list);
	}

	/**
	 * Turning tracking on is saved only after the user confirms. Turning it off is saved at once.
	 */
	protected void setChecked(final boolean isChecked) {
		if(isChecked) {
			DialogHelper.createBuilder(this, R.string.confirmation, R.string.wifiPointAgreement, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					BaseActivity.setWiFiTracking(WiFiPointsActivity.this, isChecked);
				}
			}).setNegativeButton(R.string.dialogCancel, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Resetting the toggle fires the listener again with false, so tracking is
					// saved as off.
					toggleButton.setChecked(false);					
				}
			}).show();	
		}
		else
			BaseActivity.setWiFiTracking(this, isChecked);
	}

	@Override
	public int getLayoutId() {
		return R.layout.wifi_points;
	}

	@Override
	protected void clickOnPhoto(PhotoDto item) {
		Intent intent = new Intent(this, ViewProfilePhotoActivity.class);
		ArrayList<String> list = new ArrayList<String>();
		// Only one URL is passed and no current URL is given, so the gallery has one page and
		// nothing matches as selected.
		list.add(0, item.getUrl());
		intent.putExtra(ViewPhotosActivity.URLS_PARAMS, list);
		UserShortInformationDto newUser = new UserShortInformationDto();
		newUser.setId(item.getUserId());
		intent.putExtra("selectedUserParam", newUser);
		startActivity(intent);
	}
}
