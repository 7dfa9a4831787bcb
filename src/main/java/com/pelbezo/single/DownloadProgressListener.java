/*
 * Callback interface with one method that reports a download size as an int.
 */
package com.pelbezo.single;

public interface DownloadProgressListener {
	public void onDownloadSize(int size);
}
