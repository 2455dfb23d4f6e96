/*
 * Drives the chat screens end to end under Robolectric against TwinServer, starting each test from
 * two users who both report the number 6. A test follows the app by taking started intents off the
 * queue with next, and it answers them with receiveResult, so each step needs the intent from the
 * step before. Pushes go through the real GCMIntentService and are then checked in the
 * preferences, in the notifications, in MessageDAO and in the screens. FileImageDecoder applies to
 * every test; DeviceRecorder applies only to the mic test that names it.
 */
package com.lanleria.twin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.ImageDecoder;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanleria.twin.api.dto.ChatMessageDto;
import com.lanleria.twin.api.dto.ProfileDto;
import com.lanleria.twin.api.dto.UserShortInformationDto;
import com.lanleria.twin.chat.ChatMessage;
import com.lanleria.twin.db.MessageDAO;
import com.lanleria.twin.server.TwinServer;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.TimerTask;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowImageDecoder;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

/** Jobs 9-11 and 16: chat, chat list, push messages, photo viewers. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ChatTest.FileImageDecoder.class)
public class ChatTest {

	/** Robolectric's legacy graphics lack SDK 35's nCreate(FileDescriptor, ...) used by ImageView.setImageURI: decode the bytes. */
	@Implements(ImageDecoder.class)
	public static class FileImageDecoder extends ShadowImageDecoder {
		@Implementation
		protected static ImageDecoder nCreate(FileDescriptor fd, long length, boolean animated, ImageDecoder.Source source) throws IOException {
			byte[] data = new FileInputStream(fd).readAllBytes();
			return nCreate(data, 0, data.length, animated, source);
		}
	}

	/** A device's recorder: prepare() fails without storage, start() needs it prepared, stop() throws when nothing was captured. */
	@Implements(MediaRecorder.class)
	public static class DeviceRecorder {
		/**
		 * Static, so a test sets it before touching the mic; it affects every recorder created
		 * afterwards.
		 */
		static boolean storage;
		/**
		 * Per recorder instance: start only passes after this instance's prepare has succeeded.
		 */
		private boolean prepared;

		@Implementation
		protected void prepare() throws IOException {
			if (!storage) {
				throw new IOException("no external storage");
			}
			prepared = true;
		}

		@Implementation
		protected void start() {
			if (!prepared) {
				throw new IllegalStateException("not prepared");
			}
		}

		@Implementation
		protected void stop() {
			// Always throws, as a device does when release comes before any audio was captured.
			throw new RuntimeException("stop failed");
		}
	}

	private final Application app = RuntimeEnvironment.getApplication();
	private long bob, ann;
	private String bobSession, annSession;

	@Before
	public void setUp() throws Exception {
		// Both users report number 6, so each can find the other; each keeps its own session id.
		TestSupport.setUp();
		NumberSendedActivity user = TestSupport.sendNumber("bob@chat.example", 6);
		bob = user.getUserInformationDto().getId();
		bobSession = user.getSessionId();
		user = TestSupport.sendNumber("ann@chat.example", 6);
		ann = user.getUserInformationDto().getId();
		annSession = user.getSessionId();
	}

	private Intent next(Class<?> type) {
		Intent intent = TestSupport.nextStarted();
		// Skips started intents for other activities until one for the wanted class turns up.
		while (!type.getName().equals(intent.getComponent().getClassName())) {
			intent = TestSupport.nextStarted();
		}
		return intent;
	}

	private static List<String> shown(ChatActivity chat) {
		List<String> texts = new ArrayList<>();
		for (ChatMessage m : chat.chatMessages) {
			texts.add(m.getMessage());
		}
		return texts;
	}

	/** The backend's history of one user with another, each message marked "sent" or "received" by the first. */
	private static List<String> onBackend(String session, long with) throws Exception {
		List<String> texts = new ArrayList<>();
		for (ChatMessageDto m : new TwinServer().getLastChatMessages(session, "" + with).getMessages()) {
			// Marked from the session owner's side: the same message reads "sent" for one user and
			// "received" for the other.
			texts.add((m.isFromRequestUser() ? "sent " : "received ") + m.getMessage());
		}
		return texts;
	}

	/** A push as the GCM service hands it over, from the user with that id. */
	private void push(long from, String sender, String message) {
		// Each push gets a later time than the one before it, so stored order matches push order.
		SystemClock.sleep(1000);
		// The extra names must match the ones the service reads; the sender extra may also carry
		// an avatar URL after a newline.
		Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("fromUserId", "" + from)
				.putExtra("fromUserName", sender).putExtra("message", message);
		Robolectric.buildService(GCMIntentService.class, intent).create().startCommand(0, 1);
		// Runs every queued task on all loopers, so work the service posts is done before the
		// assertions.
		for (Looper looper : ShadowLooper.getAllLoopers()) {
			shadowOf(looper).idle();
		}
	}

	private int unread() {
		return PreferenceManager.getDefaultSharedPreferences(app).getInt("unreadMessageCount", 0);
	}

	private List<Notification> notifications() {
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	private static Uri jpg(File file) throws IOException {
		// Writes a real 8×8 JPEG, so decoding and upload get a valid image.
		ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", file);
		return Uri.fromFile(file);
	}

	private ChatActivity chatWithBob(String name) {
		UserShortInformationDto dto = new UserShortInformationDto();
		dto.setId(bob);
		dto.setUserName(name);
		return TestSupport.start(ChatActivity.class, new Intent(app, ChatActivity.class).putExtra("selectedUserParam", dto));
	}

	@Test
	public void chatFromProfileSendsTextPhotoAndAudio() throws Exception {
		UserProfileActivity profile = TestSupport.start(UserProfileActivity.class,
				new Intent(app, UserProfileActivity.class).putExtra("selectedUserIdParam", bob));
		// With a null view, sendMessage on the profile starts ChatActivity for that user.
		profile.sendMessage(null);
		ChatActivity chat = TestSupport.start(ChatActivity.class, next(ChatActivity.class));
		((EditText) chat.findViewById(R.id.newMessage)).setText("hi bob");
		chat.sendMessage((View) null);

		chat.uploadPhoto();
		// Answers the gallery pick with a JPEG; the chat then forwards it to the timer screen.
		shadowOf(chat).receiveResult(TestSupport.nextStarted(), Activity.RESULT_OK, new Intent().setData(jpg(new File(app.getCacheDir(), "p.jpg"))));
		Intent toTimer = next(SetTimerActivity.class);
		SetTimerActivity timer = TestSupport.start(SetTimerActivity.class, toTimer);
		timer.setTimer((View) null);
		// The second timer option becomes prefix digit 0, which the viewer later reads as
		// timerParam 1 (digit plus one).
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
		timer.send(null);
		shadowOf(chat).receiveResult(toTimer, Activity.RESULT_OK, shadowOf(timer).getResultIntent());

		chat.sendAudio();
		Intent toRecorder = next(AudioRecordActivity.class);
		AudioRecordActivity recorder = TestSupport.start(AudioRecordActivity.class, toRecorder);
		View mic = recorder.findViewById(R.id.micImage);
		mic.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		mic.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		recorder.send(null);
		Intent recorded = shadowOf(recorder).getResultIntent();
		// The recorder writes no file under Robolectric, so the test fills the returned path
		// before the chat uploads it.
		Files.write(new File(((Uri) recorded.getParcelableExtra("imageParam")).getPath()).toPath(), "3gp audio".getBytes());
		shadowOf(chat).receiveResult(toRecorder, Activity.RESULT_OK, recorded);
		// Lets the pending uploads and sends finish before the checks.
		TestSupport.idle();

		List<String> sent = shown(chat);
		assertEquals("hi bob", sent.get(0));
		assertTrue(sent.get(1), sent.get(1).matches("#img#0https://chat-backend\\.example/files/\\d+\\.jpg"));
		assertTrue(sent.get(2), sent.get(2).matches("#audio#https://chat-backend\\.example/files/\\d+\\.3gp"));
		List<String> annSees = onBackend(annSession, bob), bobSees = onBackend(bobSession, ann);
		// Ann's session sees all three as sent and bob's as received, so the chat sent as ann, the
		// user registered last.
		assertEquals(Arrays.asList("sent hi bob", "sent " + sent.get(1), "sent " + sent.get(2)), annSees.subList(annSees.size() - 3, annSees.size()));
		assertEquals(Arrays.asList("received hi bob", "received " + sent.get(1), "received " + sent.get(2)), bobSees.subList(bobSees.size() - 3, bobSees.size()));
		assertEquals(3, new MessageDAO(app).loadChatMessages(bob).size());

		// A 3000 ms clip is shown as "00:03" once the audio row is tapped.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
		ListView list = (ListView) chat.findViewById(R.id.chatList);
		list.performItemClick(null, 2, 0);
		TestSupport.idle();
		assertEquals(View.VISIBLE, chat.findViewById(R.id.playerPanel).getVisibility());
		assertEquals("00:03", ((TextView) chat.findViewById(R.id.duration)).getText().toString());

		// Opening the timed photo starts the viewer with timerParam 1 and deletes the photo both
		// from the screen and from local storage, so 3 stored messages become 2.
		list.performItemClick(null, 1, 0);
		Intent toViewer = next(ViewPhotoWithTimerActivity.class);
		assertEquals(1, toViewer.getLongExtra("timerParam", 0));
		assertEquals(Arrays.asList("hi bob", sent.get(2)), shown(chat));
		assertEquals(2, new MessageDAO(app).loadChatMessages(bob).size());
		ViewPhotoWithTimerActivity viewer = TestSupport.start(ViewPhotoWithTimerActivity.class, toViewer);
		// Polls for up to about 5 seconds of real time while the one-second countdown finishes the
		// viewer.
		for (int i = 0; i < 100 && !viewer.isFinishing(); i++) {
			Thread.sleep(50);
			TestSupport.idle();
		}
		assertTrue(viewer.isFinishing());
		ActivityController<ViewPhotoWithTimerActivity> left = Robolectric.buildActivity(ViewPhotoWithTimerActivity.class, toViewer).setup();
		// Waits until the second viewer has created its timer; otherwise it would be left before
		// any countdown exists.
		for (int i = 0; i < 100 && left.get().timer == null; i++) {
			Thread.sleep(10);
			TestSupport.idle();
		}
		left.pause().stop().destroy(); // left before the countdown ends: its timer is cancelled
		// A cancelled java.util.Timer throws IllegalStateException on schedule; the test uses this
		// to show the cancel happened.
		assertThrows(IllegalStateException.class, () -> left.get().timer.schedule(new TimerTask() {
			@Override
			public void run() {
			}
		}, 0));
	}

	@Test
	@Config(shadows = DeviceRecorder.class)
	public void micTapWithoutStorageOrReleasedAtOnceLeavesTheRecorderReady() {
		AudioRecordActivity recorder = TestSupport.start(AudioRecordActivity.class, null);
		ImageView mic = (ImageView) recorder.findViewById(R.id.micImage);
		MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0), up = MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0);
		// Without storage, prepare fails on press, and the mic must still show the idle icon.
		DeviceRecorder.storage = false;
		mic.dispatchTouchEvent(down);
		assertEquals(R.drawable.icon_mic_big, shadowOf(mic.getDrawable()).getCreatedFromResId());
		mic.dispatchTouchEvent(up);
		DeviceRecorder.storage = true;
		// With storage, a press followed at once by a release makes stop throw. The mic must then
		// return to the idle icon, ready for another try.
		mic.dispatchTouchEvent(down);
		mic.dispatchTouchEvent(up);
		assertEquals(R.drawable.icon_mic_big, shadowOf(mic.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void partnerWithoutNameIsTitledAnonymous() {
		// A partner passed without a name is titled "Anonymous".
		assertEquals("Anonymous", chatWithBob(null).getTitle());
	}

	@Test
	public void partnerWithoutNameTakesTheFetchedName() throws Exception {
		TwinServer server = new TwinServer();
		UserShortInformationDto dto = new UserShortInformationDto();
		// A third user with a saved profile name; the chat gets only the id and must fetch the
		// name to use as its title.
		dto.setId(server.sendNumber("carl@chat.example", null, 6, 0, 0).getUserDto().getId());
		ProfileDto profile = new ProfileDto();
		profile.setUserName("Carl");
		server.saveProfile("carl@chat.example", null, profile);
		assertEquals("Carl", TestSupport.start(ChatActivity.class, new Intent(app, ChatActivity.class).putExtra("selectedUserParam", dto)).getTitle());
	}

	@Test
	public void cameraPhotoGoesToTheTimerScreen() throws Exception {
		ChatActivity chat = chatWithBob("Bob");
		chat.takePicture();
		Intent camera = TestSupport.nextStarted();
		// The camera intent names its output file; the test writes a JPEG there, since the camera
		// result carries no data.
		Uri taken = jpg(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
		shadowOf(chat).receiveResult(camera, Activity.RESULT_OK, null);
		// The timer screen receives the same Uri the camera wrote to.
		assertEquals(taken, next(SetTimerActivity.class).getParcelableExtra("imageParam"));
	}

	@Test
	public void emptyMessageIsNeitherStoredNorSent() throws Exception {
		int before = onBackend(bobSession, ann).size();
		ChatActivity chat = chatWithBob("Bob");
		((EditText) chat.findViewById(R.id.newMessage)).setText("  ");
		chat.sendMessage((View) null);
		assertEquals(0, chat.chatMessages.size());
		assertNull(new MessageDAO(app).loadChatMessages(bob));
		// The backend history for the pair is as long as before, so nothing was sent.
		assertEquals(before, onBackend(bobSession, ann).size());
	}

	@Test
	public void pushStoresUnreadNotifiesAndOpensOrBringsForwardTheChat() {
		// The sender extra carries the name and an avatar URL, separated by a newline; the
		// notification shows only the name.
		push(bob, "Bob\nhttp://upload-server.example/files/1.jpg", "hello ann");
		assertEquals(1, unread());
		Notification notification = notifications().get(0);
		assertEquals("Bob: hello ann", shadowOf(notification).getContentText());

		ActivityController<ChatActivity> controller = Robolectric.buildActivity(ChatActivity.class,
				shadowOf(notification.contentIntent).getSavedIntent()).setup();
		ChatActivity chat = controller.get();
		assertEquals(Arrays.asList("hello ann"), shown(chat));
		assertEquals("Bob", chat.getTitle());
		// Opening the chat reads the stored message, which brings the global unread counter back
		// to 0.
		assertEquals(0, unread());

		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName(app, ChatActivity.class);
		// Puts the chat on top of the running task. A push now reaches the open chat through a new
		// intent, and the earlier notification text stays the same.
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Arrays.asList(task));
		push(bob, "Bob", "still there?");
		assertEquals("Bob: hello ann", shadowOf(notifications().get(0)).getContentText());
		controller.newIntent(next(ChatActivity.class));
		assertEquals(Arrays.asList("hello ann", "still there?"), shown(chat));
	}

	@Test
	public void systemPushesMarkVisitorsAndTellOfNearbyUsers() {
		push(bob, "Bob", "sMsgProfileWasViewd");
		assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("newVisitors", false));
		push(bob, "Bob", "sMsgNearByUser");
		List<String> opened = new ArrayList<>();
		for (Notification n : notifications()) {
			// Each notification becomes "text > activity", so both the text and the screen it
			// opens are checked together.
			opened.add(shadowOf(n).getContentText() + " > " + shadowOf(n.contentIntent).getSavedIntent().getComponent().getShortClassName());
		}
		// Sorted so the comparison does not depend on the order the notifications are listed in.
		Collections.sort(opened);
		assertEquals(Arrays.asList("Bob is near you > .SearchProfilesActivity", "Bob viewed your profile > .LastVisitorsActivity"), opened);
		// System pushes change neither the unread counter nor the stored chat partners.
		assertEquals(0, unread());
		assertEquals(0, new MessageDAO(app).loadChatUsers().size());
	}

	@Test
	public void chatListShowsOneRowPerPartnerAndTapOpensChat() {
		ChatUsersActivity empty = TestSupport.start(ChatUsersActivity.class, null);
		assertEquals(View.VISIBLE, empty.findViewById(R.id.noChatUsersLayout).getVisibility());

		push(bob, "Bob", "one");
		push(bob, "Bob", "two");
		// An id 1000 above bob's, sending an image message; this partner needs no account on the
		// backend.
		push(bob + 1000, "Carol", "#img#https://chat-backend.example/files/9.jpg");
		ChatUsersActivity users = TestSupport.start(ChatUsersActivity.class, null);
		ListView list = (ListView) users.findViewById(R.id.chatList);
		// Two partners, so two rows. The image sender's later push puts that row first, and bob's
		// row is at position 1.
		assertEquals(2, list.getAdapter().getCount());
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("Bob", ((TextView) row.findViewById(R.id.userName)).getText().toString());
		assertEquals("two", ((TextView) row.findViewById(R.id.message)).getText().toString());
		assertEquals("2", ((TextView) row.findViewById(R.id.unreadCount)).getText().toString());
		assertTrue(((TextView) row.findViewById(R.id.messageDate)).getText().length() > 0);
		// An image message appears in the list as the localized label, not as its URL.
		assertEquals("Photo", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.message)).getText().toString());

		list.performItemClick(row, 1, 0);
		assertEquals(View.INVISIBLE, list.getAdapter().getView(1, null, list).findViewById(R.id.unreadCount).getVisibility());
		// Tapping bob's row clears its badge and takes its 2 off the global 3, leaving 1.
		assertEquals(1, unread());
		Intent toChat = next(ChatActivity.class);
		assertEquals(bob, ((UserShortInformationDto) toChat.getSerializableExtra("selectedUserParam")).getId());
	}

	@Test
	public void photoViewersOpenAtTheChosenPhoto() {
		String url = "https://chat-backend.example/files/7.jpg";
		push(bob, "Bob", "#img#" + url);
		ChatActivity chat = chatWithBob("Bob");
		((ListView) chat.findViewById(R.id.chatList)).performItemClick(null, 0, 0);
		ViewPhotosActivity photos = TestSupport.start(ViewPhotosActivity.class, next(ViewPhotosActivity.class));
		assertEquals(Arrays.asList(url), photos.getUrls());
		assertEquals(1, shown(chat).size());

		ArrayList<String> urls = new ArrayList<>(Arrays.asList("http://h/a.jpg", "http://h/b.jpg", "http://h/c.jpg"));
		UserShortInformationDto owner = new UserShortInformationDto();
		owner.setId(bob);
		ViewProfilePhotoActivity viewer = TestSupport.start(ViewProfilePhotoActivity.class, new Intent(app, ViewProfilePhotoActivity.class)
				.putExtra("urlParam", urls).putExtra("currentPhoto", "http://h/b.jpg").putExtra("selectedUserParam", owner));
		ViewPager pager = (ViewPager) viewer.findViewById(R.id.pager);
		assertEquals(3, pager.getAdapter().getCount());
		// The viewer opens at the index of currentPhoto in urlParam: the second of three URLs is
		// index 1.
		assertEquals(1, pager.getCurrentItem());
		viewer.viewProfile();
		// viewProfile opens the profile of the photos' owner, passed on as selectedUserParam.
		assertEquals(bob, ((UserShortInformationDto) next(UserProfileActivity.class).getSerializableExtra("selectedUserParam")).getId());
	}
}
