package com.ixlaren.txzlapp.common.utils.attach;

import android.app.Activity;

/**
 * Same download as GetFileWithProgress (used by the image preview).
 */
public class HttpDownloadFile extends GetFileWithProgress {
	public HttpDownloadFile(Activity activity) {
		super(activity);
	}
}
