/*
 * Abstract base for uploaders: subclasses implement upload and cancel and report through the
 * public callback's success, failed or cancelled, while logStatus forwards resource ids to an
 * optional logger.
 */
package com.evvivia.picup;

/**
 * Uploads an image and reports the outcome through a callback
 *
 */
public abstract class ImageUploader {

	public interface ImageUploaderFinished {
		void success();
		void failed();
		void cancelled();
	}

	public ImageUploaderFinished callback;
	
	private UploadStatusLogger statusLogger;

	public ImageUploader(ImageUploaderFinished callback) {
		this.callback = callback;
	}

	public abstract void upload(byte[] image, String description);
	
	public abstract void cancel();
	
	public void logStatus(int resourceId) {
		if (statusLogger != null) {
			statusLogger.logStatus(resourceId);
		}
	}
	
	public void setStatusLogger(UploadStatusLogger statusLogger) {
		this.statusLogger = statusLogger;
	}

}
