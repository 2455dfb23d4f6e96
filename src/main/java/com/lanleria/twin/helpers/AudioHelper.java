/*
 * Formats a millisecond duration as two-digit minutes and seconds, dropping whole hours.
 */
package com.lanleria.twin.helpers;

public class AudioHelper {

	public static String getTimeString(long milisec) {

		long sec = milisec / 1000;
		// Example: 3725000 ms is 3725 s, which is 62 min, so the result is "02:05".
		int min = (int) (sec / 60);
		int min_out = min % 60;
		long sec_out = sec % 60;
		return String.format("%02d:%02d", min_out, sec_out);
	}

}
