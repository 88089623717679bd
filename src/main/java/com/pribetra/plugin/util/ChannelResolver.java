/*
 * Resolves a channel string once per process and caches it in a volatile static field. getChannel
 * tries each ChannelSource constant in declaration order and ignores any source that throws. It
 * keeps the first non-null result and throws ChannelException when every source gives null.
 */
package com.pribetra.plugin.util;

import android.content.Context;
import android.content.pm.PackageManager;

import com.pribetra.plugin.exception.ChannelException;

public class ChannelResolver {
	private volatile static String cachedChannel;

	public static String getChannel(Context context,boolean isOffline)
			throws ChannelException {
		String channel = cachedChannel;
		if (channel == null) {
			synchronized (ChannelResolver.class) {
				// Reading the field again inside the lock stops a second waiting thread from
				// resolving again after the first thread has cached a value.
				channel = cachedChannel;
				if (channel == null) {
					for (ChannelSource resolver : ChannelSource.values()) {
						try {
							channel = resolver.resolve(context);
							cachedChannel = channel;
						} catch (ChannelException e) {
							// this source failed, try the next one
						}
						if (channel != null) {
							break;
						}
					}
					if (channel == null) {
						throw new ChannelException();
					}
				}
			}
		}
		return channel;
	}

	// Throws if this app has not been granted the given permission.
	static void enforcePermission(Context context, String permission) {
		if (context.getPackageManager().checkPermission(permission,
				context.getPackageName()) != PackageManager.PERMISSION_GRANTED) {
			throw new SecurityException("Permission " + permission + " is required");
		}
	}
}
