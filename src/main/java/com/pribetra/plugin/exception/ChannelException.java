/*
 * Signals a failed channel lookup, always with the same fixed message.
 */
package com.pribetra.plugin.exception;

/** No channel source could give a channel. */
public class ChannelException extends Exception {
	public ChannelException() {
		super("channel not found");
	}
}
