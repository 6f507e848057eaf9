package com.zallarix.video.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The video engine service's binder interface (VideoEngineService). Written by hand in the form
 * that the aidl tool gives: the service may run in its own process.
 */
public interface VideoEngineService2 extends IInterface {
    void registerCallback(VideoEngineCallBack callback) throws RemoteException;

    void unregisterCallback(VideoEngineCallBack callback) throws RemoteException;

    void setParams(SessionConfig params) throws RemoteException;

    void release() throws RemoteException;

    void play(int targetId) throws RemoteException;

    abstract class Stub extends Binder implements VideoEngineService2 {
        private static final String DESCRIPTOR = "com.zallarix.video.aidl.VideoEngineService2";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static VideoEngineService2 asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            // A binder of this process is the object itself; one of another process is wrapped in a Proxy.
            return local instanceof VideoEngineService2 ? (VideoEngineService2) local : new Proxy(binder);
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
            if (code < FIRST_CALL_TRANSACTION || code > FIRST_CALL_TRANSACTION + 4) {
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface(DESCRIPTOR);
            reply.writeNoException();
            switch (code - FIRST_CALL_TRANSACTION) {
                case 0:
                    registerCallback(VideoEngineCallBack.Stub.asInterface(data.readStrongBinder()));
                    break;
                case 1:
                    unregisterCallback(VideoEngineCallBack.Stub.asInterface(data.readStrongBinder()));
                    break;
                case 2:
                    setParams(data.readInt() != 0 ? SessionConfig.CREATOR.createFromParcel(data) : null);
                    break;
                case 3:
                    release();
                    break;
                case 4:
                    play(data.readInt());
                    break;
            }
            return true;
        }

        private static class Proxy implements VideoEngineService2 {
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
            public void registerCallback(VideoEngineCallBack callback) throws RemoteException {
                Parcel _data = request();
                _data.writeStrongBinder(callback == null ? null : callback.asBinder());
                call(0, _data).recycle();
            }

            @Override
            public void unregisterCallback(VideoEngineCallBack callback) throws RemoteException {
                Parcel _data = request();
                _data.writeStrongBinder(callback == null ? null : callback.asBinder());
                call(1, _data).recycle();
            }

            @Override
            public void setParams(SessionConfig params) throws RemoteException {
                Parcel _data = request();
                _data.writeInt(params != null ? 1 : 0);
                if (params != null) {
                    params.writeToParcel(_data, 0);
                }
                call(2, _data).recycle();
            }

            @Override
            public void release() throws RemoteException {
                Parcel _data = request();
                call(3, _data).recycle();
            }

            @Override
            public void play(int targetId) throws RemoteException {
                Parcel _data = request();
                _data.writeInt(targetId);
                call(4, _data).recycle();
            }
        }
    }
}
