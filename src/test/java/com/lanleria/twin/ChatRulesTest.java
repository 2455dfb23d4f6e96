/*
 * Checks the rules the chat screens build on, using a real MessageDAO against Robolectric's
 * SQLite. The store keeps the last twenty messages per partner, leaves system texts out of the
 * unread counts, marks messages read on load and lists partners in a fixed order. Prefix parsing
 * turns image and audio texts into URLs and a timer value. ChatMessageAdapter puts day headers and
 * message sides on its rows and cancels a photo load when a row is reused. setUp initializes the
 * shared ImageLoader before each test, since the adapter tests load through it.
 */
package com.lanleria.twin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;
import android.os.SystemClock;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanleria.twin.api.MessageHelper;
import com.lanleria.twin.api.dto.ChatUserDto;
import com.lanleria.twin.chat.ChatMessage;
import com.lanleria.twin.chat.ChatMessageAdapter;
import com.lanleria.twin.db.MessageDAO;
import com.lanleria.twin.db.TwinDatabaseHelper;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules chat rests on: the message store, message prefixes, the chat list's headers and sides. */
@RunWith(RobolectricTestRunner.class)
public class ChatRulesTest {

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * One DAO over the application context. The store tests add rows through it and read them
	 * back.
	 */
	private final MessageDAO dao = new MessageDAO(app);

	/** As BaseActivity does before any list loads images. */
	@Before
	public void setUp() {
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(app));
	}

	private void add(long user, boolean mine, String text, boolean unread) {
		// Moves the clock one second forward, so every stored message gets a later time than the
		// one before it.
		SystemClock.sleep(1000);
		dao.addMessage(new Date(), user, "u" + user, mine, text, unread);
	}

	@Test
	public void storeKeepsLast20OldestFirstAndMarksAllRead() {
		// 25 unread messages from user 1, one from user 2, then a system text from user 1 that
		// neither the unread count nor the message list includes.
		for (int i = 0; i < 25; i++) {
			add(1, false, "m" + i, true);
		}
		add(2, false, "other", true);
		add(1, false, MessageHelper.SYSTEM_MSG_NEARBY_USER, true);
		assertEquals(25, dao.getUnreadMessageByUser(1));
		List<ChatMessage> list = dao.loadChatMessages(1);
		// Only the newest 20 of the 25 are returned, oldest first: m5 through m24.
		assertEquals(20, list.size());
		assertEquals("m5", list.get(0).getMessage());
		assertEquals("m24", list.get(19).getMessage());
		// Loading a partner's messages marks that partner's unread messages read; user 2's unread
		// count is left alone.
		assertEquals(0, dao.getUnreadMessageByUser(1));
		assertEquals(1, dao.getUnreadMessageByUser(2));
		// A partner with no messages yields null, not an empty list.
		assertNull(dao.loadChatMessages(3));
	}

	@Test
	public void storeLeavesCallersDatabaseOpenWhenAsked() {
		SQLiteDatabase db = new TwinDatabaseHelper(app).getWritableDatabase();
		// Passing the caller's database with false leaves that database open after the load.
		assertNull(dao.loadChatMessages(3, db, false));
		assertTrue(db.isOpen());
	}

	@Test
	public void storeListsOnePartnerOnceReceivedFirst() {
		add(1, false, "from one", true);
		add(2, true, "to two", false);
		add(3, false, "from three", true);
		add(3, false, "again three", true);
		add(1, true, "to one", false);
		List<String> rows = new ArrayList<>();
		for (ChatUserDto row : dao.loadChatUsers()) {
			rows.add(row.getUserDto().getId() + ":" + row.getLastMessage() + ":" + row.getUnreadCount());
		}
		// One row per partner. In this case partners who have sent something come first, newest
		// received first. Each row shows the latest received text with its unread count, so the
		// later "to one" does not replace "from one", and user 2, who was only written to, comes
		// last with 0.
		assertEquals(Arrays.asList("3:again three:2", "1:from one:1", "2:to two:0"), rows);
	}

	@Test
	public void prefixesCarryUrlsAndTimerDigit() {
		String url = "https://chat-backend.example/files/4.jpg";
		assertEquals(url, MessageHelper.getImageUrlFromMessage("#img#4" + url));
		// The digit after the image prefix is the timer value minus one: 4 gives 5. With no digit
		// the timeout is -1, and the URL is still found.
		assertEquals(5, MessageHelper.getTimeoutFromMessage("#img#4" + url));
		assertEquals(url, MessageHelper.getImageUrlFromMessage("#img#" + url));
		assertEquals(-1, MessageHelper.getTimeoutFromMessage("#img#" + url));
		assertEquals(url, MessageHelper.getAudioUrlFromMessage("#audio#" + url));
		assertTrue(MessageHelper.isAudioMessage("#audio#" + url));
		assertFalse(MessageHelper.isImageMessage("#audio#" + url));
		// The prefix must start the text; the same prefix later in the text is not recognized.
		assertNull(MessageHelper.getImageUrlFromMessage("hello #img#" + url));
		assertEquals(-1, MessageHelper.getTimeoutFromMessage("hello"));
		assertTrue(MessageHelper.isSystemMessage("sMsgProfileWasViewd"));
		// System texts must match exactly; a trailing space makes a text an ordinary message.
		assertFalse(MessageHelper.isSystemMessage("sMsgProfileWasViewd "));
		assertFalse(MessageHelper.isSystemMessage(null));
	}

	@Test
	public void adapterHeadsEachDayAndPutsOwnMessagesRight() {
		// A morning in local time plus offsets of one hour, one day and 32 days; day is 86,400,000
		// ms.
		long day = 24 * 3600000L, start = new Date(2024 - 1900, 0, 10, 9, 0).getTime();
		List<ChatMessage> messages = Arrays.asList(new ChatMessage("You", "hi", true, new Date(start)),
				new ChatMessage("Bob", "hey", false, new Date(start + 3600000L)),
				new ChatMessage("Bob", "#audio#http://h/a.3gp", false, new Date(start + day)),
				new ChatMessage("Bob", "later", false, new Date(start + 32 * day)));
		// No click or playback collaborators are passed, since the test only builds rows.
		ChatMessageAdapter adapter = new ChatMessageAdapter(app, messages, ImageLoader.getInstance(), null, null, null);
		ListView parent = new ListView(app);
		String[] seen = new String[4];
		for (int i = 0; i < 4; i++) {
			View row = adapter.getView(i, null, parent);
			TextView date = (TextView) row.findViewById(R.id.dateText);
			// Each row becomes "header-or-dash side kind", so all four rows can be checked in one
			// comparison.
			seen[i] = (date.getVisibility() == View.VISIBLE ? date.getText() : "-") + " "
					+ (row.findViewById(R.id.chatItemRightLayout).getVisibility() == View.VISIBLE ? "right" : "left") + " "
					+ (row.findViewById(R.id.imageLeft).getVisibility() == View.VISIBLE ? "image" : "text");
		}
		// A header appears only when the calendar day differs from the row before, so the second
		// row has none. Your own message is on the right, and the audio row uses the left image
		// view.
		assertEquals(Arrays.asList("Jan 10, 2024 right text", "- left text", "Jan 11, 2024 left image", "Feb 11, 2024 left text"), Arrays.asList(seen));
		// Plain text rows cannot be clicked, but media rows can, which is how the chat opens
		// players and viewers.
		assertFalse(adapter.isEnabled(0));
		assertTrue(adapter.isEnabled(2));
	}

	@Test
	public void recycledRowDropsItsPendingPhotoLoad() {
		List<ChatMessage> messages = Arrays.asList(new ChatMessage("Bob", "#img#http://h/a.jpg", false, new Date()),
				new ChatMessage("Bob", "#audio#http://h/a.3gp", false, new Date()),
				new ChatMessage("Bob", "#img#4http://h/b.jpg", false, new Date()));
		ImageLoader loader = ImageLoader.getInstance();
		ChatMessageAdapter adapter = new ChatMessageAdapter(app, messages, loader, null, null, null);
		ListView parent = new ListView(app);
		// Row 0 starts loading its photo into imageLeft. Reusing that row for the audio message or
		// the timed photo must leave no load pending for that view.
		for (int i = 1; i < 3; i++) {
			View row = adapter.getView(0, null, parent);
			ImageView image = (ImageView) row.findViewById(R.id.imageLeft);
			assertTrue(loader.getLoadingUriForView(image).startsWith("http://h/a.jpg"));
			adapter.getView(i, row, parent);
			assertNull(messages.get(i).getMessage(), loader.getLoadingUriForView(image));
		}
	}
}
