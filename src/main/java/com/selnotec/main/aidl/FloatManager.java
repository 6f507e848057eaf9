/*
 * Binder interface for controlling a floating view in another process: showing it with a string,
 * switching its visibility and registering a FloatListener for callbacks. Proxy2 writes the
 * interface token and arguments and sends a numbered transaction; Stub.onTransact reads them back
 * in the same order and calls the implementation. The codes are 1 showFloat, 2 setFloatListener
 * and 3 setVisible, which does not follow declaration order, so any new method needs a fresh code
 * set the same way on both sides.
 */
package com.selnotec.main.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface FloatManager extends IInterface {
    void setFloatListener(FloatListener floatListener) throws RemoteException;

    void setVisible(boolean visible) throws RemoteException;

    void showFloat(String str) throws RemoteException;

public static abstract class Stub extends Binder implements FloatManager {

    public Stub() {
        attachInterface(this, "com.selnotec.main.aidl.FloatManager");
    }

    /**
     * A binder from the same process comes back as the local implementation, any other as a
     * Proxy2; a null binder gives null.
     */
    public static FloatManager asInterface(IBinder iBinder) {
        if (iBinder == null) {
            return null;
        }

        IInterface queryLocalInterface = iBinder.queryLocalInterface("com.selnotec.main.aidl.FloatManager");
        return (queryLocalInterface == null || !(queryLocalInterface instanceof FloatManager)) ? new Proxy2(iBinder) : (FloatManager)queryLocalInterface;
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        switch (code) {
            case 1:
                data.enforceInterface("com.selnotec.main.aidl.FloatManager");
                showFloat(data.readString());
                reply.writeNoException();
                return true;

            case 2:
                data.enforceInterface("com.selnotec.main.aidl.FloatManager");
                // Turns the received binder back into a FloatListener, as a proxy when it comes
                // from another process, so the implementation can call onFloatChanged across
                // processes. A null binder arrives as a null listener.
                setFloatListener(FloatListener.Stub.asInterface(data.readStrongBinder()));
                reply.writeNoException();
                return true;

            case 3:
                data.enforceInterface("com.selnotec.main.aidl.FloatManager");
                // Any nonzero int means true, matching the proxy's encoding of true as 1 and false
                // as 0.
                setVisible(data.readInt() != 0);
                reply.writeNoException();
                return true;

            case INTERFACE_TRANSACTION:
                reply.writeString("com.selnotec.main.aidl.FloatManager");
                return true;
        }

        return super.onTransact(code, data, reply, flags);
    }

    private static class Proxy2 implements FloatManager {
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
                data.writeInterfaceToken("com.selnotec.main.aidl.FloatManager");
                // A null listener is sent as a null binder, which the stub turns back into null.
                data.writeStrongBinder(floatListener == null ? null : floatListener.asBinder());
                this.remote.transact(2, data, reply, 0);
                reply.readException();
            } finally {
                reply.recycle();
                data.recycle();
            }
        }

        @Override
        public void setVisible(boolean visible) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken("com.selnotec.main.aidl.FloatManager");
                data.writeInt(!visible ? 0 : 1);
                this.remote.transact(3, data, reply, 0);
                reply.readException();
            } finally {
                reply.recycle();
                data.recycle();
            }
        }

        @Override
        public void showFloat(String data2) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken("com.selnotec.main.aidl.FloatManager");
                data.writeString(data2);
                // Code 1 must match the showFloat case in onTransact; a mismatch would call a
                // different method on the other side.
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
