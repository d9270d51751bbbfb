package com.dranorio.special.busybox.download;

import java.io.File;

import com.lidroid.xutils.http.HttpHandler;

/**
 * One download kept by the DownloadManager: where it comes from and goes to, the handler of its
 * current run and the last progress reported.
 */
public class DownloadInfo {

	final String downloadUrl;
	final String fileName;
	final String fileSavePath;
	final boolean autoResume;
	/**
	 * Set by DownloadManager.start before the task is queued; each resume puts a new task here.
	 */
	HttpHandler<File> handler;
	long progress;
	/**
	 * Comes from onLoading's total, which is only reported when positive, so it is never -1;
	 * finish reports it too.
	 */
	long fileLength;

	DownloadInfo(String downloadUrl, String fileName, String fileSavePath, boolean autoResume) {
		this.downloadUrl = downloadUrl;
		this.fileName = fileName;
		this.fileSavePath = fileSavePath;
		this.autoResume = autoResume;
	}

	public HttpHandler.State getState() {
		return handler.getState();
	}

	public HttpHandler<File> getHandler() {
		return handler;
	}

	/** Bytes in the file so far. */
	public long getProgress() {
		return progress;
	}

	/** Size of the whole file in bytes, 0 until the first progress report. */
	public long getFileLength() {
		return fileLength;
	}

	public String getFileName() {
		return fileName;
	}
}
