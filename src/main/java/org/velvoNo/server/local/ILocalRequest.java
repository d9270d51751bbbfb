/*
 * Local request type with no methods, so any class may implement it.
 */
package org.velvoNo.server.local;

public interface ILocalRequest {
}
