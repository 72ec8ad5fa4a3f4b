/*
 * Checks UriImage scaling by overriding openImageInputStream so the bytes come from memory. A test
 * image scaled with a limit of 1 must decode to 1 by 1 pixels, and a stream holding a single zero
 * byte must raise FileNotFoundException.
 */
package com.evvivia.picup;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.test.AndroidTestCase;

import com.evvivia.picup.testutils.TestUtils;

import java.io.ByteArrayInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

import org.robolectric.annotation.GraphicsMode;

public class UriImageTest extends AndroidTestCase {
	
	public void testGetScaledImageBytes() throws FileNotFoundException {
		byte[] imageBytes = new MockUriImage(null, null).getScaledImageBytes(1);
		Bitmap bitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
		assertEquals(1, bitmap.getHeight());
		assertEquals(1, bitmap.getWidth());
	}

	/**
	 * Uses Robolectric's native graphics mode, so real decoding is applied to the single zero
	 * byte.
	 */
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void testGetScaledImageBytesOfNoImage() throws Exception {
		try {
			new UriImage(null, null) {
				@Override protected InputStream openImageInputStream() {
					return new ByteArrayInputStream(new byte[1]);
				}
			}.getScaledImageBytes(1);
			fail();
		} catch (FileNotFoundException e) {
			// expected
		}
	}

	class MockUriImage extends UriImage {

		/**
		 * A null URI and context do no harm here, because the constructor opens the stream through
		 * the overridden opener, which uses neither.
		 */
		public MockUriImage(Uri uri, Context context) throws FileNotFoundException {
			super(uri, context);
		}
		
		@Override
		protected InputStream openImageInputStream() throws FileNotFoundException {
			return new ByteArrayInputStream(TestUtils.TEST_IMAGE);
		}
		
	}
}
