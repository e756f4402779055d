/*
 * Stand-in for the conferencing host's framework, written from its callers: a capability call that
 * the caller may not make.
 */
package com.zenvotro.sharedlet;

public class PermissionDeniedException extends Exception {
}
