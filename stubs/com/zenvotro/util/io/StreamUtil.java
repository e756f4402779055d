/*
 * Stand-in for the conferencing host's framework, written from its callers: stream helpers.
 */
package com.zenvotro.util.io;

import java.io.IOException;
import java.io.InputStream;

public class StreamUtil {
	public static byte[] inputStreamToBytes(InputStream in) throws IOException {
		try {
			return in.readAllBytes();
		} finally {
			in.close();
		}
	}
}
