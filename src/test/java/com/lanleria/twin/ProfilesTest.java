/*
 * Drives the profile-related screens under Robolectric against the in-process backend. Other users
 * are created directly through a shared TwinServer. The user under test goes through the real
 * screens via TestSupport. The static helpers chain together: send a digit, open a search row or
 * sliding-menu entry, tap a grid tile, then follow the started Intent into the next activity,
 * asserting on extras and view visibility on the way. Because TestSupport.setUp makes AsyncTasks
 * run on the calling thread, idling the main looper is enough for server replies to reach a
 * screen. The last tests exercise UserDAO, the visitor buckets, SexSpinner and UserHelper
 * directly, without a screen flow.
 */
package com.lanleria.twin;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lanleria.twin.api.DateHelper;
import com.lanleria.twin.api.Sex;
import com.lanleria.twin.api.dto.*;
import com.lanleria.twin.db.UserDAO;
import com.lanleria.twin.server.TwinServer;
import com.lanleria.twin.ui.SexSpinner;
import com.lanleria.twin.users.UserHelper;

import java.util.*;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 6-8, 12, 13, 17: search, photos by rating, profile, favourites, last visitors, comparison results. */
@RunWith(RobolectricTestRunner.class)
public class ProfilesTest {
	/**
	 * Static, so one client serves every test in the class: it acts as the other users and reads
	 * back what the screens wrote to the backend.
	 */
	static final TwinServer SERVER = new TwinServer();
	Context app;

	@Before
	public void setUp() throws Exception {
		// Must come before any activity starts, so the backend is running and AsyncTasks execute
		// inline.
		TestSupport.setUp();
		app = RuntimeEnvironment.getApplication();
	}

	/**
	 * Builds a profile whose birthday is age*366 days before now, cut to UTC midnight. The extra
	 * day per year places the birthday safely past the age-th anniversary. For example, age 25 is
	 * 9150 days back while 25 years span about 9131, so the whole-year age comes out as 25 rather
	 * than 24.
	 */
	static ProfileDto profile(String name, Sex sex, int age) {
		ProfileDto p = new ProfileDto();
		p.setUserName(name);
		p.setSex(sex);
		Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		c.add(Calendar.DATE, -age * 366);
		// Re-sets year, month and day to themselves with a zero time, which drops the hours,
		// minutes and seconds in UTC.
		c.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DATE), 0, 0, 0);
		// The six-field set leaves milliseconds untouched, so they are cleared separately.
		c.set(Calendar.MILLISECOND, 0);
		p.setBirthday(c.getTime());
		return p;
	}

	/** Another user: sends a digit (at a place) and saves a profile. */
	static SendNumberResultDto user(String email, int digit, String name, Sex sex, int age, double lat) throws Exception {
		// lat is passed for both coordinate arguments, so every user given the same lat stands at
		// the same point. The returned result carries the session id and user that later calls
		// need.
		SendNumberResultDto r = SERVER.sendNumber(email, null, digit, lat, lat);
		SERVER.saveProfile(email, null, profile(name, sex, age));
		return r;
	}

	/** Uploads a photo as the upload screen does; returns its id in the backend (the file name). */
	static long upload(String session, String path) throws Exception {
		// Posts straight to the upload endpoint named by path, as the upload screen's multipart
		// form: the session id plus a one-byte body labelled as a JPEG.
		HttpPost post = new HttpPost("https://upload-server.example/" + path);
		MultipartEntity e = new MultipartEntity();
		e.addPart("session_id", new StringBody(session));
		e.addPart("file", new ByteArrayBody(new byte[] {1}, "image/jpeg", "a.jpg"));
		post.setEntity(e);
		// The reply is a JSON ResultDto whose result is the stored file's URL.
		String url = new Gson().fromJson(EntityUtils.toString(new DefaultHttpClient().execute(post).getEntity()), ResultDto.class).getResult();
		// Removes everything up to the last slash and everything from the first remaining dot, for
		// example ".../files/17.jpg" becomes "17". Any other name shape makes parseLong throw.
		return Long.parseLong(url.replaceAll(".*/|\\..*", ""));
	}

	static AdapterView<?> grid(Activity a, int id) {
		return (AdapterView<?>) a.findViewById(id);
	}

	/**
	 * Counts the adapter's items, not laid-out child views, so off-screen tiles are included.
	 */
	static int count(Activity a, int id) {
		return grid(a, id).getAdapter().getCount();
	}

	/**
	 * Returns one of View.VISIBLE, INVISIBLE or GONE, compared against those constants in the
	 * tests.
	 */
	static int shown(Activity a, int id) {
		return a.findViewById(id).getVisibility();
	}

	/** Taps a tile; returns the screen the app opened. */
	static Intent tap(AdapterView<?> grid, int i) {
		// The shadow's item click fires the grid's item-click listener. nextStarted then returns
		// the Intent the app started, or null if nothing was started.
		shadowOf(grid).performItemClick(i);
		return TestSupport.nextStarted();
	}

	static UserShortInformationDto selected(Intent i) {
		// The tapped user travels as a serializable extra; a missing extra gives null.
		return (UserShortInformationDto) i.getSerializableExtra("selectedUserParam");
	}

	static Intent is(Class<?> type, Intent i) {
		// Fails the test before the Intent is used if it targets a different activity.
		assertEquals(type.getName(), i.getComponent().getClassName());
		return i;
	}

	static <T extends Activity> T open(Class<T> type, Intent i) {
		return TestSupport.start(type, is(type, i));
	}

	/** Taps a row of the result screen's search menu. */
	static SearchProfilesActivity row(NumberSendedActivity ns, int i) {
		((ViewGroup) ns.findViewById(R.id.searchTableView)).getChildAt(i).performClick();
		// Clicks the i-th child of the search table, so i is the row's position from the top. The
		// started Intent must open SearchProfilesActivity.
		return open(SearchProfilesActivity.class, TestSupport.nextStarted());
	}

	/** Opens a sliding-menu entry as the user does. */
	static <T extends Activity> T menu(BaseActivity from, int entry, Class<T> type) {
		// Idles first so dialogs queued by the previous screen have appeared, then closes them
		// all. This leaves the menu dialog opened by toggleSlidingMenu as the one read below.
		TestSupport.idle();
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			d.dismiss();
		}
		from.toggleSlidingMenu();
		// entry is the position in the menu dialog's list. The tests use 2 for favourites, 3 for
		// last visitors, 4 for photos by rating, and 5 and 6 for photo comparison results.
		shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(entry);
		return open(type, TestSupport.nextStarted());
	}

	static void search(SearchProfilesActivity a) {
		// Calls the search button's handler directly; the idle afterwards delivers the reply to
		// the list.
		a.searchProfiles(a.findViewById(R.id.searchButton));
		TestSupport.idle();
	}

	@Test
	public void sameNumberRowListsMatchesAndTileOpensProfile() throws Exception {
		user("sue@example.com", 3, "Sue", Sex.FEMALE, 30, 0);
		// The searcher sends the same digit, 3, and opens row 1, whose results must include the
		// user created above.
		AdapterView<?> grid = grid(row(TestSupport.sendNumber("sam@example.com", 3), 1), R.id.searchUsersList);
		// Scans for the user instead of assuming position 0, because users from earlier tests who
		// also sent 3 stay in the backend for the rest of the run.
		int i = 0;
		while (!"Sue".equals(((UserShortInformationDto) grid.getAdapter().getItem(i)).getUserName())) {
			i++;
		}
		assertEquals("Sue", selected(open(UserProfileActivity.class, tap(grid, i)).getIntent()).getUserName());
	}

	@Test
	public void nearbyFilterFromSpinnersIsSavedRestoredAndPaged() throws Exception {
		// Twenty-one women aged 30 at one place. A man and a 50-year-old woman share that place
		// but must be excluded by the filter, so exactly 21 results remain.
		for (int i = 0; i < 21; i++) {
			user("near" + i + "@example.com", 1, "Near" + i, Sex.FEMALE, 30, 61.5);
		}
		user("nearman@example.com", 1, "Man", Sex.MALE, 30, 61.5);
		user("nearold@example.com", 1, "Old", Sex.FEMALE, 50, 61.5);
		// The searcher sends digit 2, unlike everyone above, so matches can only come from
		// location.
		NumberSendedActivity ns = TestSupport.sendNumber("finder@example.com", 2);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(61.51);
		here.setLongitude(61.51);
		// The device's last GPS fix is 0.01 degrees from the others in each coordinate; it is set
		// before row 0 opens the search.
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
		SearchProfilesActivity a = row(ns, 0);
		assertEquals(View.VISIBLE, shown(a, R.id.helperLayout));
		// Sex position 1 is FEMALE (see the spinner test below). The age spinners start at 19, so
		// position = age - 19: 6 gives 25 and 16 gives 35.
		a.sexSpinner.setSelection(1);
		a.fromAgeSpinner.setSelection(25 - 19);
		a.toAgeSpinner.setSelection(35 - 19);
		search(a);
		assertEquals(21, count(a, R.id.searchUsersList));
		// Reopens with a copy of the same Intent. The asserts then check that the saved filter
		// comes back and the list is filled again without pressing search.
		a = open(SearchProfilesActivity.class, new Intent(a.getIntent()));
		SearchRequestDto f = a.createSearchRequestDto();
		assertEquals(Sex.FEMALE, f.getSex());
		assertEquals(25, f.getFromAge());
		assertEquals(35, f.getToAge());
		assertEquals(0, f.getDaysCount());
		assertEquals(21, count(a, R.id.searchUsersList));
	}

	@Test
	public void searchWithoutMatchShowsMessageAndFilter() throws Exception {
		SearchProfilesActivity a = row(TestSupport.sendNumber("lonely@example.com", 9), 7);
		// Minimum age 81 (position 62) is above every age the tests in this class give, so no
		// profile can match.
		a.fromAgeSpinner.setSelection(81 - 19);
		search(a);
		assertEquals(a.getString(R.string.noResultFound), ShadowToast.getTextOfLatestToast());
		// On no results the filter and helper stay visible so the user can change the criteria.
		assertEquals(View.VISIBLE, shown(a, R.id.filterLayout));
		assertEquals(View.VISIBLE, shown(a, R.id.helperLayout));
		assertEquals(0, count(a, R.id.searchUsersList));
	}

	@Test
	public void photosByRatingKeepsItsFilterAndViewerOpensProfile() throws Exception {
		// Two men aged 71 who sent the same digit, so a 71..71 range isolates them.
		SendNumberResultDto top = user("top@example.com", 5, "Top", Sex.MALE, 71, 0), low = user("low@example.com", 5, "Low", Sex.MALE, 71, 0);
		long topPhoto = upload(top.getSessionId(), "upload_file_avatar");
		// Records one comparison from the second user's session, passing the first user's photo
		// before the second's. The first user's photo must then lead the rating.
		SERVER.choosePhoto(low.getSessionId(), topPhoto, upload(low.getSessionId(), "upload_file_avatar"));
		PhotosByRatingActivity a = menu(TestSupport.sendNumber("rater@example.com", 5), 4, PhotosByRatingActivity.class);
		assertEquals(View.VISIBLE, shown(a, R.id.helperLayout));
		// Both ends of the range at position 52, i.e. age 71.
		a.fromAgeSpinner.setSelection(71 - 19);
		a.toAgeSpinner.setSelection(71 - 19);
		search(a);
		// Reopening the screen from its own menu hides the helper and reuses the saved filter,
		// giving the two photos without a new search.
		a = menu(a, 4, PhotosByRatingActivity.class);
		assertEquals(View.GONE, shown(a, R.id.helperLayout));
		assertEquals(2, count(a, R.id.searchUsersList));
		// Tile 0 opens the viewer with a one-element URL list holding the top-rated photo's URL.
		Intent i = tap(grid(a, R.id.searchUsersList), 0);
		assertEquals(Arrays.asList("https://upload-server.example/files/" + topPhoto + ".jpg"), i.getSerializableExtra("urlParam"));
		ViewProfilePhotoActivity v = open(ViewProfilePhotoActivity.class, i);
		// The options menu is built by calling onCreatePanelMenu on a RoboMenu; clicking item 0
		// opens the photo owner's profile.
		Menu m = new RoboMenu(v);
		v.onCreatePanelMenu(0, m);
		((RoboMenuItem) m.getItem(0)).click();
		assertEquals(top.getUserDto().getId(), selected(open(UserProfileActivity.class, TestSupport.nextStarted()).getIntent()).getId());
	}

	@Test
	public void profileShowsUserTogglesFavouriteAndRecordsVisit() throws Exception {
		TimeZone zone = TimeZone.getDefault();
		// Set five hours behind GMT and restored in finally. The birthday, stored at UTC midnight,
		// then falls on the previous local day, so the checks below show whether the screen uses
		// the UTC date.
		TimeZone.setDefault(TimeZone.getTimeZone("GMT-05:00"));
		try {
		SendNumberResultDto pia = user("pia@example.com", 4, "Pia", Sex.FEMALE, 25, 0);
		// Uploads to the plain photo endpoint, not the avatar one, so the profile grid shows one
		// photo.
		upload(pia.getSessionId(), "upload_file");
		String me = TestSupport.sendNumber("viewer@example.com", 4).getSessionId();
		long id = pia.getUserDto().getId();
		// Opens the profile by id alone; the screen fetches the rest from the server.
		UserProfileActivity p = open(UserProfileActivity.class, new Intent(app, UserProfileActivity.class).putExtra("selectedUserIdParam", id));
		assertEquals("Pia", ((TextView) p.findViewById(R.id.userName)).getText().toString());
		assertEquals("Sex: Female\nAge: 25\n", ((TextView) p.findViewById(R.id.userDetail)).getText().toString());
		Calendar b = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		b.setTime(profile("Pia", Sex.FEMALE, 25).getBirthday());
		// Expected numerology rebuilds the UTC year, month and day as a local date, matching what
		// the screen must show.
		assertEquals("" + DateHelper.getBirthdayNumerology(new GregorianCalendar(b.get(Calendar.YEAR), b.get(Calendar.MONTH), b.get(Calendar.DATE)).getTime()),
				((TextView) p.findViewById(R.id.birthdayNumerologyTextView)).getText().toString());
		assertEquals(1, count(p, R.id.userPhotoGrid));
		// Opening the profile recorded the viewer as the first listed visitor. Visitor ids are
		// strings, hence the "" + conversion.
		assertEquals("" + SERVER.getUserFullProfile(me, null).getId(), SERVER.getLastVisitors(pia.getSessionId()).getVisitors().get(0).getVisitorId());
		// Each call toggles: the first marks the user favourite on the server and in the local
		// store, the second removes it from both.
		p.clickOnFavorite(null);
		TestSupport.idle();
		assertTrue(SERVER.getUserFullProfile(me, "" + id).isFavorite());
		assertEquals(id, new UserDAO(p).getFavorites().get(0).getId());
		p.clickOnFavorite(null);
		TestSupport.idle();
		assertFalse(SERVER.getUserFullProfile(me, "" + id).isFavorite());
		// An empty favourites table gives null, not an empty list.
		assertNull(new UserDAO(p).getFavorites());
		p.sendMessage(null);
		assertEquals(id, selected(is(ChatActivity.class, TestSupport.nextStarted())).getId());
		} finally {
			TimeZone.setDefault(zone);
		}
	}

	@Test
	public void favouritesComeFromTheLocalStore() throws Exception {
		FavoritesActivity a = menu(TestSupport.sendNumber("fan@example.com", 6), 2, FavoritesActivity.class);
		assertEquals(View.VISIBLE, shown(a, R.id.noFavoritesYet));
		// Writes the user row and the favourite straight into the local store, then reopens the
		// screen so it reads them; no server call is involved.
		new UserDAO(a).addUser(42, "Zoe", null);
		new UserDAO(a).addFavorite(42);
		a = menu(a, 2, FavoritesActivity.class);
		assertEquals(View.GONE, shown(a, R.id.noFavoritesYet));
		assertEquals(42, selected(tap(grid(a, R.id.favoritesGrid), 0)).getId());
	}

	@Test
	public void userDaoKeepsOneRowPerUserAndItsFavourite() {
		UserDAO dao = new UserDAO(app);
		// A favourite for an id with no user row is not returned, so the list is still null.
		dao.addFavorite(1);
		assertNull(dao.getFavorites());
		dao.addUser(1, "Bea", "u1");
		dao.addUser(2, "Al", null);
		dao.addFavorite(1);
		dao.addFavorite(2);
		// Adding id 1 again replaces its name and avatar instead of adding a row; the list stays
		// at two.
		dao.addUser(1, "Ann", "u2");
		List<UserShortInformationDto> list = dao.getFavorites();
		assertEquals(2, list.size());
		// The order is not by id: id 2 comes before id 1 here.
		assertEquals("Al", list.get(0).getUserName());
		assertEquals("Ann", list.get(1).getUserName());
		assertEquals("u2", dao.getUser(1).getAvatarUrl());
		dao.deleteFavorite(2);
		assertEquals(1, dao.getFavorites().size());
		// An unknown id gives null.
		assertNull(dao.getUser(3));
	}

	@Test
	public void lastVisitorsShowsTheRecordedVisits() throws Exception {
		NumberSendedActivity ns = TestSupport.sendNumber("host@example.com", 8);
		LastVisitorsActivity a = menu(ns, 3, LastVisitorsActivity.class);
		assertEquals(View.VISIBLE, shown(a, R.id.noVisitorsText));
		SendNumberResultDto guest = user("guest@example.com", 8, "Guest", Sex.MALE, 33, 0);
		// The guest fetches the host's full profile by id, which records a visit to the host just
		// as opening a profile screen does.
		SERVER.getUserFullProfile(guest.getSessionId(), "" + SERVER.getUserFullProfile(ns.getSessionId(), null).getId());
		a = menu(a, 3, LastVisitorsActivity.class);
		assertEquals(View.GONE, shown(a, R.id.noVisitorsText));
		// The only visit happened today, so the 7-day and 30-day sections stay hidden.
		assertEquals(View.GONE, shown(a, R.id.visitorsIn7DaysLayout));
		assertEquals(View.GONE, shown(a, R.id.visitorsIn30DaysText));
		assertEquals(guest.getUserDto().getId(), selected(tap(grid(a, R.id.visitorsTodayGrid), 0)).getId());
	}

	@Test
	public void visitorBucketsAtTheirEdges() throws Exception {
		// Started with no data; the visitor list is then fed directly to loadLastVisitors.
		LastVisitorsActivity a = TestSupport.start(LastVisitorsActivity.class, null);
		long now = 1700000000000L, week = 7 * 86400000L;
		// Pairs of visitor id and visit time at one second and exactly one week before now, plus
		// nine weeks back, with id 1 visiting twice. The asserts pin how these six visits are
		// split among the three grids.
		long[][] visits = {{1, now}, {2, now - 1000}, {3, now - week}, {4, now - week - 1000}, {1, now - 9 * week}, {5, now - 9 * week}};
		List<Object> list = new ArrayList<>();
		for (long[] v : visits) {
			list.add(Map.of("id", "" + v[0], "visitDate", new Date(v[1])));
		}
		Gson gson = new Gson();
		// Builds the DTO by serialising a map and parsing it back, so the dates reach
		// LastVisitorsDto the way Gson fills them from a reply.
		a.loadLastVisitors(gson.fromJson(gson.toJson(Map.of("visitors", list, "currentDate", new Date(now))), LastVisitorsDto.class));
		assertEquals(1, count(a, R.id.visitorsTodayGrid));
		assertEquals(2, count(a, R.id.visitorsIn7DaysGrid));
		assertEquals(2, count(a, R.id.visitorsIn30DaysGrid));
	}

	@Test
	public void photoWinsListTheOpponentsProfile() throws Exception {
		NumberSendedActivity ns = TestSupport.sendNumber("winner@example.com", 0);
		SendNumberResultDto other = user("loser@example.com", 0, "Lou", Sex.MALE, 30, 0);
		// The opponent's session records a comparison with the winner's avatar passed first.
		SERVER.choosePhoto(other.getSessionId(), upload(ns.getSessionId(), "upload_file_avatar"), upload(other.getSessionId(), "upload_file_avatar"));
		// Entry 6 lists nothing for this user and shows the no-photos toast; entry 5 lists the won
		// comparison.
		WinUserPhotoActivity a = menu(ns, 6, WinUserPhotoActivity.class);
		assertEquals(a.getString(R.string.noPhotosFoundInRating), ShadowToast.getTextOfLatestToast());
		a = menu(a, 5, WinUserPhotoActivity.class);
		assertEquals(1, count(a, R.id.photoList));
		// The label is asserted only after getView has run for the item.
		grid(a, R.id.photoList).getAdapter().getView(0, null, grid(a, R.id.photoList));
		assertTrue(((PhotoComparisonDto) grid(a, R.id.photoList).getAdapter().getItem(0)).getLabel().startsWith("Your photo won on "));
		// The tile opens the opponent's profile by id; 0 is returned if the extra is missing.
		assertEquals(other.getUserDto().getId(), tap(grid(a, R.id.photoList), 0).getLongExtra("selectedUserIdParam", 0));
	}

	@Test
	public void sexSpinnerPositionsWithAndWithoutAny() {
		// One spinner is built without attributes; the other gets a tag attribute, which leaves it
		// two entries with no "any" choice.
		SexSpinner any = new SexSpinner(app, null), two = new SexSpinner(app, Robolectric.buildAttributeSet().addAttribute(android.R.attr.tag, "x").build());
		Sex[] order = {null, Sex.FEMALE, Sex.MALE};
		assertEquals(2, two.getAdapter().getCount());
		// Both spinners take the same index numbering, so index 1 is FEMALE on each even though
		// the two-entry spinner has no null entry. Index 0 is therefore tried only on the first.
		for (int i = 0; i < 3; i++) {
			any.setSelectionSex(i);
			assertEquals(order[i], any.getSelectedSex());
			if (i > 0) {
				two.setSelectionSex(i);
				assertEquals(order[i], two.getSelectedSex());
			}
		}
	}

	@Test
	public void userHelperDetailsAndFallbacks() {
		// Gson's fromJson on a string accepts single quotes and unquoted keys. A blank name counts
		// as no name, the same as a null user.
		UserShortInformationDto u = new Gson().fromJson("{userName:' ',sex:'FEMALE',age:30,city:'paris',countryCode:'FR'}", UserShortInformationDto.class);
		assertEquals("Anonymous", UserHelper.getUserName(app, u));
		assertEquals("Anonymous", UserHelper.getUserName(app, null));
		// The city is capitalised, the country code becomes a country name, and every part ends
		// with the separator, including the last.
		assertEquals("Paris,France, Sex: Female, Age: 30, ", UserHelper.getUserDetails(app, u));
		u = new Gson().fromJson("{userName:'Al'}", UserShortInformationDto.class);
		assertEquals("Al", UserHelper.getUserName(app, u));
		// A missing sex shows "Not set" and a missing age shows 0; this overload takes the
		// separator.
		assertEquals("Sex: Not set; Age: 0; ", UserHelper.getUserDetails(app, u, "; "));
	}
}
