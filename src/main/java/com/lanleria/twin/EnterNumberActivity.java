/*
 * Lets the user enter a one-digit number on a keypad, sends it with device, email and location
 * data, and then moves to the sent screen. onCreate skips straight to NumberSendedActivity when
 * the stored send result is dated today in GMT. On a successful reply the session, user profile
 * and result are stored before the screen changes, and that stored result is what the next
 * onCreate check reads.
 */
package com.lanleria.twin;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lanleria.android.common.helper.UserEmailFetcher;
import com.lanleria.twin.alarm.AlarmManagerBroadcastReceiver;
import com.lanleria.twin.api.DateHelper;
import com.lanleria.twin.api.TwinException;
import com.lanleria.twin.api.dto.SendNumberResultDto;
import com.lanleria.twin.helpers.LocationHelper;
import com.lanleria.twin.server.ErrorHandler;
import com.lanleria.twin.server.GCHelper;
import com.lanleria.twin.server.IServerResultListener;

import java.util.Date;

public class EnterNumberActivity extends BaseActivity {

    public static final String NUMBER_PARAM = "number_param";

    private static final String TAG = EnterNumberActivity.class.getSimpleName();

    /**
     * With a limit of one, the field holds at most one digit, and each new digit overwrites it.
     */
    private static final int MAX_DIGITS = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SendNumberResultDto result = getSendNumberResultDto();
        if (result != null) {
            // The start of the current GMT day, to compare against the date of the last stored send.
            Date currentDate = DateHelper.getStartDate(getTimeInGMT(new Date()));
            // On this path the sent screen starts without NUMBER_PARAM, unlike the path through
            // startNumberSendedActivity.
            if (result.getDate().equals(currentDate)) {
                finish();
                Intent intent = new Intent(this, NumberSendedActivity.class);
                startActivity(intent);
            }
        }

        setContentView(R.layout.enter_number);
    }

    public void clickOnNumber(View view) {
        if (view != null) {
            // Each keypad button carries its digit as a String view tag.
            String number = (String) view.getTag();
            addNumber(number);
        }
    }

    public void send(View view) {
        TextView textView = (TextView) findViewById(R.id.numberTextView);
        String sNumber = textView.getText().toString();
        int number = 0;
        try {
            // Empty text sends nothing; the user picks a digit first.
            number = Integer.parseInt(sNumber);
        } catch (Throwable e) {
            return;
        }
        // deviceId is registered the first time a send happens without one.
        if (deviceId == null) {
            deviceId = GCHelper.initGCM(this);
        }

        Location lastKnownLocation = LocationHelper.getLocation(this);
        String email = UserEmailFetcher.getEmail(this);
        // Without a known location, both latitude and longitude go out as -1.
        service.sendNumber(email, deviceId, number, lastKnownLocation != null ? lastKnownLocation.getLatitude() : -1, lastKnownLocation != null ? lastKnownLocation.getLongitude()
                : -1, new IServerResultListener<SendNumberResultDto>() {

                    @Override
                    public void onFinish(SendNumberResultDto result) {
                        if (result != null) {
                            setSessionId(result.getSessionId());
                            setUserInformationDto(result.getUserDto());
                            startNumberSendedActivity(result.getTodayNumber(), result);
                        } else {
                            ErrorHandler.handleException(EnterNumberActivity.this, null);
                        }
                    }

                    @Override
                    public void onError(TwinException exception) {
                        ErrorHandler.handleException(EnterNumberActivity.this, exception);
                    }

                });
        // setAlarm is called once the request has been issued, whether the reply ends in onFinish
        // or onError.
        AlarmManagerBroadcastReceiver.setAlarm(this);
    }

    protected void startNumberSendedActivity(int number, SendNumberResultDto result) {
        // Storing the result first lets onCreate recognise a send already made today and skip the
        // keypad.
        setSendNumberResultDto(result);

        Intent intent = new Intent(this, NumberSendedActivity.class);
        intent.putExtra(NUMBER_PARAM, number);
        startActivity(intent);

        // finish takes the keypad off the back stack, so back from the sent screen does not return
        // here.
        finish();
    }

    public void clickOnDelete(View view) {
        TextView textView = (TextView) findViewById(R.id.numberTextView);
        if (textView != null) {
            String str = textView.getText().toString();
            // An empty field stays empty, and "4" becomes "".
            if (str.length() >= 1) {
                str = str.substring(0, str.length() - 1);
            }
            textView.setText(str);
        }
    }

    private void addNumber(String number) {
        TextView textView = (TextView) findViewById(R.id.numberTextView);
        if (textView != null) {
            String str = textView.getText().toString();
            // once the limit is reached, the new digit replaces the last one
            if (str.length() == MAX_DIGITS) {
                // Example: "3" plus "7" gives substring(0, 0) + "7" = "7"; an empty field plus "5"
                // takes the else branch and gives "5".
                str = str.substring(0, str.length() - MAX_DIGITS) + number;
            } else {
                str = str + number;
            }
            textView.setText(str);
        }
    }

}
