/*
 * Adds an action-bar icon to the photo gallery that opens the profile of the user passed under
 * "selectedUserParam". That extra is a UserShortInformationDto, which
 * WiFiPointsActivity.clickOnPhoto fills with only the user id.
 */
package com.lanleria.twin;

import android.os.Bundle;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.lanleria.sociallib.R;
import com.lanleria.twin.api.dto.UserShortInformationDto;

public class ViewProfilePhotoActivity extends ViewPhotosActivity{
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	menu.add(null).setIcon(R.drawable.ic_menu_profile)
	.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {							
		@Override
		public boolean onMenuItemClick(MenuItem item) {					
			ViewProfilePhotoActivity.this.viewProfile();
			return true;
		}
	})
	.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		return true;
	}
	
	
	protected void viewProfile(){
		Bundle extras = getIntent().getExtras();
		// This key must match the one used by the activity that starts this screen.
		UserShortInformationDto user = (UserShortInformationDto)extras.getSerializable("selectedUserParam");
		viewUserProfile(user);		
	}
}
