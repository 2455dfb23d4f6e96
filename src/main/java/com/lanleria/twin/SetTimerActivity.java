/*
 * Shows the image passed in "imageParam", lets the user pick an entry from timerArray in a dialog,
 * and returns the chosen entry's index as "timeParam" together with the same image URI as an OK
 * result.
 */
package com.lanleria.twin;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanleria.sociallib.R;

public class SetTimerActivity extends BaseActivity {
	
	private TextView timerTextView;
	/**
	 * Holds the chosen index into timerArray, not a duration; it is -1 only until onCreate calls
	 * setTimer(0).
	 */
	long timer = -1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_timer);
		
		ImageView imageView = (ImageView) findViewById(R.id.image);
		imageView.setImageURI((Uri) getIntent().getExtras().get("imageParam"));
		
		timerTextView = ((TextView) findViewById(R.id.timerText));
		setTimer(0);
		
		if (getIntent().getExtras() != null) {
			setTitle(getIntent().getExtras().getString("fromUser"));
		}
	}
	
	/**
	 * Takes an array position, so index must lie within timerArray; the public setTimer(View)
	 * overload is the click handler that opens the dialog.
	 */
	private void setTimer(int index) {
		timer = index;
		String[] timerArray = getResources().getStringArray(R.array.timerArray);		
		timerTextView.setText(timerArray[index]);
	}
	
	@Override
	protected boolean isSlidingMenuEnabled() {
		return false;
	}

	
	public void setTimer(View v) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.setTimer)
		.setItems(R.array.timerArray,
			new DialogInterface.OnClickListener() {
				// which is the position in the same timerArray the dialog lists, so the stored
				// index matches the label shown.
				public void onClick(DialogInterface dialog, int which) {
					setTimer(which);
				}
			});
		builder.create().show();
	}
	
	public void send(View v) {
		Intent resultIntent = new Intent();
		// Stored as a long, so the receiver must read it with a long getter.
		resultIntent.putExtra("timeParam", timer);
		resultIntent.putExtra("imageParam", (Uri) getIntent().getExtras().get("imageParam"));
		setResult(Activity.RESULT_OK, resultIntent);		
		finish();
	}
}
