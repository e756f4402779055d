/*
 * Stand-in for the conferencing host's framework, written from its callers: the answer channel of
 * a request.
 */
package com.zenvotro.gxo;

public interface GMS_MessageReplyer {
}
