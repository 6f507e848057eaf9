/*
 * AIDL-style binder interface for one callback, onFloatChanged, sent as transaction code 1. Stub
 * is the receiving side: it registers its descriptor, unpacks incoming transactions and calls the
 * implementation. Proxy2 is the sending side: it packs a call into a Parcel for a remote binder.
 * asInterface chooses between the two, so callers use FloatListener either way.
 */
package com.selnotec.main.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface FloatListener extends IInterface {
    void onFloatChanged() throws RemoteException;

public static abstract class Stub extends Binder implements FloatListener {

    public Stub() {
        attachInterface(this, "com.selnotec.main.aidl.FloatListener");
    }

    /**
     * Returns the local object directly when the binder lives in this process and implements
     * FloatListener; otherwise it wraps the binder in a proxy. A null binder gives null.
     */
    public static FloatListener asInterface(IBinder iBinder) {
        if (iBinder == null) {
            return null;
        }

        IInterface queryLocalInterface = iBinder.queryLocalInterface("com.selnotec.main.aidl.FloatListener");
        return (queryLocalInterface == null || !(queryLocalInterface instanceof FloatListener)) ? new Proxy2(iBinder) : (FloatListener)queryLocalInterface;
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        switch (code) {
            case 1:
                // Rejects a parcel whose interface token does not match this descriptor before the
                // callback runs.
                data.enforceInterface("com.selnotec.main.aidl.FloatListener");
                onFloatChanged();
                reply.writeNoException();
                return true;

            case INTERFACE_TRANSACTION:
                reply.writeString("com.selnotec.main.aidl.FloatListener");
                return true;
        }

        return super.onTransact(code, data, reply, flags);
    }

    private static class Proxy2 implements FloatListener {
        private IBinder remote;

        Proxy2(IBinder iBinder) {
            this.remote = iBinder;
        }

        @Override
        public IBinder asBinder() {
            return this.remote;
        }

        @Override
        public void onFloatChanged() throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken("com.selnotec.main.aidl.FloatListener");
                // Flag 0 makes the call synchronous. readException rethrows any exception the stub
                // reported, and the finally block recycles both parcels even on failure.
                this.remote.transact(1, data, reply, 0);
                reply.readException();
            } finally {
                reply.recycle();
                data.recycle();
            }
        }
    }
}
}
