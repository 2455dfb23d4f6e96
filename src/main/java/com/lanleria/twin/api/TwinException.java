/*
 * Checked exception that every ITwinServer method declares; constructors take no detail, a message
 * or a wrapped cause.
 */
package com.lanleria.twin.api;

public class TwinException extends Exception {

	private static final long serialVersionUID = -1039663044690211627L;

	public TwinException() {
		super();
	}

	public TwinException(String detailMessage) {
		super(detailMessage);
	}

	public TwinException(Throwable throwable) {
		super(throwable);
	}
}
