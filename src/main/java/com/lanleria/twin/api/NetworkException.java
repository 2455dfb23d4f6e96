/*
 * Wraps a cause as a TwinException subtype, so callers can catch it on its own or together with
 * other TwinException failures.
 */
package com.lanleria.twin.api;

public class NetworkException extends TwinException {

	private static final long serialVersionUID = -7810263796452876258L;

	public NetworkException(Throwable e) {
		super(e);
	}
	
}
