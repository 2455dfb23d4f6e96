/*
 * Shows one image from the URL list in the intent and closes itself after a countdown given in
 * seconds. The countdown starts only once the image has loaded. It runs on a java.util.Timer
 * thread and posts each displayed value back to the UI thread. Any list size other than one closes
 * the activity at once.
 */
package com.lanleria.twin;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanleria.sociallib.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class ViewPhotoWithTimerActivity extends BaseActivity {
	public static final String CURRENT_PHOTO_URL = "currentPhoto";
	public static final String URLS_PARAMS = "urlParam";
	public static final String TIMER_PARAM = "timerParam";
	protected ImageLoader imageLoader;
	private DisplayImageOptions defaultOptions;
	private TextView timerText;
	private long timerInSec;
	Timer timer;
	private ArrayList<String> urls;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // FLAG_SECURE keeps the window content out of screenshots and off non-secure displays.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
		getSupportActionBar().setDisplayHomeAsUpEnabled(false);

		imageLoader = ImageLoader.getInstance();
		defaultOptions = new DisplayImageOptions.Builder()
				.cacheInMemory()
				.showStubImage(R.drawable.loading)
				.build();

		ImageLoaderConfiguration config = ImageLoaderConfiguration.createDefault(this);
		imageLoader.init(config);

		setContentView(R.layout.view_photo_with_timer);
		timerText = (TextView) findViewById(R.id.timerText);
		urls = (ArrayList<String>) getIntent().getExtras().get(URLS_PARAMS);
		// getLong returns 0 when TIMER_PARAM is absent.
		timerInSec = getIntent().getExtras().getLong(TIMER_PARAM);
		timerText.setText("" + timerInSec);

		if (urls != null && urls.size() == 1) {

			String url = urls.get(0);
			ImageView img = (ImageView) findViewById(R.id.image);
			imageLoader.displayImage(url, img, defaultOptions,new ImageLoadingListener() {

				@Override
				public void onLoadingStarted(String imageUri, View view) {
				}

				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				}

				// Only a completed load starts the timer; after a failed or cancelled load the
				// activity stays open without a countdown.
				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					startTimer();
				}

				@Override
				public void onLoadingCancelled(String imageUri, View view) {
				}
			});
		}else{
			finish();
		}
	}
	
	/**
	 * Ticks every second after a one-second delay. With timerInSec 5, the fifth tick brings it to
	 * 0 and finishes the activity about five seconds after loading. A start value of 0 or less
	 * finishes on the first tick.
	 */
	protected void startTimer(){
		timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				if(timerInSec>=0){
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							timerText.setText(""+timerInSec);
						}
					});
				}
				timerInSec--;
				if(timerInSec<=0){
					timer.cancel();
					timer.purge();
					finish();
				}

			}
		}, 1000, 1000);
	}

	@Override
	protected void onDestroy() {
		// Cancels the timer if the activity is destroyed before the countdown ends, so no further
		// ticks run.
		if (timer != null) {
			timer.cancel();
		}
		super.onDestroy();
	}

	@Override
	protected boolean isSlidingMenuEnabled() {
		return false;
	}

	protected ArrayList<String> getUrls(){
		return urls;
	}
}
