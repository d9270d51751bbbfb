package org.velvoNo.helper;

import android.os.RemoteException;

import org.velvoNo.server.ServerParameters;

/**
 * Connects to the web server service and drives it.
 */
public interface IServiceHelper {

	/**
	 * Binds to the service if needed and runs onConnected on the main thread once it is bound.
	 */
	void connect(Runnable onConnected);

	/**
	 * Starts (or restarts) the server with these parameters; throws when the service is not bound.
	 */
	void startServer(ServerParameters params) throws RemoteException;
}
