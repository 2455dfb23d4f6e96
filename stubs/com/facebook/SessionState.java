// Stand-in for the Facebook SDK's session states: a stand-in Session is always open.
package com.facebook;

public enum SessionState {
	OPENED
}
