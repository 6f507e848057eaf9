package com.zallarix.video.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Events of the video engine service to its client (VideoClientManager). Written by hand in the
 * form that the aidl tool gives: the service may run in its own process.
 */
public interface VideoEngineCallBack extends IInterface {
    void onStart() throws RemoteException;

    void onStop() throws RemoteException;

    void onPause() throws RemoteException;

    void onError(String errorMsg, int what, int extra) throws RemoteException;

    void onProgress(int progress) throws RemoteException;

    void onEvent(String event, int arg1, int arg2) throws RemoteException;

    void onFinish() throws RemoteException;

    void onData(byte[] data) throws RemoteException;

    abstract class Stub extends Binder implements VideoEngineCallBack {
        private static final String DESCRIPTOR = "com.zallarix.video.aidl.VideoEngineCallBack";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static VideoEngineCallBack asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            // A binder of this process is the object itself; one of another process is wrapped in a Proxy.
            return local instanceof VideoEngineCallBack ? (VideoEngineCallBack) local : new Proxy(binder);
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
            if (code < FIRST_CALL_TRANSACTION || code > FIRST_CALL_TRANSACTION + 7) {
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface(DESCRIPTOR);
            reply.writeNoException();
            switch (code - FIRST_CALL_TRANSACTION) {
                case 0:
                    onStart();
                    break;
                case 1:
                    onStop();
                    break;
                case 2:
                    onPause();
                    break;
                case 3:
                    onError(data.readString(), data.readInt(), data.readInt());
                    break;
                case 4:
                    onProgress(data.readInt());
                    break;
                case 5:
                    onEvent(data.readString(), data.readInt(), data.readInt());
                    break;
                case 6:
                    onFinish();
                    break;
                case 7:
                    onData(data.createByteArray());
                    break;
            }
            return true;
        }

        private static class Proxy implements VideoEngineCallBack {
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
            public void onStart() throws RemoteException {
                Parcel _data = request();
                call(0, _data).recycle();
            }

            @Override
            public void onStop() throws RemoteException {
                Parcel _data = request();
                call(1, _data).recycle();
            }

            @Override
            public void onPause() throws RemoteException {
                Parcel _data = request();
                call(2, _data).recycle();
            }

            @Override
            public void onError(String errorMsg, int what, int extra) throws RemoteException {
                Parcel _data = request();
                _data.writeString(errorMsg);
                _data.writeInt(what);
                _data.writeInt(extra);
                call(3, _data).recycle();
            }

            @Override
            public void onProgress(int progress) throws RemoteException {
                Parcel _data = request();
                _data.writeInt(progress);
                call(4, _data).recycle();
            }

            @Override
            public void onEvent(String event, int arg1, int arg2) throws RemoteException {
                Parcel _data = request();
                _data.writeString(event);
                _data.writeInt(arg1);
                _data.writeInt(arg2);
                call(5, _data).recycle();
            }

            @Override
            public void onFinish() throws RemoteException {
                Parcel _data = request();
                call(6, _data).recycle();
            }

            @Override
            public void onData(byte[] data) throws RemoteException {
                Parcel _data = request();
                _data.writeByteArray(data);
                call(7, _data).recycle();
            }
        }
    }
}
