package com.zallarix.statisticscollectorlib.core;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface of StatisticsService: each call is sent as transaction FIRST_CALL_TRANSACTION + its
 * position below, under the descriptor string. Stub and Proxy must keep the same codes and descriptor.
 */
public interface StatisticsManager extends IInterface {
    void setAppId(int appId) throws RemoteException;

    void setUploadUserId(String userId) throws RemoteException;

    void setCacheTime(long cacheTime) throws RemoteException;

    void setUploadOnlyInWifi(boolean onlyInWifi) throws RemoteException;

    void saveUserInfoData(int gender, int age, int userType, long regTime, String properties) throws RemoteException;

    void saveCountEventData(int eventId, int paramId, String eventDesc) throws RemoteException;

    void saveValueEventData(int eventId, int paramId, long startTime, long endTime, double value, int count, String interval) throws RemoteException;

    void fetchUploadGap() throws RemoteException;

    void startUpload() throws RemoteException;

    void setIsDebug(boolean isDebug) throws RemoteException;

    void saveImageEventData(long timeStamp, String resource, int userId, String sessionId, int UID, int netWorkStatusType, String gpsLon, String gpsLat, String provinceName, String cityName, String address) throws RemoteException;

    public static abstract class Stub extends Binder implements StatisticsManager {
        private static final String DESCRIPTOR = "com.zallarix.statisticscollectorlib.core.StatisticsManager";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static StatisticsManager asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface local = iBinder.queryLocalInterface(DESCRIPTOR);
            return (local instanceof StatisticsManager) ? (StatisticsManager) local : new Proxy(iBinder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case FIRST_CALL_TRANSACTION + 0:
                    data.enforceInterface(DESCRIPTOR);
                    setAppId(data.readInt());
                    reply.writeNoException();
                    return true;
                case FIRST_CALL_TRANSACTION + 1:
                    data.enforceInterface(DESCRIPTOR);
                    setUploadUserId(data.readString());
                    reply.writeNoException();
                    return true;
                case FIRST_CALL_TRANSACTION + 2:
                    data.enforceInterface(DESCRIPTOR);
                    setCacheTime(data.readLong());
                    reply.writeNoException();
                    return true;
                case FIRST_CALL_TRANSACTION + 3:
                    data.enforceInterface(DESCRIPTOR);
                    setUploadOnlyInWifi(data.readInt() != 0);
                    reply.writeNoException();
                    return true;
                case FIRST_CALL_TRANSACTION + 4:
                    data.enforceInterface(DESCRIPTOR);
                    saveUserInfoData(data.readInt(), data.readInt(), data.readInt(), data.readLong(), data.readString());
                    reply.writeNoException();
                    return true;
                case FIRST_CALL_TRANSACTION + 5:
                    data.enforceInterface(DESCRIPTOR);
                    saveCountEventData(data.readInt(), data.readInt(), data.readString());
                    reply.writeNoException();
                    return true;
                case FIRST_CALL_TRANSACTION + 6:
                    data.enforceInterface(DESCRIPTOR);
                    saveValueEventData(data.readInt(), data.readInt(), data.readLong(), data.readLong(), data.readDouble(), data.readInt(), data.readString());
                    reply.writeNoException();
                    return true;
                case FIRST_CALL_TRANSACTION + 7:
                    data.enforceInterface(DESCRIPTOR);
                    fetchUploadGap();
                    reply.writeNoException();
                    return true;
                case FIRST_CALL_TRANSACTION + 8:
                    data.enforceInterface(DESCRIPTOR);
                    startUpload();
                    reply.writeNoException();
                    return true;
                case FIRST_CALL_TRANSACTION + 9:
                    data.enforceInterface(DESCRIPTOR);
                    setIsDebug(data.readInt() != 0);
                    reply.writeNoException();
                    return true;
                case FIRST_CALL_TRANSACTION + 10:
                    data.enforceInterface(DESCRIPTOR);
                    saveImageEventData(data.readLong(), data.readString(), data.readInt(), data.readString(), data.readInt(), data.readInt(), data.readString(), data.readString(), data.readString(), data.readString(), data.readString());
                    reply.writeNoException();
                    return true;
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements StatisticsManager {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            private void call(int code, Parcel data) throws RemoteException {
                Parcel reply = Parcel.obtain();
                try {
                    remote.transact(code, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void setAppId(int appId) throws RemoteException {
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken(DESCRIPTOR);
                data.writeInt(appId);
                call(FIRST_CALL_TRANSACTION + 0, data);
            }

            @Override
            public void setUploadUserId(String userId) throws RemoteException {
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken(DESCRIPTOR);
                data.writeString(userId);
                call(FIRST_CALL_TRANSACTION + 1, data);
            }

            @Override
            public void setCacheTime(long cacheTime) throws RemoteException {
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken(DESCRIPTOR);
                data.writeLong(cacheTime);
                call(FIRST_CALL_TRANSACTION + 2, data);
            }

            @Override
            public void setUploadOnlyInWifi(boolean onlyInWifi) throws RemoteException {
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken(DESCRIPTOR);
                data.writeInt(onlyInWifi ? 1 : 0);
                call(FIRST_CALL_TRANSACTION + 3, data);
            }

            @Override
            public void saveUserInfoData(int gender, int age, int userType, long regTime, String properties) throws RemoteException {
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken(DESCRIPTOR);
                data.writeInt(gender);
                data.writeInt(age);
                data.writeInt(userType);
                data.writeLong(regTime);
                data.writeString(properties);
                call(FIRST_CALL_TRANSACTION + 4, data);
            }

            @Override
            public void saveCountEventData(int eventId, int paramId, String eventDesc) throws RemoteException {
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken(DESCRIPTOR);
                data.writeInt(eventId);
                data.writeInt(paramId);
                data.writeString(eventDesc);
                call(FIRST_CALL_TRANSACTION + 5, data);
            }

            @Override
            public void saveValueEventData(int eventId, int paramId, long startTime, long endTime, double value, int count, String interval) throws RemoteException {
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken(DESCRIPTOR);
                data.writeInt(eventId);
                data.writeInt(paramId);
                data.writeLong(startTime);
                data.writeLong(endTime);
                data.writeDouble(value);
                data.writeInt(count);
                data.writeString(interval);
                call(FIRST_CALL_TRANSACTION + 6, data);
            }

            @Override
            public void fetchUploadGap() throws RemoteException {
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken(DESCRIPTOR);
                call(FIRST_CALL_TRANSACTION + 7, data);
            }

            @Override
            public void startUpload() throws RemoteException {
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken(DESCRIPTOR);
                call(FIRST_CALL_TRANSACTION + 8, data);
            }

            @Override
            public void setIsDebug(boolean isDebug) throws RemoteException {
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken(DESCRIPTOR);
                data.writeInt(isDebug ? 1 : 0);
                call(FIRST_CALL_TRANSACTION + 9, data);
            }

            @Override
            public void saveImageEventData(long timeStamp, String resource, int userId, String sessionId, int UID, int netWorkStatusType, String gpsLon, String gpsLat, String provinceName, String cityName, String address) throws RemoteException {
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken(DESCRIPTOR);
                data.writeLong(timeStamp);
                data.writeString(resource);
                data.writeInt(userId);
                data.writeString(sessionId);
                data.writeInt(UID);
                data.writeInt(netWorkStatusType);
                data.writeString(gpsLon);
                data.writeString(gpsLat);
                data.writeString(provinceName);
                data.writeString(cityName);
                data.writeString(address);
                call(FIRST_CALL_TRANSACTION + 10, data);
            }
        }
    }
}
