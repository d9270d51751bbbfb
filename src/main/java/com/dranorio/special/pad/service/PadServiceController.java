/*
 * Binder interface for sending one pad command string to the TV, in the standard AIDL layout. A
 * service implementing Stub can return it from onBind; clients pass the IBinder to asInterface,
 * which gives back the local object in the same process or a Proxy otherwise. The Proxy packs the
 * call into one transaction that Stub.onTransact checks against DESCRIPTOR and dispatches to
 * sendPadCommand2Tv.
 */
package com.dranorio.special.pad.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * @description:向TV发送pad命令的Binder接口
 */
public interface PadServiceController extends IInterface{
    /**
     * 向TV发送pad命令
     */
     void sendPadCommand2Tv(String padCommand) throws RemoteException;


    abstract class Stub extends Binder implements PadServiceController {
        /**
         * Interface token written by the Proxy and checked by onTransact; both sides must use the
         * same string.
         */
        private static final String DESCRIPTOR = "com.dranorio.special.pad.service.PadServiceController";
        /**
         * Construct the stub and attach it to the interface.
         */
        public Stub()
        {
            // Registers this object so queryLocalInterface with DESCRIPTOR finds it in the same
            // process.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into a PadServiceController
         * interface, generating a proxy if needed.
         */
        public static PadServiceController asInterface(IBinder obj)
        {
            if ((obj == null)) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof PadServiceController))) {
                return (PadServiceController) iin;
            }
            return new com.dranorio.special.pad.service.PadServiceController.Stub.Proxy(obj);
        }

        @Override
        public IBinder asBinder()
        {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException
        {
            // INTERFACE_TRANSACTION answers a descriptor query; unknown codes fall through to
            // Binder's default handling.
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_sendPadCommand2Tv: {
                    // enforceInterface rejects a caller whose token differs from DESCRIPTOR before
                    // any argument is read; writeNoException lets the Proxy's readException return
                    // normally.
                    data.enforceInterface(DESCRIPTOR);
                    String padCommand = data.readString();
                    this.sendPadCommand2Tv(padCommand);
                    reply.writeNoException();
                    return true;
                }
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy
                implements PadServiceController  {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void sendPadCommand2Tv(String padCommand) throws RemoteException {
                // Parcels come from the pool and are recycled in finally even if transact throws;
                // flags 0 makes the call wait for the reply, and readException rethrows an
                // exception written by the remote side.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(padCommand);
                    mRemote.transact(Stub.TRANSACTION_sendPadCommand2Tv, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }

        /**
         * First user transaction code; Proxy and onTransact must agree on it.
         */
        static final int TRANSACTION_sendPadCommand2Tv = (IBinder.FIRST_CALL_TRANSACTION + 0);
    }
}
