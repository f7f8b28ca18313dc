/*
 * Defines a Binder contract with one call that sends a string and gets a string back. Stub is the
 * receiving side: the service subclasses it and implements request, and onTransact unpacks each
 * incoming call into it. Proxy is the calling side: it packs the argument into a Parcel and sends
 * it through the remote IBinder. asInterface decides which side a caller talks to. Both sides must
 * use the same descriptor string and the same transaction code, or calls are rejected or fall
 * through to Binder's default handling.
 */
package com.nearme.gamecenter.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IRemoteService extends IInterface
{
    public abstract String request(String req) throws RemoteException;

    public static abstract class Stub extends Binder
        implements IRemoteService
    {

        /**
         * Client-side stub used when the binder lives in another process; every call is marshalled
         * through mRemote.
         */
        private static class Proxy
            implements IRemoteService
        {

            public IBinder asBinder()
            {
                return mRemote;
            }

            public String getInterfaceDescriptor()
            {
                return "com.nearme.gamecenter.aidl.IRemoteService";
            }

            public String request(String params)
                throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                String result = null;
                try {
                    // The interface token must be written first, because the receiving onTransact
                    // checks it with enforceInterface before it reads the argument.
                    _data.writeInterfaceToken("com.nearme.gamecenter.aidl.IRemoteService");
                    _data.writeString(params);
                    mRemote.transact(1, _data, _reply, 0);
                    // Rethrows an exception recorded by the remote side with writeNoException's
                    // counterpart before the result string is read.
                    _reply.readException();
                    result = _reply.readString();
                } finally {
                    // Both parcels come from a pool, so they are recycled in finally even when
                    // transact or readException throws.
                    _reply.recycle();
                    _data.recycle();
                }
                return result;
            }

            private IBinder mRemote;

            Proxy(IBinder remote)
            {
                mRemote = remote;
            }
        }

        public static IRemoteService asInterface(IBinder obj)
        {
            if (obj == null)
                return null;

            // If the binder belongs to this process, the Stub registered itself via
            // attachInterface, so the object is returned directly and no parcels are used;
            // otherwise calls go through a Proxy.
            IInterface local = obj.queryLocalInterface("com.nearme.gamecenter.aidl.IRemoteService");
            if (local != null && local instanceof IRemoteService)
                return (IRemoteService)local;

            return new Proxy(obj);
        }

        public IBinder asBinder()
        {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
            throws RemoteException
        {
            switch(code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString("com.nearme.gamecenter.aidl.IRemoteService");
                    return true;
                case TRANSACTION_request:
                    // Reads happen in the same order as the Proxy's writes: the token first, then
                    // the single string argument.
                    data.enforceInterface("com.nearme.gamecenter.aidl.IRemoteService");
                    String result = this.request(data.readString());
                    reply.writeNoException();
                    reply.writeString(result);
                    return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Must equal the literal code 1 that Proxy.request passes to transact.
         */
        static final int TRANSACTION_request = 1;
        private static final String DESCRIPTOR = "com.nearme.gamecenter.aidl.IRemoteService";

        public Stub()
        {
            attachInterface(this, "com.nearme.gamecenter.aidl.IRemoteService");
        }
    }

}
