/*
 * Defines a Binder callback for print results, with onFinish for success and onError carrying an
 * int code. Stub is the receiving side: its onTransact checks the interface token, dispatches on
 * the transaction code and calls the implementer's method. asInterface hands back the local object
 * when the binder lives in this process, or otherwise wraps it in Proxy. Proxy writes the token,
 * any argument and the code into a Parcel and blocks for the reply. Both sides must agree on
 * DESCRIPTOR and on the two codes.
 */
package com.vellerel.print.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface OnPrintResultListener extends IInterface{
        void onFinish() throws RemoteException;

        void onError(int code) throws RemoteException;

        abstract class Stub extends Binder
                implements OnPrintResultListener
        {
            /**
             * Proxy writes this string as the token and onTransact checks it with
             * enforceInterface, which throws SecurityException on a mismatch.
             */
            private static final String DESCRIPTOR = "com.vellerel.print.service.OnPrintResultListener";
            /**
             * Proxy sends these codes and onTransact dispatches on them, so changing them on one
             * side only sends calls to the wrong method or to super.onTransact.
             */
            static final int TRANSACTION_onFinish = 1;
            static final int TRANSACTION_onError = 2;

            public Stub()
            {
                // Registering under DESCRIPTOR lets queryLocalInterface in asInterface find this
                // object for callers in the same process.
                attachInterface(this, DESCRIPTOR);
            }

            public static OnPrintResultListener asInterface(IBinder obj)
            {
                if (obj == null)
                    return null;
                // A match means a direct call with no marshalling.
                IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
                if ((iin != null) && ((iin instanceof OnPrintResultListener)))
                    return (OnPrintResultListener)iin;
                return new Proxy(obj);
            }

            public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                    throws RemoteException
            {
                switch (code)
                {
                    case TRANSACTION_onFinish:
                        // Parcels whose leading token is not DESCRIPTOR are rejected before the
                        // method runs.
                        data.enforceInterface(DESCRIPTOR);
                        onFinish();
                        // Writes the no-exception header that Proxy's readException consumes.
                        reply.writeNoException();
                        return true;
                    case TRANSACTION_onError:
                        data.enforceInterface(DESCRIPTOR);
                        // The int is read right after the token, in the same order Proxy wrote it.
                        onError(data.readInt());
                        reply.writeNoException();
                        return true;
                    // Returns the descriptor and reads no interface token.
                    case INTERFACE_TRANSACTION:
                        reply.writeString(DESCRIPTOR);
                        return true;
                }
                // Unknown codes fall to Binder's default handling.
                return super.onTransact(code, data, reply, flags);
            }

            public IBinder asBinder()
            {
                return this;
            }

            private static class Proxy
                    implements OnPrintResultListener
            {
                /**
                 * Every proxied call transacts on this binder.
                 */
                private IBinder mRemote;

                Proxy(IBinder remote)
                {
                    this.mRemote = remote;
                }

                public IBinder asBinder()
                {
                    return this.mRemote;
                }

                public String getInterfaceDescriptor()
                {
                    return DESCRIPTOR;
                }

                public void onFinish()
                        throws RemoteException
                {
                    Parcel _data = Parcel.obtain();
                    Parcel _reply = Parcel.obtain();
                    try
                    {
                        _data.writeInterfaceToken(DESCRIPTOR);
                        // Flag 0 makes a blocking two-way call, and readException rethrows any
                        // exception the remote side reported.
                        this.mRemote.transact(TRANSACTION_onFinish, _data, _reply, 0);
                        _reply.readException();
                    }
                    finally {
                        // The parcels come from a pool, so both are recycled even when transact
                        // throws.
                        _reply.recycle();
                        _data.recycle();
                    }
                }

                public void onError(int code)
                        throws RemoteException
                {
                    Parcel _data = Parcel.obtain();
                    Parcel _reply = Parcel.obtain();
                    try
                    {
                        _data.writeInterfaceToken(DESCRIPTOR);
                        _data.writeInt(code);
                        this.mRemote.transact(TRANSACTION_onError, _data, _reply, 0);
                        _reply.readException();
                    }
                    finally {
                        _reply.recycle();
                        _data.recycle();
                    }
                }
            }
        }
}
