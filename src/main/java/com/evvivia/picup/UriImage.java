/*
 * Wraps a content URI and turns the image into a JPEG byte array, shrunk by power-of-two
 * subsampling when its longer side exceeds a limit. The constructor opens the stream once only to
 * check that it is available. getScaledImageBytes then opens it twice more: first to read just the
 * dimensions, then to decode the subsampled bitmap and compress it. All stream access goes through
 * openImageInputStream, so subclasses can supply bytes without a content resolver.
 */
package com.evvivia.picup;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.evvivia.picup.utils.LogUtils;
import com.evvivia.picup.utils.Utils;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Represents a basic image file that should be uploaded.
 */
public class UriImage {
	public final Uri uri;
	private final Context context;

	/**
	 * Opening and at once closing the stream makes an unreachable URI fail here with
	 * FileNotFoundException, before any scaling is attempted.
	 */
	public UriImage(Uri uri, Context context) throws FileNotFoundException {
		this.uri = uri;
		this.context = context;
		InputStream inputStream = null;
		try {
			inputStream = openImageInputStream();
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					LogUtils.logError("Failed to close image input stream", e);
				}
			}
		}
	}

	private Size decodeImageDimensions() throws FileNotFoundException {
		InputStream input = null;
		try {
			input = openImageInputStream();
			BitmapFactory.Options o = new BitmapFactory.Options();
			// Only the header is parsed, so outWidth and outHeight are filled in without
			// allocating pixel memory.
			o.inJustDecodeBounds = true;
			BitmapFactory.decodeStream(input, null, o);
			return new Size(o.outWidth, o.outHeight);
		} finally {
			if (input != null) {
				try {
					input.close();
				} catch (IOException e) {
					LogUtils.logError("Failed to close image input stream", e);
				}
			}
		}
	}

	/**
	 * Gets the scaled image's byte array.
	 * 
	 * @param maxLengthLongerSide
	 *            Determines scaling. If the longer side of the image is already
	 *            smaller than this value, then the image will not be scaled.
	 * @return The image's byte array.
	 * @throws FileNotFoundException
	 *             The photo is not available, or it can't be decoded.
	 */
	public byte[] getScaledImageBytes(int maxLengthLongerSide) throws FileNotFoundException {
		Size originalSize = decodeImageDimensions();
		int scaleFactor = getScaleFactor(originalSize.getLongerSide(), maxLengthLongerSide);
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = scaleFactor;
		InputStream input = null;
		try {
			// A fresh stream is needed because the bounds pass already consumed the previous one.
			input = openImageInputStream();
			Bitmap scaledBitmap = BitmapFactory.decodeStream(input, null, options);
			// decodeStream returns null for data it cannot decode, and this is reported as
			// FileNotFoundException to match the declared contract.
			if (scaledBitmap == null) {
				throw new FileNotFoundException("not an image: " + uri);
			}
			ByteArrayOutputStream outStream = new ByteArrayOutputStream();
			scaledBitmap.compress(Bitmap.CompressFormat.JPEG, UploadActivity.UPLOADED_IMAGE_QUALITY,
					outStream);
			return outStream.toByteArray();
		} finally {
			if (input != null) {
				try {
					input.close();
				} catch (IOException e) {
					LogUtils.logError("Failed to close image input stream", e);
				}
			}
		}
	}

	private int getScaleFactor(int size, int desiredSize) {
		// Integer division: a longer side of 3000 with a limit of 1024 gives 2, which goes to
		// Utils.getPowerOfTwo. With a limit of 4000 it gives 0, so the factor is 1 and there is no
		// subsampling. A limit of zero throws ArithmeticException.
		int scale = size / desiredSize;
		return (scale == 0) ? 1 : Utils.getPowerOfTwo(scale);
	}

	protected InputStream openImageInputStream() throws FileNotFoundException {
		return context.getContentResolver().openInputStream(uri);
	}

	class Size {
		public int width;
		public int height;

		public Size(int width, int height) {
			this.width = width;
			this.height = height;
		}

		public int getLongerSide() {
			// For a square image the width is returned.
			return (width >= height) ? width : height;
		}
	}
}
