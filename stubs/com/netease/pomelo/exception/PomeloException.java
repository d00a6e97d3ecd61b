/*
 * Small working replacement for the Pomelo push client (see websocket/PomeloClient): a request
 * that cannot be sent.
 */
package com.netease.pomelo.exception;

public class PomeloException extends Exception {

	public PomeloException(String message) {
		super(message);
	}
}
