/*
 * Stand-in for the conferencing host's framework, written from its callers: selects every
 * subscriber of a stream.
 */
package com.zenvotro.gxo;

public class GMS_MulticastDestinationSelector {
}
