/*
 * Enum with no constants that implements the local request type.
 */
package org.velvoNo.server.local;

public enum DefaultLocalRequest implements ILocalRequest {
	;
}
