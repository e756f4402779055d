/*
 * Stand-in for the conferencing host's framework, written from its callers: a failure of the
 * message service.
 */
package com.zenvotro.gxo;

public class GXO_Exception extends Exception {
	public GXO_Exception(String message) {
		super(message);
	}
}
