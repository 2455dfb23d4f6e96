// Stand-in for the GetJar SDK's string helper.
package com.getjar.sdk.utilities;

public class StringUtility {

	public static boolean isNullOrEmpty(String value) {
		return value == null || value.length() == 0;
	}
}
