/*
 * Exposes one permission name constant under a nested permission class.
 */
package com.lanleria.sociallib;

public final class Manifest {
	public static final class permission {
		public static final String C2D_MESSAGE = "com.lanleria.twin.permission.C2D_MESSAGE";
	}
}
