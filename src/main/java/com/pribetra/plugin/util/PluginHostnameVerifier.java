/*
 * Wraps the process-wide default verifier captured when it is built, adding a connectivity check
 * in front of it.
 */
package com.pribetra.plugin.util;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

/**
 * Accepts a host only while the network is up and the verifier that was the default before this one
 * accepts it.
 */
final class PluginHostnameVerifier implements HostnameVerifier {

	private final NetworkChecker checker;
	private final HostnameVerifier previous;

	PluginHostnameVerifier(NetworkChecker checker) {
		this.checker = checker;
		// Read once here, so a default set later, including this verifier itself, is never the one
		// consulted.
		this.previous = HttpsURLConnection.getDefaultHostnameVerifier();
	}

	@Override
	public boolean verify(String hostname, SSLSession session) {
		// Short-circuits: with no network the previous verifier is never called and every host is
		// rejected.
		return checker.isNetworkConnected() && previous.verify(hostname, session);
	}
}
