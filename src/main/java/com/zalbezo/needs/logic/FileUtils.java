package com.zalbezo.needs.logic;

import android.content.Context;

import java.io.File;

public class FileUtils {

	/** True when the device has a second (removable) storage besides the built-in one. */
	public static boolean isTwoSdcard(Context context) {
		// getExternalFilesDirs returns one entry per storage volume, with null for a volume that
		// is not available. Only non-null entries are counted, so {internal, null} gives 1 and
		// false.
		int count = 0;
		for (File dir : context.getExternalFilesDirs(null)) {
			if (dir != null) {
				count++;
			}
		}
		return count > 1;
	}
}
