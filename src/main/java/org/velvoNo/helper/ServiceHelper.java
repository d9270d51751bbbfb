package org.velvoNo.helper;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.google.inject.Inject;

import org.velvoNo.server.ServerParameters;
import org.velvoNo.server.WebServerService;

public class ServiceHelper implements IServiceHelper {

	private final Context mContext;
	private WebServerService.WebServerBinder mServer;
	private Runnable mOnConnected;

	private final ServiceConnection mConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			mServer = (WebServerService.WebServerBinder) service;
			Runnable onConnected = mOnConnected;
			mOnConnected = null;
			if (onConnected != null) {
				onConnected.run();
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			mServer = null;
		}
	};

	@Inject
	public ServiceHelper(Context context) {
		mContext = context.getApplicationContext();
	}

	@Override
	public void connect(Runnable onConnected) {
		if (mServer != null) {
			onConnected.run();
			return;
		}
		mOnConnected = onConnected;
		mContext.bindService(new Intent(mContext, WebServerService.class), mConnection, Context.BIND_AUTO_CREATE);
	}

	@Override
	public void startServer(ServerParameters params) throws RemoteException {
		if (mServer == null) {
			throw new RemoteException("web server service not bound");
		}
		mServer.startServer(params);
	}
}
