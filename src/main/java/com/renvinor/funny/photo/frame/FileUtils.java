package com.renvinor.funny.photo.frame;

import android.os.Environment;

import java.io.File;

public final class FileUtils {

	/**
	 * The named folder under external storage; it is not created here.
	 */
	public static File getStorageFile(String name) {
		return new File(Environment.getExternalStorageDirectory(), name);
	}
}
