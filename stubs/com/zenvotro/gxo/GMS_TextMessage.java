/*
 * Stand-in for the conferencing host's framework, written from its callers: a message of
 * properties alone, as the phone bridge sends.
 */
package com.zenvotro.gxo;

public class GMS_TextMessage extends GMS_Message {
}
