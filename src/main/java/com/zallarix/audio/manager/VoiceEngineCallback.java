package com.zallarix.audio.manager;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The engine events that MyService relays to each registered client (AudioEngineClient).
 * Written by hand in the form that the aidl tool gives.
 */
public interface VoiceEngineCallback extends IInterface {
    void onSpeakerLevels(int channel, int[] uids, float[] levels, int size) throws RemoteException;

    void onRecordData(int mode, byte[] data, int size, int dataTimeMs) throws RemoteException;

    void onAudioData(byte[] data, int size) throws RemoteException;

    void onVolumeLevel(int peerId, int peerType, int peerGrp, float level) throws RemoteException;

    void onUserMessage(int peerId, int peerType, String msg) throws RemoteException;

    void onHeartbeat(int channelId, int heartBeatStatus, int uid) throws RemoteException;

    void onDeviceStatus(int channelId, int status) throws RemoteException;

    void onStatistics(int channelId, int time, int sendPackCnt, int recvPackCnt, String statBuf, String extraStatBuf) throws RemoteException;

    void onUserVolume(int userId, int userVol) throws RemoteException;

    void onAuthResult(int channelId, int authResult) throws RemoteException;

    void onMessage(String msg) throws RemoteException;

    void onRemoteAudio(int mode, int len, byte[] data, int length) throws RemoteException;

    void onRoomStatus(int state) throws RemoteException;

    void onRoomEvent(int auid, int mode, int state, String event) throws RemoteException;

    void onRoomError(String event) throws RemoteException;

    abstract class Stub extends Binder implements VoiceEngineCallback {
        private static final String DESCRIPTOR = "com.zallarix.audio.manager.VoiceEngineCallback";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static VoiceEngineCallback asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            // A binder of this process is the object itself; one of another process is wrapped in a Proxy.
            return local instanceof VoiceEngineCallback ? (VoiceEngineCallback) local : new Proxy(binder);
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
            if (code < FIRST_CALL_TRANSACTION || code > FIRST_CALL_TRANSACTION + 14) {
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface(DESCRIPTOR);
            reply.writeNoException();
            switch (code - FIRST_CALL_TRANSACTION) {
                case 0:
                    onSpeakerLevels(data.readInt(), data.createIntArray(), data.createFloatArray(), data.readInt());
                    break;
                case 1:
                    onRecordData(data.readInt(), data.createByteArray(), data.readInt(), data.readInt());
                    break;
                case 2:
                    onAudioData(data.createByteArray(), data.readInt());
                    break;
                case 3:
                    onVolumeLevel(data.readInt(), data.readInt(), data.readInt(), data.readFloat());
                    break;
                case 4:
                    onUserMessage(data.readInt(), data.readInt(), data.readString());
                    break;
                case 5:
                    onHeartbeat(data.readInt(), data.readInt(), data.readInt());
                    break;
                case 6:
                    onDeviceStatus(data.readInt(), data.readInt());
                    break;
                case 7:
                    onStatistics(data.readInt(), data.readInt(), data.readInt(), data.readInt(), data.readString(), data.readString());
                    break;
                case 8:
                    onUserVolume(data.readInt(), data.readInt());
                    break;
                case 9:
                    onAuthResult(data.readInt(), data.readInt());
                    break;
                case 10:
                    onMessage(data.readString());
                    break;
                case 11:
                    onRemoteAudio(data.readInt(), data.readInt(), data.createByteArray(), data.readInt());
                    break;
                case 12:
                    onRoomStatus(data.readInt());
                    break;
                case 13:
                    onRoomEvent(data.readInt(), data.readInt(), data.readInt(), data.readString());
                    break;
                case 14:
                    onRoomError(data.readString());
                    break;
            }
            return true;
        }

        private static class Proxy implements VoiceEngineCallback {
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
            public void onSpeakerLevels(int channel, int[] uids, float[] levels, int size) throws RemoteException {
                Parcel _data = request();
                _data.writeInt(channel);
                _data.writeIntArray(uids);
                _data.writeFloatArray(levels);
                _data.writeInt(size);
                call(0, _data).recycle();
            }

            @Override
            public void onRecordData(int mode, byte[] data, int size, int dataTimeMs) throws RemoteException {
                Parcel _data = request();
                _data.writeInt(mode);
                _data.writeByteArray(data);
                _data.writeInt(size);
                _data.writeInt(dataTimeMs);
                call(1, _data).recycle();
            }

            @Override
            public void onAudioData(byte[] data, int size) throws RemoteException {
                Parcel _data = request();
                _data.writeByteArray(data);
                _data.writeInt(size);
                call(2, _data).recycle();
            }

            @Override
            public void onVolumeLevel(int peerId, int peerType, int peerGrp, float level) throws RemoteException {
                Parcel _data = request();
                _data.writeInt(peerId);
                _data.writeInt(peerType);
                _data.writeInt(peerGrp);
                _data.writeFloat(level);
                call(3, _data).recycle();
            }

            @Override
            public void onUserMessage(int peerId, int peerType, String msg) throws RemoteException {
                Parcel _data = request();
                _data.writeInt(peerId);
                _data.writeInt(peerType);
                _data.writeString(msg);
                call(4, _data).recycle();
            }

            @Override
            public void onHeartbeat(int channelId, int heartBeatStatus, int uid) throws RemoteException {
                Parcel _data = request();
                _data.writeInt(channelId);
                _data.writeInt(heartBeatStatus);
                _data.writeInt(uid);
                call(5, _data).recycle();
            }

            @Override
            public void onDeviceStatus(int channelId, int status) throws RemoteException {
                Parcel _data = request();
                _data.writeInt(channelId);
                _data.writeInt(status);
                call(6, _data).recycle();
            }

            @Override
            public void onStatistics(int channelId, int time, int sendPackCnt, int recvPackCnt, String statBuf, String extraStatBuf) throws RemoteException {
                Parcel _data = request();
                _data.writeInt(channelId);
                _data.writeInt(time);
                _data.writeInt(sendPackCnt);
                _data.writeInt(recvPackCnt);
                _data.writeString(statBuf);
                _data.writeString(extraStatBuf);
                call(7, _data).recycle();
            }

            @Override
            public void onUserVolume(int userId, int userVol) throws RemoteException {
                Parcel _data = request();
                _data.writeInt(userId);
                _data.writeInt(userVol);
                call(8, _data).recycle();
            }

            @Override
            public void onAuthResult(int channelId, int authResult) throws RemoteException {
                Parcel _data = request();
                _data.writeInt(channelId);
                _data.writeInt(authResult);
                call(9, _data).recycle();
            }

            @Override
            public void onMessage(String msg) throws RemoteException {
                Parcel _data = request();
                _data.writeString(msg);
                call(10, _data).recycle();
            }

            @Override
            public void onRemoteAudio(int mode, int len, byte[] data, int length) throws RemoteException {
                Parcel _data = request();
                _data.writeInt(mode);
                _data.writeInt(len);
                _data.writeByteArray(data);
                _data.writeInt(length);
                call(11, _data).recycle();
            }

            @Override
            public void onRoomStatus(int state) throws RemoteException {
                Parcel _data = request();
                _data.writeInt(state);
                call(12, _data).recycle();
            }

            @Override
            public void onRoomEvent(int auid, int mode, int state, String event) throws RemoteException {
                Parcel _data = request();
                _data.writeInt(auid);
                _data.writeInt(mode);
                _data.writeInt(state);
                _data.writeString(event);
                call(13, _data).recycle();
            }

            @Override
            public void onRoomError(String event) throws RemoteException {
                Parcel _data = request();
                _data.writeString(event);
                call(14, _data).recycle();
            }
        }
    }
}
