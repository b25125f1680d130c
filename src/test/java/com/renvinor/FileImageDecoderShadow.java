package com.renvinor;

import android.graphics.ImageDecoder;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowImageDecoder;

/**
 * The host's legacy graphics can't decode an image from a file descriptor, which
 * ImageView.setImageURI opens on SDK 35: this reads it as a stream, which they can decode.
 */
@Implements(value = ImageDecoder.class, minSdk = 28)
public class FileImageDecoderShadow extends ShadowImageDecoder {

	@Implementation(minSdk = 35)
	protected static ImageDecoder nCreate(FileDescriptor fd, long length, boolean preferAnimation,
			ImageDecoder.Source src) throws IOException {
		return nCreate(new FileInputStream(fd), new byte[8192], preferAnimation, src);
	}
}
