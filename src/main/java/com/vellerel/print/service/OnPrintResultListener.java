package com.vellerel.print.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder callback interface: Stub receives the two calls in this process, and Proxy sends them to
 * a remote one.
 */
public interface OnPrintResultListener extends IInterface{
        void onFinish() throws RemoteException;

        void onError(int paramInt) throws RemoteException;

        abstract class Stub extends Binder
                implements OnPrintResultListener
        {
            private static final String DESCRIPTOR = "com.vellerel.print.service.OnPrintResultListener";
            static final int TRANSACTION_onFinish = 1;
            static final int TRANSACTION_onError = 2;

            public Stub()
            {
                // Registers this object under the descriptor so that queryLocalInterface in
                // asInterface finds it when the caller is in the same process.
                attachInterface(this, "com.vellerel.print.service.OnPrintResultListener");
            }

            public static OnPrintResultListener asInterface(IBinder obj)
            {
                if (obj == null)
                    return null;
                // A caller in the same process gets the object itself with no parceling; any other
                // caller gets a Proxy.
                IInterface iin = obj.queryLocalInterface("com.vellerel.print.service.OnPrintResultListener");
                if ((iin != null) && ((iin instanceof OnPrintResultListener)))
                    return (OnPrintResultListener)iin;
                return new Proxy(obj);
            }

            public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                    throws RemoteException
            {
                // Codes 1 and 2 must stay equal to TRANSACTION_onFinish, TRANSACTION_onError and
                // the codes Proxy sends.
                switch (code)
                {
                    case 1:
                        // Rejects a parcel whose token differs from the descriptor written by
                        // writeInterfaceToken.
                        data.enforceInterface("com.vellerel.print.service.OnPrintResultListener");
                        onFinish();
                        reply.writeNoException();
                        return true;
                    case 2:
                        data.enforceInterface("com.vellerel.print.service.OnPrintResultListener");
                        onError(data.readInt());
                        reply.writeNoException();
                        return true;
                    // This is Binder.INTERFACE_TRANSACTION, which returns the descriptor and reads
                    // no interface token.
                    case 1598968902:
                        reply.writeString("com.vellerel.print.service.OnPrintResultListener");
                        return true;
                }
                return super.onTransact(code, data, reply, flags);
            }

            public IBinder asBinder()
            {
                return this;
            }

            private static class Proxy
                    implements OnPrintResultListener
            {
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
                    return "com.vellerel.print.service.OnPrintResultListener";
                }

                public void onFinish()
                        throws RemoteException
                {
                    Parcel _data = Parcel.obtain();
                    Parcel _reply = Parcel.obtain();
                    try
                    {
                        _data.writeInterfaceToken("com.vellerel.print.service.OnPrintResultListener");
                        // Flags 0 make this a blocking two-way call, and readException rethrows
                        // any exception the remote side wrote.
                        this.mRemote.transact(1, _data, _reply, 0);
                        _reply.readException();
                    }
                    finally {
                        // Parcels come from a pool and go back to it even when transact throws.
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
                        _data.writeInterfaceToken("com.vellerel.print.service.OnPrintResultListener");
                        // The int goes after the token to match the read order in onTransact.
                        _data.writeInt(code);
                        this.mRemote.transact(2, _data, _reply, 0);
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
