/*
 * Records a voice message while the microphone image is held down, lets the user play it back and
 * returns the recording's file Uri to the caller. Touch down calls startRecording and touch up
 * calls stopRecording; a one-second timer shows elapsed time and ends the recording at two
 * minutes. Recording and playback use the same file path, set in the constructor, so each new
 * recording replaces the previous one. recorder, player and countDownTimer are null while idle,
 * and stopRecording checks them, so it may run again after the timer has already stopped it.
 */
package com.lanleria.twin;

import android.content.Intent;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanleria.sociallib.R;

import java.io.File;
import java.io.IOException;

public class AudioRecordActivity extends BaseActivity {
	protected static final String TAG = AudioRecordActivity.class.getSimpleName();

	/**
	 * Static and set by the constructor to one fixed file on external storage.
	 */
	private static String fileName = null;

	private MediaRecorder recorder = null;

	private MediaPlayer player = null;

	private View buttons;

	private View helper;

	boolean startPlaying = true;

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.record_audio);

		timerText = (TextView) findViewById(R.id.timerText);
		play = (ImageView) findViewById(R.id.play);
		helper = findViewById(R.id.helperText);
		buttons = findViewById(R.id.buttons);

		micImageView = (ImageView) findViewById(R.id.micImage);

		ImageView micImage = (ImageView) findViewById(R.id.micImage);
		micImage.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				boolean result = true;
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					Log.i(TAG, "startRecording");
					startRecording();
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					Log.i(TAG, "stopRecording");
					stopRecording();
				} else {
					// Other touch actions, such as moves, are not consumed.
					result = false;
				}
				return result;
			}
		});

		if (getIntent().getExtras() != null) {
			setTitle(getIntent().getExtras().getString("fromUser"));
		}
	}

	private void onRecord(boolean start) {
		if (start) {
			startRecording();
		} else {
			stopRecording();
		}
	}

	private void onPlay(boolean start) {
		if (start) {
			startPlaying();
		} else {
			stopPlaying();
		}
	}

	public void play(View view) {
		onPlay(startPlaying);
		// The next tap plays when no player is left (stopped, or it failed to start), else stops.
		startPlaying = player == null;
	}

	private void startPlaying() {
		// A new player is built for each playback and released in stopPlaying, which the
		// completion listener also calls when the clip ends.
		player = new MediaPlayer();
		try {
			player.setDataSource(fileName);
			player.prepare();
			player.start();
		} catch (IOException e) {
			Log.e(TAG, "prepare() failed");
			player.release();
			player = null;
			return;
		}
		player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			public void onCompletion(MediaPlayer mp) {
				stopPlaying();
			}
		});
		play.setImageResource(R.drawable.icon_stop_playing);
	}

	private void stopPlaying() {
		player.release();
		player = null;
		play.setImageResource(R.drawable.icon_play);
		startPlaying = true;
	}

	protected static final int MAX_MINUTES = 2;
	private TextView timerText;
	private ImageView play;
	private ImageView micImageView;
	private CountDownTimer countDownTimer;

	private void startRecording() {
		hideHelper();
		micImageView.setImageResource(R.drawable.icon_mic_big_on);
		// MediaRecorder needs the audio source, then the output format, then the file and encoder,
		// all before prepare().
		recorder = new MediaRecorder();
		recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
		recorder.setOutputFile(fileName);
		recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);

		// Long.MAX_VALUE makes the timer effectively endless, so only the tick check below or
		// stopRecording ends it; onFinish is left empty.
		countDownTimer = new CountDownTimer(Long.MAX_VALUE, 1000) {
			int cnt;
			// Guards against ticks that still arrive after the automatic stop.
			boolean canceled = false;

			public void onTick(long millisUntilFinished) {
				if (!canceled) {
					cnt++;
					// Counts ticks, not elapsed time; after 65 ticks this shows 01:05.
					int minutes = (cnt / 60) % 60;
					long seconds = (cnt % 60);
					timerText.setText(String.format("%02d:%02d", minutes, seconds));
					// Stops once minutes reaches MAX_MINUTES, so at tick 120 (2:00).
					if (minutes >= MAX_MINUTES) {
						canceled = true;
						stopRecording();
					}
				}

			}

			public void onFinish() {

			}
		};
		countDownTimer.start();
		play.setImageResource(R.drawable.icon_rec);


		// A prepare failure releases the recorder and ends the recording before start().
		try {
			recorder.prepare();
		} catch (IOException e) {
			Log.e(TAG, "prepare() failed");
			recorder.release();
			recorder = null;
			// recorder is already null here, so this only cancels the timer and resets the icons.
			stopRecording();
			return;
		}

		recorder.start();
	}

	private void hideHelper() {
		// After the first recording the hint text gives way to the play and send buttons.
		helper.setVisibility(View.INVISIBLE);
		buttons.setVisibility(View.VISIBLE);
	}

	private void stopRecording() {
		// The null checks make a second call harmless, such as the touch-up that follows an
		// automatic stop at two minutes.
		if (recorder != null) {
			try {
				recorder.stop();
			} catch (RuntimeException e) {
				// Nothing was captured (released at once): the output file is not valid.
				Log.e(TAG, "stop() failed");
				new File(fileName).delete();
			}
			recorder.release();
			recorder = null;
		}
		if (countDownTimer != null) {
			countDownTimer.cancel();
			countDownTimer = null;
		}
		play.setImageResource(R.drawable.icon_play);
		micImageView.setImageResource(R.drawable.icon_mic_big);
	}

	@Override
	public void onPause() {
		super.onPause();
		if (recorder != null) {
			// Leaving the screen drops any recording or playback in progress.
			recorder.release();
			recorder = null;
		}

		if (player != null) {
			stopPlaying();
		}
	}

	public AudioRecordActivity() {
		fileName = Environment.getExternalStorageDirectory().getAbsolutePath();
		fileName += "/audiorecordtest.3gp";
	}

	@Override
	protected boolean isSlidingMenuEnabled() {
		return false;
	}

	public void send(View view) {
		Intent intent = new Intent();
		// The caller receives the recording as a file Uri under the imageParam extra.
		intent.putExtra("imageParam", Uri.fromFile(new File(fileName)));
		setResult(RESULT_OK, intent);
		finish();
	}
}
