package com.lanleria.twin;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SendNumberTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.setUp();
	}

	@Test
	public void sentDigitReachesBackendAndResultScreen() {
		NumberSendedActivity result = TestSupport.sendNumber("ann@example.com", 7);
		assertEquals("7", ((TextView) result.findViewById(R.id.numberTextView)).getText().toString());
	}
}
