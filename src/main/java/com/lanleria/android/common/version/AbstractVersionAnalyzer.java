/*
 * Abstract base for per-app objects that report paid-version texts, a URL and package names;
 * subclasses supply each value and can use the context given to the constructor.
 */
package com.lanleria.android.common.version;

import android.content.Context;

/**
 * What an app tells about its paid version.
 */
public abstract class AbstractVersionAnalyzer {

	protected final Context context;

	public AbstractVersionAnalyzer(Context context) {
		this.context = context;
	}

	protected abstract String getKey(String imei);

	public abstract int getPaidObjectMessage();

	public abstract int getPaidObjectTitle();

	public abstract String getPaidVersionURL();

	public abstract String getPaidPackage();

	protected abstract String getActivationKeyPackageName();
}
