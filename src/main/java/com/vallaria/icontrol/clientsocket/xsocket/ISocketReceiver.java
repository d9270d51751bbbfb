/*
 * Callbacks for start errors, link state changes and received messages.
 */
package com.vallaria.icontrol.clientsocket.xsocket;

public interface ISocketReceiver {
	public void startError(String ip, String e);
	public void onStateChange(String id, boolean state);
	public void onData(String id, String content);
}
