/*
 * Contract that turns a local request into a string result.
 */
package org.velvoNo.server.local;

public interface ILocalRequestHandler {

	public String handLocalRequest(ILocalRequest localRequest);
}
