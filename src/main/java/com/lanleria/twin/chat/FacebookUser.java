package com.lanleria.twin.chat;

/**
 * A Facebook friend; connected when the friend uses the app too. Sorts connected first, then by
 * name.
 */
public class FacebookUser implements Comparable<FacebookUser> {
	String id;
	String name;
	boolean connected;

	public FacebookUser(String id, String name, boolean connected) {
		this.id = id;
		this.name = name;
		this.connected = connected;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public boolean isConnected() {
		return connected;
	}

	@Override
	public int compareTo(FacebookUser other) {
		// Connected friends always sort before unconnected ones, whatever their names.
		if (connected != other.connected) {
			return connected ? -1 : 1;
		}
		// String.valueOf turns a null name into "null", so a friend without a name sorts as that
		// word instead of throwing.
		return String.valueOf(name).compareToIgnoreCase(String.valueOf(other.name));
	}
}
