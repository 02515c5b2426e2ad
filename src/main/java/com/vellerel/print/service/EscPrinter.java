/*
 * Carries the two print-service calls across processes over Binder. A client gets an EscPrinter
 * from Stub.asInterface. Inside the service's own process that is the Stub itself, called
 * directly. Anywhere else it is a Proxy that writes the arguments into a Parcel and transacts. The
 * service's Stub subclass takes each transaction in onTransact, reads the arguments in the same
 * order, calls the real method and writes the reply that the Proxy reads back.
 */
package com.vellerel.print.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface of the ESC print service: Stub receives the two calls in the service, and Proxy
 * sends them to it from another process.
 */
public interface EscPrinter extends IInterface{
        int getStatus() throws RemoteException;

        void printCallBack(byte[] data, OnPrintResultListener listener) throws RemoteException;

        abstract class Stub extends Binder
                implements EscPrinter
        {
            /**
             * Every Proxy call writes this as the interface token and onTransact checks it with
             * enforceInterface, so both sides must hold the same string.
             */
            private static final String DESCRIPTOR = "com.vellerel.print.service.EscPrinter";
            /**
             * Proxy and Stub must agree on these codes, because onTransact dispatches on them.
             */
            static final int TRANSACTION_getStatus = 1;
            static final int TRANSACTION_printCallBack = 2;

            public Stub()
            {
                // Registering this object under DESCRIPTOR lets queryLocalInterface in asInterface
                // find it within the same process.
                attachInterface(this, DESCRIPTOR);
            }

            public static EscPrinter asInterface(IBinder obj)
            {
                if (obj == null)
                    return null;
                IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
                // In the service's own process the binder is this Stub, so calls skip parceling;
                // any other binder is wrapped in a Proxy.
                if ((iin != null) && ((iin instanceof EscPrinter)))
                    return (EscPrinter)iin;
                return new Proxy(obj);
            }

            public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                    throws RemoteException
            {
                switch (code)
                {
                    case TRANSACTION_getStatus:
                        // enforceInterface throws a SecurityException when the token the caller
                        // wrote is not DESCRIPTOR.
                        data.enforceInterface(DESCRIPTOR);
                        int status = getStatus();
                        // The no-exception marker must come before the int, because the Proxy
                        // calls readException before readInt.
                        reply.writeNoException();
                        reply.writeInt(status);
                        return true;
                    case TRANSACTION_printCallBack:
                        data.enforceInterface(DESCRIPTOR);
                        // Arguments are read in the order the Proxy wrote them: the byte array
                        // first, then the listener's binder.
                        byte[] bytes = data.createByteArray();
                        printCallBack(bytes, OnPrintResultListener.Stub.asInterface(data.readStrongBinder()));
                        reply.writeNoException();
                        return true;
                    // Answers the framework's descriptor query, which getInterfaceDescriptor on
                    // the binder sends.
                    case INTERFACE_TRANSACTION:
                        reply.writeString(DESCRIPTOR);
                        return true;
                }
                return super.onTransact(code, data, reply, flags);
            }

            public IBinder asBinder()
            {
                return this;
            }

            private static class Proxy
                    implements EscPrinter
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

                public int getStatus()
                        throws RemoteException
                {
                    // Both parcels come from the pool and go back in the finally block, even when
                    // transact or readException throws.
                    Parcel _data = Parcel.obtain();
                    Parcel _reply = Parcel.obtain();
                    try
                    {
                        _data.writeInterfaceToken(DESCRIPTOR);
                        this.mRemote.transact(TRANSACTION_getStatus, _data, _reply, 0);
                        // Rethrows on this side an exception that the service wrote into the
                        // reply.
                        _reply.readException();
                        return _reply.readInt();
                    }
                    finally {
                        _reply.recycle();
                        _data.recycle();
                    }
                }

                public void printCallBack(byte[] data, OnPrintResultListener listener)
                        throws RemoteException
                {
                    Parcel _data = Parcel.obtain();
                    Parcel _reply = Parcel.obtain();
                    try
                    {
                        _data.writeInterfaceToken(DESCRIPTOR);
                        _data.writeByteArray(data);
                        // A null listener travels as a null binder.
                        _data.writeStrongBinder(listener == null ? null : listener.asBinder());
                        this.mRemote.transact(TRANSACTION_printCallBack, _data, _reply, 0);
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
