/*
 * Subscription screen with two upgrade routes: Play billing through iabHelper for the
 * "twin_subscription" product, and a GetJar consumable product. For non-pro users onCreate starts
 * GetJar authentication and builds the reward page on a lazily created GetJarContext, which
 * registers a RewardsReceiver. When that receiver sees a successful purchase, paidDone reports it
 * to the server, stores the returned profile and redraws the screen. refreshUI runs on every start
 * and shows or hides the controls by isProUser.
 */
package com.lanleria.twin;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.getjar.sdk.ConsumableProduct;
import com.getjar.sdk.GetJarContext;
import com.getjar.sdk.GetJarManager;
import com.getjar.sdk.GetJarPage;
import com.getjar.sdk.Localization;
import com.getjar.sdk.User;
import com.getjar.sdk.UserAuth;
import com.getjar.sdk.listener.EnsureUserAuthListener;
import com.getjar.sdk.response.PurchaseSucceededResponse;
import com.getjar.sdk.utilities.StringUtility;
import com.lanleria.android.common.settings.ApplicationParams;
import com.lanleria.android.common.settings.ApplicationSettings;
import com.lanleria.sociallib.R;
import com.lanleria.twin.api.TwinException;
import com.lanleria.twin.api.dto.UserFullProfileDto;
import com.lanleria.twin.server.ErrorHandler;
import com.lanleria.twin.server.IServerResultListener;
import com.lanleria.twin.util.IabHelper;
import com.lanleria.twin.util.IabResult;
import com.lanleria.twin.util.Purchase;

import java.text.SimpleDateFormat;
import java.util.Set;

public class SubscriptionActivity extends BaseActivity {

	protected GetJarPage rewardPage;
	private static final String packageName = "com.lanleria.twin";
	/**
	 * A market: URI, so cancelSubscription opens this package's store listing.
	 */
	private static final String appURL = "market://details?id=" + packageName;
	protected static final String TAG = SubscriptionActivity.class.getSimpleName();

	private UserAuth userAuth;
	private GetJarContext getJarContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.subscription);
		initPayments();

		UserFullProfileDto userInformationDto = getUserInformationDto();
		if (!isProUser()) {
			// The listener does nothing on completion, so the screen does not wait for
			// authentication to finish.
			ensureUserAuth(getString(R.string.upgrade_user_auth_title), new EnsureUserAuthListener() {
				@Override
				public void userAuthCompleted(User newUser) {
				}
			});
			try {
				// rewardPage stays null for pro users and when the interrupt is caught; refreshUI
				// hides the GetJar layout for pro users.
				rewardPage = new GetJarPage(getGetJarContext());
			} catch (InterruptedException e) {
				Log.e(TAG, e.getMessage());
			}
		}

		TextView yourReferralCodeTextView = (TextView) findViewById(R.id.yourReferralCodeTextView);
		if (userInformationDto != null && yourReferralCodeTextView != null) {
			// Concatenating with an empty string passes a CharSequence, so setText never takes the
			// code as a resource id.
			yourReferralCodeTextView.setText("" + userInformationDto.getReferralCode());
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Runs on every start, including the return from another activity, so the stored profile
		// is re-read each time.
		refreshUI();
	}

	private void refreshUI() {
		TextView subscriotionStatusTextView = (TextView) findViewById(R.id.subscriptionStatusTextView);
		TextView paidTillTextView = (TextView) findViewById(R.id.paidTillTextView);
		UserFullProfileDto userInformationDto = getUserInformationDto();
		// Pro users see the status, the paid-till date in the default locale format and the cancel
		// controls, with the subscribe and GetJar controls hidden; others see the reverse.
		if (isProUser()) {
			subscriotionStatusTextView.setText(getString(R.string.subscriptionEnabledStatus));
			if (userInformationDto.getPaidTill() != null) {
				paidTillTextView.setText(getString(R.string.paidTill) + SimpleDateFormat.getDateInstance().format(userInformationDto.getPaidTill()));
				paidTillTextView.setVisibility(View.VISIBLE);
			}
			View imageView = findViewById(R.id.getSubscriptionImage);
			imageView.setVisibility(View.GONE);
			View textView = findViewById(R.id.getSubscriptionText);
			textView.setVisibility(View.GONE);
			View getJarView = findViewById(R.id.getJarLayout);
			getJarView.setVisibility(View.GONE);

		} else {
			subscriotionStatusTextView.setText(getString(R.string.subscriptionDisabledStatus));
			paidTillTextView.setVisibility(View.GONE);
			View imageView = findViewById(R.id.cancelSubscriptionImage);
			imageView.setVisibility(View.GONE);
			View textView = findViewById(R.id.cancelSubscriptionText);
			textView.setVisibility(View.GONE);
		}
		RelativeLayout adsLayout = (RelativeLayout) findViewById(R.id.adsLayout);
		if (adsLayout != null) {
			if (isProUser()) {
				adsLayout.setVisibility(View.GONE);
			} else {
				adsLayout.setVisibility(View.VISIBLE);
			}
		}
	}


	public void getJarSubscription(View v) {
		earnFullVersionByGetJar();
	}

	public void cancelSubscription(View v) {
		Intent myIntent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(appURL));
		startActivity(myIntent);
	}

	public void getSubscription(View v) {
		String payload = "";
		// The product id passed here is the SKU that mPurchaseFinishedListener compares against
		// after the flow ends.
		iabHelper.launchPurchaseFlow(this, "twin_subscription", "subs", 10001, mPurchaseFinishedListener, payload);		
	}

	/** Makes sure a GetJar user is authenticated. */
	private void ensureUserAuth(final String theTitle, final EnsureUserAuthListener list) {
		// Both checks throw before any UserAuth is built; an interrupted context creation is only
		// logged, leaving authentication not started.
		if (StringUtility.isNullOrEmpty(theTitle)) {
			throw(new IllegalArgumentException("theTitle cannot be null"));
		} else if (null == list) {
			throw(new IllegalArgumentException("listener cannot be null"));
		}
		try{
			userAuth = new UserAuth(getGetJarContext());
			userAuth.ensureUserAsync(theTitle, list);
		}catch (InterruptedException e) {
			Log.e(TAG, "getGetJarContext() failed");
		}
	}

	/**
	 * Created once with the token from the settings and a new RewardsReceiver, then reused, so
	 * only that first receiver gets GetJar results.
	 */
	protected GetJarContext getGetJarContext() throws InterruptedException {
		if(null == getJarContext)
		{
			ApplicationSettings applicationSettings = ApplicationSettings.getInstance(this);
			getJarContext = GetJarManager.createContext(applicationSettings.getString(ApplicationParams.GETJAR_mToken),
					this, new RewardsReceiver());
		}
		return getJarContext;
	}

	private void paidDone()
	{
		// RewardsReceiver is built with a null handler, so onReceiveResult runs on the sending
		// thread; this moves the server call and the UI refresh onto the UI thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				service.getJarPaymentDone(getSessionId(), new IServerResultListener<UserFullProfileDto>() {
					public void onFinish(UserFullProfileDto result) {
						if (result != null) {
							setUserInformationDto(result);
							refreshUI();
						} else {
							ErrorHandler.handleException(SubscriptionActivity.this, null);
						}
					}
					@Override
					public void onError(TwinException exception) {
						ErrorHandler.handleException(SubscriptionActivity.this, exception);
					}
				});				
			}
		});
	}
	
	public class RewardsReceiver extends ResultReceiver {
		public RewardsReceiver() {
			super(null);
		}


		@Override
		protected void onReceiveResult(final int resultCode, final Bundle resultData) {
			// Every value in the bundle is checked, and paidDone runs once for each
			// PurchaseSucceededResponse found.
			final Set<String> keySet = resultData.keySet();
			for(String key : keySet)
			{
				Object value = resultData.get(key);
				if(value instanceof PurchaseSucceededResponse)
				{
					paidDone();					
				}
			}
		}
	}

	protected void earnFullVersionByGetJar() {

		ApplicationSettings applicationSettings = ApplicationSettings.getInstance(this);

		// The product id is fixed, while the name and description come from resource ids stored in
		// the settings.
		String theProductId = "1";
		String theProductName = getResources().getString(applicationSettings.getInt(ApplicationParams.GETJAR_productNameResourceId));
		String theProductDescription = getResources().getString(applicationSettings.getInt(ApplicationParams.GETJAR_productDescriptionResourceId));

		int theProductCost = applicationSettings.getInt(ApplicationParams.GETJAR_price);

		Localization localization = new Localization(this.getJarContext);
		long myProductRecommendedPrice = theProductCost;
		
		try
		{
			long productCostLong = theProductCost;
			// Localizes the configured cost; if this throws, the configured cost is used
			// unchanged.
			myProductRecommendedPrice =  localization.getRecommendedPrice(productCostLong);
		}
		catch(Exception e)
		{
		    Log.e(TAG, "" + e.getMessage());
		}

		ConsumableProduct ConsumableProduct = new ConsumableProduct(theProductId, theProductName, theProductDescription, myProductRecommendedPrice );
		rewardPage.setProduct(ConsumableProduct);
		rewardPage.showPage();
	}


	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			Log.d(TAG, "Purchase finished: " + result + ", purchase: " + purchase);

			// A billing failure or a failed payload check each ends with a complaint; only a
			// verified purchase reaches the SKU check, which just thanks the user without calling
			// the server.
			if (result.isFailure()) {
				complain("Error purchasing: " + result);
				return;
			}
			if (!verifyDeveloperPayload(purchase)) {
				complain("Error purchasing. Authenticity verification failed.");
				return;
			}

			Log.d(TAG, "Purchase successful.");

			if (purchase.getSku().equals("twin_subscription")) {
				Log.d(TAG, "subscription purchased.");
				alert("Thank you for subscribing !");
			} 
		}
	};
}
