/*
 * Contract that checks a request URL and parses it into an ILocalRequest.
 */
package org.velvoNo.server.local;

public interface ILocalRequestHelper {

	public boolean isLegalLocalRequest(String requestUrl);
	
	public ILocalRequest parseToLocalRequest(String requestUrl);
}
