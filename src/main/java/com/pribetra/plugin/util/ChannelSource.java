/*
 * Each constant implements resolve, which returns a channel string or throws ChannelException so
 * the caller can move on to the next source. MANIFEST reads the application's meta-data.
 * EXTERNAL_FILE reads the first line of a file under external storage, after checking the read
 * permission.
 */
package com.pribetra.plugin.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;

import com.pribetra.plugin.exception.ChannelException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

/** The places a channel can be read from, in the order ChannelResolver tries them. */
enum ChannelSource {

	/** The channel meta-data of the manifest's application element. */
	MANIFEST {
		@Override
		String resolve(Context context) throws ChannelException {
			try {
				ApplicationInfo info = context.getPackageManager().getApplicationInfo(
						context.getPackageName(), PackageManager.GET_META_DATA);
				Bundle meta = info.metaData;
				// The value is fetched with get and converted with toString because meta-data may
				// hold a number rather than a string.
				if (meta != null && meta.get(CHANNEL_KEY) != null) {
					return meta.get(CHANNEL_KEY).toString();
				}
			} catch (PackageManager.NameNotFoundException e) {
				// fall through
			}
			throw new ChannelException();
		}
	},

	/** A channel file left on external storage by an earlier install. */
	EXTERNAL_FILE {
		@Override
		String resolve(Context context) throws ChannelException {
			try {
				// A missing read permission becomes ChannelException, so the caller treats it like
				// an absent file.
				ChannelResolver.enforcePermission(context, Manifest.permission.READ_EXTERNAL_STORAGE);
			} catch (SecurityException e) {
				throw new ChannelException();
			}
			File file = new File(Environment.getExternalStorageDirectory(), "mgpapa/paysdk/.channel");
			try {
				BufferedReader reader = new BufferedReader(new FileReader(file));
				try {
					String line = reader.readLine();
					// An empty or blank first line counts as no channel; the value returned is
					// trimmed.
					if (line != null && line.trim().length() > 0) {
						return line.trim();
					}
				} finally {
					// Closed in finally, even when the channel is returned from inside the try.
					reader.close();
				}
			} catch (IOException e) {
				// no file
			}
			throw new ChannelException();
		}
	};

	/**
	 * Meta-data key the MANIFEST source looks up.
	 */
	static final String CHANNEL_KEY = "PA_QD_CODE";

	abstract String resolve(Context context) throws ChannelException;
}
