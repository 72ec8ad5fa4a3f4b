package com.evvivia.picup;

/**
 * Logs the current status of the upload process.
 */
public interface UploadStatusLogger {

	/**
	 * Logs the status of the upload.
	 * 
	 * @param msgId
	 *            The resource id of the message to be displayed about the
	 *            upload status.
	 */
	public void logStatus(int msgId);

	/**
	 * Logs the progress of the upload.
	 * 
	 * @param percentage
	 *            The percentage of the upload progress.
	 */
	public void logProgress(int percentage);
}
