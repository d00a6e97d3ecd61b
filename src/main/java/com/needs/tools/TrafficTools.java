/*
 * Wraps the platform's traffic statistics, queried for this process's own UID.
 */
package com.needs.tools;

import android.net.TrafficStats;
import android.os.Process;

public class TrafficTools {

	/** Bytes this app has received since the device started. */
	public static long getUidRxBytes() {
		return TrafficStats.getUidRxBytes(Process.myUid());
	}
}
