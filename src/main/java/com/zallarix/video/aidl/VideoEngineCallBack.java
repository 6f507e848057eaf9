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
    void onConnectFailed() throws RemoteException;

    void onStreamReady() throws RemoteException;

    void onLoginFailed() throws RemoteException;

    void onLogin(String host, int userId, int port) throws RemoteException;

    void onVodFailed(int errorCode) throws RemoteException;

    void onVodStarted(String host, int userId, int port) throws RemoteException;

    void onExit() throws RemoteException;

    void onHeader(byte[] header) throws RemoteException;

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
                    onConnectFailed();
                    break;
                case 1:
                    onStreamReady();
                    break;
                case 2:
                    onLoginFailed();
                    break;
                case 3:
                    onLogin(data.readString(), data.readInt(), data.readInt());
                    break;
                case 4:
                    onVodFailed(data.readInt());
                    break;
                case 5:
                    onVodStarted(data.readString(), data.readInt(), data.readInt());
                    break;
                case 6:
                    onExit();
                    break;
                case 7:
                    onHeader(data.createByteArray());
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
            public void onConnectFailed() throws RemoteException {
                Parcel _data = request();
                call(0, _data).recycle();
            }

            @Override
            public void onStreamReady() throws RemoteException {
                Parcel _data = request();
                call(1, _data).recycle();
            }

            @Override
            public void onLoginFailed() throws RemoteException {
                Parcel _data = request();
                call(2, _data).recycle();
            }

            @Override
            public void onLogin(String host, int userId, int port) throws RemoteException {
                Parcel _data = request();
                _data.writeString(host);
                _data.writeInt(userId);
                _data.writeInt(port);
                call(3, _data).recycle();
            }

            @Override
            public void onVodFailed(int errorCode) throws RemoteException {
                Parcel _data = request();
                _data.writeInt(errorCode);
                call(4, _data).recycle();
            }

            @Override
            public void onVodStarted(String host, int userId, int port) throws RemoteException {
                Parcel _data = request();
                _data.writeString(host);
                _data.writeInt(userId);
                _data.writeInt(port);
                call(5, _data).recycle();
            }

            @Override
            public void onExit() throws RemoteException {
                Parcel _data = request();
                call(6, _data).recycle();
            }

            @Override
            public void onHeader(byte[] header) throws RemoteException {
                Parcel _data = request();
                _data.writeByteArray(header);
                call(7, _data).recycle();
            }
        }
    }
}
