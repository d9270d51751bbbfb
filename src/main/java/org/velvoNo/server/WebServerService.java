package org.velvoNo.server;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.RemoteException;

import org.velvoNo.util.Logger;

import java.io.IOException;

/**
 * Bound service that runs the local web server; ServiceHelper binds it and starts the server.
 */
public class WebServerService extends Service {

	private final WebServerBinder mBinder = new WebServerBinder();
	private WebServer mServer;

	public class WebServerBinder extends Binder {
		/**
		 * Stops a server already running and starts one with these parameters.
		 */
		public void startServer(ServerParameters params) throws RemoteException {
			WebServerService.this.startServer(params);
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	private synchronized void startServer(ServerParameters params) throws RemoteException {
		if (mServer != null) {
			mServer.stop();
			mServer = null;
		}
		try {
			mServer = new WebServer(params);
			Logger.i("web server listening on port " + params.port + ", www " + params.wwwPath);
		} catch (IOException e) {
			Logger.e("web server cannot listen on port " + params.port, e);
			throw new RemoteException("cannot listen on port " + params.port + ": " + e.getMessage());
		}
	}

	@Override
	public synchronized void onDestroy() {
		if (mServer != null) {
			mServer.stop();
			mServer = null;
		}
		super.onDestroy();
	}
}
