/*
 * Shows today's number from the stored send-number result, a search menu and the time left until
 * the next number. It then runs a chain of onboarding dialogs. The main helper dialog shows unless
 * suppressed, the referral-code prompt follows until it is marked shown, and the chain ends with a
 * profile-completeness prompt. Each dialog's button moves on to the next step, and the referral
 * step waits on the server reply from sendReferalCode. initPayments starts right after the first
 * dialog is shown and does not wait for the chain.
 */
package com.lanleria.twin;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import br.com.dina.ui.widget.UITableView;

import com.lanleria.android.common.helper.DialogHelper;
import com.lanleria.sociallib.R;
import com.lanleria.twin.api.DateHelper;
import com.lanleria.twin.api.TwinException;
import com.lanleria.twin.api.dto.ResultDto;
import com.lanleria.twin.api.dto.SendNumberResultDto;
import com.lanleria.twin.api.dto.UserFullProfileDto;
import com.lanleria.twin.helpers.ReferalHelpers;
import com.lanleria.twin.server.ErrorHandler;
import com.lanleria.twin.server.IServerResultListener;

import java.util.Date;

public class NumberSendedActivity extends BaseActivity {

	public static final String DAYS_COUNT = "days_count";

	private static final String MAIN_HELPER_KEY = "mainHelper";
	
	private static final String TAG = NumberSendedActivity.class.getSimpleName();

	@Override
	protected boolean isConfirmExit() {
		return true;
	}
	
	@Override
	protected boolean needCloseActivity() {
		return false;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.number_sended);
		SendNumberResultDto result = getSendNumberResultDto();
		
		TextView textView = (TextView)findViewById(R.id.numberTextView);

		// Without a stored result, the number, search menu and countdown views keep their layout
		// defaults.
		if (result != null) {
			int number = result.getTodayNumber();
			textView.setText("" +number);
			
			UITableView searchMenuTableView = (UITableView)findViewById(R.id.searchTableView);
			initSearchMenu(searchMenuTableView, result);

			searchMenuTableView.setClickListener(new UITableView.ClickListener() {
				@Override
				public void onClick(int index) {
					// The tapped row index is passed straight to searchProfiles.
					searchProfiles(index);
				}
			});
			
			TextView nextNumberTimeView = (TextView)findViewById(R.id.nextNumberTimeView);
			Date currentDate = NumberSendedActivity.this.getTimeInGMT();
			Date startDate = DateHelper.getStartDate(currentDate);
			// Milliseconds left in the day, counted from startDate. If startDate is 00:00 and it
			// is now 13:25 GMT, elapsed is 13h25m and remainMs is 10h35m, shown as "10 hrs:35
			// min".
			long remainMs = 24L * 60L * 60L * 1000L - (currentDate.getTime() - startDate.getTime());
			long remainMinutes = remainMs / (60L * 1000L);
			String restTime = ((remainMinutes / 60L) % 24L) + " hrs:" + (remainMinutes % 60L) + " min";
			nextNumberTimeView.setText(getString(R.string.nextNumberForTime) + restTime);
		}
		
		// On first run the sliding menu is toggled and the helper dialog shown; its button
		// continues the chain. Once suppressed, the chain starts at once.
		if (!DialogHelper.isShown(this, MAIN_HELPER_KEY)) {
			toggleSlidingMenu();
			
			DialogInterface.OnClickListener simpleDialogListener = new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					showHelperDialogs();
				}
			};
			
			DialogHelper.showDialogWithShowAgainOption(this, MAIN_HELPER_KEY,
					R.string.mainHelperTitle, R.string.mainHelperMessage,
					simpleDialogListener);
		} else {
			showHelperDialogs();
		}
		
		initPayments();
	}

	private void showHelperDialogs() {
		// The referral prompt comes first until its flag is stored; after that only the profile
		// check runs.
		if (!ReferalHelpers.isShowedReferalDialog(this)) {
			showReferalDialog();
		} else {
			checkProfile();			
		}
	}
	
	private void checkProfile() {
		UserFullProfileDto userInformationDto = getUserInformationDto();
		
		// Prompts when no profile is stored, or when fields are missing and the registration gift
		// has not been received.
		if (userInformationDto == null || (!userInformationDto.areAllFieldsEntered() && !userInformationDto.isGotRegstrationGift())) {
			DialogHelper.showDialogWithShowAgainOption(this, "emptyProfile",
					getString(R.string.emptyProfileTitle), 
					getMissingFieldsMessage(userInformationDto), -1,
					new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Only button index 2 opens the profile editor; other buttons just
							// close the dialog.
							if (which == 2) {
								menuEditProfile(null);
							}			
						}
					}, getString(R.string.editProfile));
			}		
	}
	
	private void showReferalDialog() {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		 
		alert.setTitle(R.string.referalDialogTitle);
		alert.setMessage(R.string.referalDialogMessage);
		 
		// The typed code is read only when the positive button is pressed.
		final EditText input = new EditText(this);
		alert.setView(input);
		 
		alert.setPositiveButton(R.string.dialogSendReferralCode, new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int whichButton) {
			sendReferalCode(input.getText().toString());
		  }
		});
		 
		alert.setNegativeButton(R.string.dialogNoIHaventReferralCode, new DialogInterface.OnClickListener() {
		  public void onClick(DialogInterface dialog, int whichButton) {
		    // Declining stores the shown flag, so the prompt is not repeated, then moves on to the
		    // profile check.
		    ReferalHelpers.setShowedReferalDialog(NumberSendedActivity.this, true);
		    checkProfile();
		  }
		});
		 
		alert.show();		
	}

	protected void sendReferalCode(String referralCode) {
		 // Shared by the success dialogs so that dismissing them continues to the profile check.
		 DialogInterface.OnClickListener simpleDialogListener = new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					checkProfile();
				}
			};
		service.setRegistrationReferralCode(getSessionId(), referralCode, new IServerResultListener<ResultDto>() {

			@Override
			public void onFinish(ResultDto result) {
				if (result != null && result.getResult()!=null) {
					// An "ok" result records the paid-till date from the server in the stored profile,
					// if one is stored, and marks the referral dialog as done.
					if (result.getResult().equals("ok")) {
						DialogHelper.showDialog(NumberSendedActivity.this, R.string.referalDialogTitle, R.string.referalDialogDone, 
								simpleDialogListener);
						UserFullProfileDto userInformationDto = getUserInformationDto();
						if (userInformationDto != null) {
							userInformationDto.setPaidTill(result.getDate());
							setUserInformationDto(userInformationDto);
						}
						ReferalHelpers.setShowedReferalDialog(NumberSendedActivity.this, true);
					} else if (result.getResult().equals("referalNotFound")) {
						// An unknown code leaves the flag unset and reopens the input dialog along
						// with an invalid-code message.
						showReferalDialog();
						DialogHelper.showDialog(NumberSendedActivity.this, R.string.referalDialogTitle, R.string.referalDialogInvalidReferralCode);					
					} else if (result.getResult().equals("alreadyHasRegistrationReferal")) {
						// The server already has a referral for this user, so the flag is set and
						// the chain continues.
						DialogHelper.showDialog(NumberSendedActivity.this, R.string.referalDialogTitle, R.string.referalDialogAlreadyHasReferralCode, 
								simpleDialogListener);
						ReferalHelpers.setShowedReferalDialog(NumberSendedActivity.this, true);
					}
				} else {
					// A missing result or result string reports a generic error; any other
					// unmatched string does nothing, so the chain stops there.
					ErrorHandler.handleException(NumberSendedActivity.this, null);
				}				
			}

			@Override
			public void onError(TwinException exception) {
				ErrorHandler.handleException(NumberSendedActivity.this, exception);				
			}
		});
	}

}
