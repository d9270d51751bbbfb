/*
 * Declares two calls that start and stop a picture sync and carries them across processes over
 * Binder. A caller turns an IBinder into this interface with Stub.asInterface: in the service's
 * own process it gets the Stub itself, elsewhere a Proxy that writes each call into a Parcel and
 * sends it. Stub.onTransact reads the Parcel back by transaction code and calls the matching
 * method on the implementation.
 */
package com.dranorio.special.pad.sync;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * @description:控制从TV同步AR图片的Binder接口
 */
public interface SyncClientServiceController extends IInterface {
    /**
     * 从指定IP的TV同步图片
     */
    void syncTvPics(String hostIp) throws RemoteException;

    /**
     * 中止同步
     */
    void abortSync() throws RemoteException;

    abstract class Stub extends Binder implements SyncClientServiceController {
        private static final String DESCRIPTOR = "com.dranorio.special.pad.sync.SyncClientServiceController";

        public Stub() {
            // Registers the Stub under DESCRIPTOR so that queryLocalInterface in asInterface finds
            // it in the same process.
            this.attachInterface(this, DESCRIPTOR);
        }

        public static SyncClientServiceController asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            // A local object is returned as is, so calls on it skip Parcels entirely.
            if (((iin != null) && (iin instanceof SyncClientServiceController))) {
                return (SyncClientServiceController) iin;
            }
            return new SyncClientServiceController.Stub.Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    // Answers the framework's descriptor query with the same name the Proxy writes
                    // as its interface token.
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_syncTvPics: {
                    // Reads must mirror the Proxy's writes in order: the token first, checked by
                    // enforceInterface, then hostIp.
                    data.enforceInterface(DESCRIPTOR);
                    String hostIp = data.readString();
                    this.syncTvPics(hostIp);
                    // writeNoException puts the success marker that the Proxy's readException
                    // checks before returning.
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_abortSync: {
                    data.enforceInterface(DESCRIPTOR);
                    this.abortSync();
                    reply.writeNoException();
                    return true;
                }
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements SyncClientServiceController {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void syncTvPics(String hostIp) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(hostIp);
                    // Flags 0 makes the call wait for the reply; readException then rethrows any
                    // exception the service side wrote into it.
                    mRemote.transact(Stub.TRANSACTION_syncTvPics, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    // Both Parcels go back to the pool in finally, even when transact or
                    // readException throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void abortSync() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_abortSync, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }

        /**
         * These codes are the contract between Proxy and onTransact, so they must match on both
         * sides; a new call would take the next offset.
         */
        static final int TRANSACTION_syncTvPics = (IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_abortSync = (IBinder.FIRST_CALL_TRANSACTION + 1);
    }
}
