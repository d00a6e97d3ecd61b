/*
 * Stand-in for the video platform SDK (not rebuilt): where a video downloaded by vid is kept.
 */
package com.easefun.polyvsdk;

import java.io.File;

public class SDKUtil {

	/** "<vid>.mp4" in the download folder given to PolyvSDKClient.setDownloadDir. */
	public static File getDownloadFileByVid(String vid) {
		return new File(PolyvSDKClient.getInstance().downloadDir, vid + ".mp4");
	}
}
