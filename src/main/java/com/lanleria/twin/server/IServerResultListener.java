/*
 * Callback receiving a server call's typed result or its TwinException.
 */
package com.lanleria.twin.server;

import com.lanleria.twin.api.TwinException;

public interface IServerResultListener<T> {

	void onFinish(T data);
	
	void onError(TwinException exception);
}
