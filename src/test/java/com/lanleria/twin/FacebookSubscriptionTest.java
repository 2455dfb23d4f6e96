/*
 * Tests the Facebook friends screen and the subscription screen. Facebook state comes from
 * Session.setActiveSession, which the @After method resets so one test's signed-in user does not
 * leak into the next. The friends list must put friends who are already users first. A successful
 * wall post is checked through its toast and the paid-till date it leaves on the stored profile.
 * The subscription tests check the status text before and after a failed in-app purchase and a
 * GetJar purchase.
 */
package com.lanleria.twin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.Session;
import com.facebook.model.GraphUser;
import com.getjar.sdk.GetJarPage;
import com.lanleria.twin.chat.FacebookUser;
import com.lanleria.twin.server.TwinServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FacebookSubscriptionTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.setUp();
	}

	@After
	public void signOut() {
		Session.setActiveSession(null);
	}

	/**
	 * Reads the displayed text of a TextView by its id.
	 */
	private static String text(BaseActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void signedInFriendsConnectedFirstAndWallPostPays() throws Exception {
		TestSupport.sendNumber("fb-ann@example.com", 2);
		TwinServer server = new TwinServer();
		// A second user saves the Facebook id "fb-zoe", which is what makes Zoe show as a
		// connected friend below.
		server.saveFacebookFriends(server.sendNumber("fb-zoe@example.com", null, 2, 0, 0).getSessionId(), "fb-zoe", "Zoe", false, null);
		FacebookActivity facebook = TestSupport.start(FacebookActivity.class, null);
		// With no active session, the screen shows the empty layout and hides the top panel.
		assertEquals(View.VISIBLE, facebook.findViewById(R.id.noFacebookFriendsLayout).getVisibility());
		assertEquals(View.GONE, facebook.findViewById(R.id.topPanelLayout).getVisibility());

		Session.setActiveSession(new Session(new GraphUser("fb-ann", "Ann"),
				Arrays.asList(new GraphUser("fb-amy", "Amy"), new GraphUser("fb-zoe", "Zoe"))));
		facebook = TestSupport.start(FacebookActivity.class, null);
		ListView list = (ListView) facebook.findViewById(R.id.facebookFriendsList);
		assertEquals(View.VISIBLE, facebook.findViewById(R.id.topPanelLayout).getVisibility());
		// Zoe comes first even though Amy sorts before her by name, because connected friends are
		// ordered ahead of the rest.
		assertEquals(2, list.getAdapter().getCount());
		FacebookUser first = (FacebookUser) list.getAdapter().getItem(0);
		assertEquals("fb-zoe", first.getId());
		assertTrue(first.isConnected());

		// Position 1 is Amy, the friend who is not connected. The same wall post is completed
		// twice with different post ids.
		for (int post = 0; post < 2; post++) {
			// The toast history is cleared each round, so a null latest toast means this round
			// showed none.
			ShadowToast.reset();
			list.performItemClick(null, 1, 0);
			Bundle values = new Bundle();
			values.putString("post_id", "post-" + post);
			((com.facebook.widget.WebDialog) ShadowDialog.getLatestDialog()).complete(values, null);
			TestSupport.idle();
			// Only the first post shows the done message. The second completes silently.
			assertEquals(post == 0 ? facebook.getString(R.string.postOnWallDoneText) : null, ShadowToast.getTextOfLatestToast());
		}
		// The successful post leaves a paid-till date on the stored profile.
		assertNotNull(facebook.getUserInformationDto().getPaidTill());
	}

	@Test
	public void failedFriendsRequestLoadsAgainOnResume() {
		TestSupport.sendNumber("fb-bea@example.com", 3);
		GraphUser bea = new GraphUser("fb-bea", "Bea");
		// A session with a null friend list makes the first load fail, leaving the list empty.
		Session.setActiveSession(new Session(bea, null));
		ActivityController<FacebookActivity> facebook = Robolectric.buildActivity(FacebookActivity.class).setup();
		TestSupport.idle();
		Session.setActiveSession(new Session(bea, Arrays.asList(new GraphUser("fb-amy", "Amy"))));
		// pause then resume must retry the request, and by now the session has one friend.
		facebook.pause().resume();
		TestSupport.idle();
		assertEquals(1, ((ListView) facebook.get().findViewById(R.id.facebookFriendsList)).getAdapter().getCount());
	}

	@Test
	public void connectedFriendsFirstThenByName() {
		List<FacebookUser> users = new ArrayList<FacebookUser>(Arrays.asList(new FacebookUser("1", "bob", false),
				new FacebookUser("2", "Zed", true), new FacebookUser("3", "amy", false), new FacebookUser("4", "Al", true)));
		// Sorting puts connected users first, each group ordered by name: Al(4) and Zed(2), then
		// amy(3) and bob(1), giving "4231".
		Collections.sort(users);
		StringBuilder ids = new StringBuilder();
		for (FacebookUser user : users) {
			ids.append(user.getId());
		}
		assertEquals("4231", ids.toString());
	}

	@Test
	public void purchasesAnswerUnpaidUntilGetJarReportsOne() {
		TestSupport.sendNumber("sub-ann@example.com", 4);
		SubscriptionActivity subscription = TestSupport.start(SubscriptionActivity.class, null);
		assertEquals(subscription.getString(R.string.subscriptionDisabledStatus), text(subscription, R.id.subscriptionStatusTextView));
		// The referral code is shown as the decimal text of the stored profile's code.
		assertEquals("" + subscription.getUserInformationDto().getReferralCode(), text(subscription, R.id.yourReferralCodeTextView));
		assertEquals(View.GONE, subscription.findViewById(R.id.paidTillTextView).getVisibility());

		subscription.findViewById(R.id.getSubscriptionText).performClick();
		TestSupport.idle();
		// The in-app purchase fails here, and its error dialog is checked by message prefix only,
		// with the status left disabled.
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("Error purchasing"));
		assertEquals(subscription.getString(R.string.subscriptionDisabledStatus), text(subscription, R.id.subscriptionStatusTextView));

		subscription.findViewById(R.id.getJarLayout).performClick();
		TestSupport.idle();
		// Opening the GetJar page alone changes nothing. The profile stays unpaid until a product
		// is purchased.
		assertNull(subscription.getUserInformationDto().getPaidTill());
		// purchaseShownProductForTest returns true when it bought the product on the open page.
		// The idle() after it lets the screen refresh its status and paid-till line.
		assertTrue(GetJarPage.purchaseShownProductForTest());
		TestSupport.idle();
		assertEquals(subscription.getString(R.string.subscriptionEnabledStatus), text(subscription, R.id.subscriptionStatusTextView));
		assertTrue(text(subscription, R.id.paidTillTextView).startsWith(subscription.getString(R.string.paidTill)));
		assertEquals(View.VISIBLE, subscription.findViewById(R.id.paidTillTextView).getVisibility());
	}
}
