package com.zallarix.audio.manager;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The extended engine events that MyService relays to the clients registered for them.
 * Written by hand in the form that the aidl tool gives.
 */
public interface VoiceEngineExCallback extends IInterface {
    void onExAudioData(int param1, int param2, byte[] param3, int param4) throws RemoteException;

    abstract class Stub extends Binder implements VoiceEngineExCallback {
        private static final String DESCRIPTOR = "com.zallarix.audio.manager.VoiceEngineExCallback";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static VoiceEngineExCallback asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            // A binder of this process is the object itself; one of another process is wrapped in a Proxy.
            return local instanceof VoiceEngineExCallback ? (VoiceEngineExCallback) local : new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * Transaction code FIRST_CALL_TRANSACTION + i calls the i-th method in declaration order. An
         * exception thrown by the method replaces the reply (Binder resets it and writes the exception).
         */
        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            if (code < FIRST_CALL_TRANSACTION || code > FIRST_CALL_TRANSACTION + 0) {
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface(DESCRIPTOR);
            reply.writeNoException();
            switch (code - FIRST_CALL_TRANSACTION) {
                case 0:
                    onExAudioData(data.readInt(), data.readInt(), data.createByteArray(), data.readInt());
                    break;
            }
            return true;
        }

        private static class Proxy implements VoiceEngineExCallback {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            private static Parcel request() {
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken(DESCRIPTOR);
                return data;
            }

            /** Sends the i-th method and returns the reply, positioned after the exception header. */
            private Parcel call(int index, Parcel data) throws RemoteException {
                Parcel reply = Parcel.obtain();
                try {
                    remote.transact(FIRST_CALL_TRANSACTION + index, data, reply, 0);
                    reply.readException();
                    return reply;
                } catch (RemoteException | RuntimeException e) {
                    reply.recycle();
                    throw e;
                } finally {
                    data.recycle();
                }
            }

            @Override
            public void onExAudioData(int param1, int param2, byte[] param3, int param4) throws RemoteException {
                Parcel _data = request();
                _data.writeInt(param1);
                _data.writeInt(param2);
                _data.writeByteArray(param3);
                _data.writeInt(param4);
                call(0, _data).recycle();
            }
        }
    }
}
