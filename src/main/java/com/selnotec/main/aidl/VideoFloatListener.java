/*
 * Binder interface through which video events and the closing of the video are reported across
 * processes, and through which a FloatListener can be handed over. Proxy2 packs each call into a
 * Parcel after the interface token and sends it synchronously; Stub.onTransact checks the token,
 * unpacks the arguments and calls the implementation. The codes are 1 setFloatListener, 2
 * onVideoEvent and 3 onVideoClosed; unknown codes fall through to Binder.onTransact.
 */
package com.selnotec.main.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface VideoFloatListener extends IInterface {
    void onVideoClosed() throws RemoteException;

    void onVideoEvent(int category, int evt, String msg, int value) throws RemoteException;

    void setFloatListener(FloatListener floatListener) throws RemoteException;

public static abstract class Stub extends Binder implements VideoFloatListener {

    public Stub() {
        attachInterface(this, "com.selnotec.main.aidl.VideoFloatListener");
    }

    /**
     * Returns the local implementation for an in-process binder with a matching descriptor,
     * otherwise a Proxy2; a null binder gives null.
     */
    public static VideoFloatListener asInterface(IBinder iBinder) {
        if (iBinder == null) {
            return null;
        }

        IInterface queryLocalInterface = iBinder.queryLocalInterface("com.selnotec.main.aidl.VideoFloatListener");
        return (queryLocalInterface == null || !(queryLocalInterface instanceof VideoFloatListener)) ? new Proxy2(iBinder) : (VideoFloatListener)queryLocalInterface;
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        switch (code) {
            case 1:
                data.enforceInterface("com.selnotec.main.aidl.VideoFloatListener");
                // A null binder becomes a null listener; a remote one becomes a FloatListener
                // proxy.
                setFloatListener(FloatListener.Stub.asInterface(data.readStrongBinder()));
                reply.writeNoException();
                return true;

            case 2:
                data.enforceInterface("com.selnotec.main.aidl.VideoFloatListener");
                // Java evaluates arguments left to right, so the reads run category, evt, msg,
                // value, the same order in which Proxy2.onVideoEvent writes them. Reordering
                // either side would shift values into the wrong parameters.
                onVideoEvent(data.readInt(), data.readInt(), data.readString(), data.readInt());
                reply.writeNoException();
                return true;

            case 3:
                data.enforceInterface("com.selnotec.main.aidl.VideoFloatListener");
                onVideoClosed();
                reply.writeNoException();
                return true;

            // Answers a descriptor query with the interface name and no exception header.
            case INTERFACE_TRANSACTION:
                reply.writeString("com.selnotec.main.aidl.VideoFloatListener");
                return true;
        }

        return super.onTransact(code, data, reply, flags);
    }

    private static class Proxy2 implements VideoFloatListener {
        private IBinder remote;

        Proxy2(IBinder iBinder) {
            this.remote = iBinder;
        }

        @Override
        public IBinder asBinder() {
            return this.remote;
        }

        @Override
        public void setFloatListener(FloatListener floatListener) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken("com.selnotec.main.aidl.VideoFloatListener");
                data.writeStrongBinder(floatListener == null ? null : floatListener.asBinder());
                this.remote.transact(1, data, reply, 0);
                reply.readException();
            } finally {
                reply.recycle();
                data.recycle();
            }
        }

        @Override
        public void onVideoEvent(int category, int evt, String msg, int value) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken("com.selnotec.main.aidl.VideoFloatListener");
                // The write order category, evt, msg, value is the wire format the stub relies on.
                // For example, category 2, evt 5, msg "x" and value 0 are read back as exactly
                // those four values.
                data.writeInt(category);
                data.writeInt(evt);
                data.writeString(msg);
                data.writeInt(value);
                this.remote.transact(2, data, reply, 0);
                reply.readException();
            } finally {
                reply.recycle();
                data.recycle();
            }
        }

        @Override
        public void onVideoClosed() throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken("com.selnotec.main.aidl.VideoFloatListener");
                // No arguments follow the token; the call still waits for the reply and rethrows
                // any exception the stub wrote.
                this.remote.transact(3, data, reply, 0);
                reply.readException();
            } finally {
                reply.recycle();
                data.recycle();
            }
        }
    }
}
}
