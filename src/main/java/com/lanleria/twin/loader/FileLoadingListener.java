/*
 * Callbacks through which a file load reports start, failure with its FailReason, completion with
 * the local File, or cancellation.
 */
package com.lanleria.twin.loader;

import com.nostra13.universalimageloader.core.assist.FailReason;

import java.io.File;

public interface FileLoadingListener {
	void onLoadingStarted(String imageUri) ;
	void onLoadingFailed(String imageUri, FailReason failReason);

	void onLoadingComplete(String imageUri, File file);

	void onLoadingCancelled(String imageUri);
}
