/*
 * Null-safe equality: two nulls are equal, and a null and a non-null are not.
 */
package com.lanleria.android.common.helper;

public class ObjectHelper {

	public static boolean isEquals(Object a, Object b) {
		return a == null ? b == null : a.equals(b);
	}
}
