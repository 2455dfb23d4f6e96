/*
 * Checks that TwinServer answers from what earlier calls sent it. Number reports keep a per-number
 * count and a session for each identity. Saving a profile from a device id reports "false", and
 * saving for an unknown email throws. The saved name and age then show up in a search by sex and
 * age.
 */
package com.lanleria.twin;

import static org.junit.Assert.*;

import com.lanleria.twin.api.Sex;
import com.lanleria.twin.api.TwinException;
import com.lanleria.twin.api.dto.*;
import com.lanleria.twin.server.TwinServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The backend replacement answers TwinServer from the state it was sent. */
@RunWith(RobolectricTestRunner.class)
public class BackendTest {

	/**
	 * Searches one day back for users of one sex at exactly one age, since fromAge and toAge are
	 * the same value.
	 */
	static SearchResultDto search(TwinServer s, String session, Sex sex, int age) throws Exception {
		SearchRequestDto q = new SearchRequestDto();
		q.setSessionId(session);
		q.setDaysCount(1);
		q.setSex(sex);
		q.setFromAge(age);
		q.setToAge(age);
		return s.search(null, null, q);
	}

	@Test
	public void sendNumberSearchAndSaveProfileAnswerFromWhatWasSent() throws Exception {
		TestSupport.setUp();
		TwinServer s = new TwinServer();
		// The same number 6 comes from an email and from a device id; the second identity sees the
		// same-number count one higher, and it gets its own session.
		SendNumberResultDto a = s.sendNumber("bt@example.com", null, 6, 0, 0), b = s.sendNumber(null, "bt-device", 6, 0, 0);
		assertEquals(6, b.getTodayNumber());
		assertEquals(a.getSameNumberTodayCount() + 1, b.getSameNumberTodayCount());
		assertEquals(b.getSameNumberTodayCount(), b.getSameNumber7DaysCount());
		assertNotEquals(a.getSessionId(), b.getSessionId());
		// The first identity switches to 7, so a new report of 6 from the device keeps its session
		// and sees one fewer match.
		s.sendNumber("bt@example.com", null, 7, 0, 0);
		SendNumberResultDto again = s.sendNumber(null, "bt-device", 6, 0, 0);
		assertEquals(b.getSessionId(), again.getSessionId());
		assertEquals(b.getSameNumberTodayCount() - 1, again.getSameNumberTodayCount());

		// The profile is saved under the device identity; the reply is "false" with no date.
		ResultDto r = s.saveProfile(null, "bt-device", ProfilesTest.profile("Bea", Sex.FEMALE, 44));
		assertEquals("false", r.getResult());
		assertNull(r.getDate());
		assertThrows(TwinException.class, () -> s.saveProfile("nobody@example.com", null, ProfilesTest.profile("X", null, 1)));

		// The first identity goes back to number 6 before it searches from its own session.
		s.sendNumber("bt@example.com", null, 6, 0, 0);
		long id = b.getUserDto().getId();
		UserShortInformationDto bea = search(s, a.getSessionId(), Sex.FEMALE, 44).getUsers().stream().filter(u -> u.getId() == id).findFirst().get();
		assertEquals("Bea", bea.getUserName());
		assertEquals(44, bea.getAge());
		// The same age with the other sex must not return the saved profile.
		assertTrue(search(s, a.getSessionId(), Sex.MALE, 44).getUsers().stream().noneMatch(u -> u.getId() == id));
	}
}
