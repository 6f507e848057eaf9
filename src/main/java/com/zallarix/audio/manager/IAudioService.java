package com.zallarix.audio.manager;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The audio service's binder interface (MyService), used by AudioEngineClient and VoiceDevManager.
 * Written by hand in the form that the aidl tool gives: the service may run in its own process.
 */
public interface IAudioService extends IInterface {
    int setCtrlParam(int type, String paramJson) throws RemoteException;

    String getCtrlParam(int type, String param) throws RemoteException;

    void registerCallback(VoiceEngineCallback cb) throws RemoteException;

    void unregisterCallback(VoiceEngineCallback cb) throws RemoteException;

    int init(AudioConfig config) throws RemoteException;

    int init(InitConfigEx config) throws RemoteException;

    int startCall(VoiceConfig config) throws RemoteException;

    int startCall(CallConfigEx config) throws RemoteException;

    int pauseCall() throws RemoteException;

    int resumeCall() throws RemoteException;

    int stopCall(int code) throws RemoteException;

    int release() throws RemoteException;

    int enableMic(boolean enable, int channelId) throws RemoteException;

    int enablePlay(boolean enable, int timeout, int uid) throws RemoteException;

    int switchSpeaker(boolean bspk) throws RemoteException;

    int adjustPlayerVol(float vol, int timeout, int uid) throws RemoteException;

    int adjustMicVol(float vol, int timeout) throws RemoteException;

    float getMicVolLevel(int timeout) throws RemoteException;

    String querySpeakers(int timeout) throws RemoteException;

    int playWav(String filepath, float vol, int timeout) throws RemoteException;

    int pauseWav(boolean pause) throws RemoteException;

    int stopWav() throws RemoteException;

    int startRecordData(float vol) throws RemoteException;

    int stopRecordData() throws RemoteException;

    int startRecordCall(int channelId, String path, int format, int timeout) throws RemoteException;

    int stopRecordCall(int channelId) throws RemoteException;

    int printLog(String text) throws RemoteException;

    int startRecordVoice(String path, String st_vcapara, String filename, int timeout, int mode) throws RemoteException;

    int adjustRecordVoicePos(int nPos) throws RemoteException;

    int getRecordVoicePos() throws RemoteException;

    int adjustRecordVoiceMode(int mode, int timeout) throws RemoteException;

    int pauseRecordVoice(int pause) throws RemoteException;

    int stopRecordVoice() throws RemoteException;

    int playVoice(String path, String st_vcapara, int timeout, int mode) throws RemoteException;

    int pausePlayVoice(int pause) throws RemoteException;

    int adjustPlayVoicePos(int nPos) throws RemoteException;

    int getPlayVoicePos() throws RemoteException;

    int adjustPlayVolume(float f, float g) throws RemoteException;

    int adjustSoundEffect(int mix) throws RemoteException;

    int stopPlayVoice() throws RemoteException;

    int mixVoice(String path, String st_mix, int mixIndex, int voiceFactor, String st_vcapara) throws RemoteException;

    int uploadVoice(int index, String dm, int expireAt, String token, String filePath) throws RemoteException;

    int downloadVoice(int index, int expireAt, String filePath) throws RemoteException;

    int startAudioEcho(String echopara) throws RemoteException;

    String getEchoResult() throws RemoteException;

    int stopAudioEcho() throws RemoteException;

    void registerExCallback(VoiceEngineExCallback cb) throws RemoteException;

    void unregisterExCallback(VoiceEngineExCallback cb) throws RemoteException;

    int initEx(int type, String clientdata, String serverUrl, String part, String sdata, int sdatalen, int logmask) throws RemoteException;

    int releaseEx() throws RemoteException;

    int setAudioMix(int mixVol, int mixAudio, int timeout, String vcapara) throws RemoteException;

    int getAudioMixState(int code) throws RemoteException;

    int recordAudio(int index, int timeout) throws RemoteException;

    int isAudioRecording() throws RemoteException;

    String stopRecordAudio() throws RemoteException;

    int playAudio(String node, int uid, String filename) throws RemoteException;

    int pausePlayAudio(String filename, boolean pause) throws RemoteException;

    int stopPlayAudio(String filename) throws RemoteException;

    int isAudioPlaying(String filename) throws RemoteException;

    int audioDuration(String filename) throws RemoteException;

    int getAudioPlayPos(String filename) throws RemoteException;

    int setAudioPlayPos(String filename, int uid) throws RemoteException;

    float playAudioVolume(String filename, int uid) throws RemoteException;

    float recordAudioVolume(int uid) throws RemoteException;

    int recordAndPlay() throws RemoteException;

    int stopRecordPlay() throws RemoteException;

    int isAudioRecordAndPlaying() throws RemoteException;

    int playAudioFromFile(String filename, int audioloop) throws RemoteException;

    int uploadAudio(int index, String dm, int expireAt, String token, String filePath) throws RemoteException;

    int downloadAudio(int index, int expireAt, String filePath) throws RemoteException;

    int adjustAudioRecordVol(float vol) throws RemoteException;

    int adjustAudioPlayVol(float vol) throws RemoteException;

    int convertDyaFormat(String inffile, int dyacnt, String outfile, int blocksize, int outnum) throws RemoteException;

    abstract class Stub extends Binder implements IAudioService {
        private static final String DESCRIPTOR = "com.zallarix.audio.manager.IAudioService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IAudioService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            // A binder of this process is the object itself; one of another process is wrapped in a Proxy.
            return local instanceof IAudioService ? (IAudioService) local : new Proxy(binder);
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
            if (code < FIRST_CALL_TRANSACTION || code > FIRST_CALL_TRANSACTION + 72) {
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface(DESCRIPTOR);
            reply.writeNoException();
            switch (code - FIRST_CALL_TRANSACTION) {
                case 0:
                    reply.writeInt(setCtrlParam(data.readInt(), data.readString()));
                    break;
                case 1:
                    reply.writeString(getCtrlParam(data.readInt(), data.readString()));
                    break;
                case 2:
                    registerCallback(VoiceEngineCallback.Stub.asInterface(data.readStrongBinder()));
                    break;
                case 3:
                    unregisterCallback(VoiceEngineCallback.Stub.asInterface(data.readStrongBinder()));
                    break;
                case 4:
                    reply.writeInt(init(data.readInt() != 0 ? AudioConfig.CREATOR.createFromParcel(data) : null));
                    break;
                case 5:
                    reply.writeInt(init(data.readInt() != 0 ? InitConfigEx.CREATOR.createFromParcel(data) : null));
                    break;
                case 6:
                    reply.writeInt(startCall(data.readInt() != 0 ? VoiceConfig.CREATOR.createFromParcel(data) : null));
                    break;
                case 7:
                    reply.writeInt(startCall(data.readInt() != 0 ? CallConfigEx.CREATOR.createFromParcel(data) : null));
                    break;
                case 8:
                    reply.writeInt(pauseCall());
                    break;
                case 9:
                    reply.writeInt(resumeCall());
                    break;
                case 10:
                    reply.writeInt(stopCall(data.readInt()));
                    break;
                case 11:
                    reply.writeInt(release());
                    break;
                case 12:
                    reply.writeInt(enableMic(data.readInt() != 0, data.readInt()));
                    break;
                case 13:
                    reply.writeInt(enablePlay(data.readInt() != 0, data.readInt(), data.readInt()));
                    break;
                case 14:
                    reply.writeInt(switchSpeaker(data.readInt() != 0));
                    break;
                case 15:
                    reply.writeInt(adjustPlayerVol(data.readFloat(), data.readInt(), data.readInt()));
                    break;
                case 16:
                    reply.writeInt(adjustMicVol(data.readFloat(), data.readInt()));
                    break;
                case 17:
                    reply.writeFloat(getMicVolLevel(data.readInt()));
                    break;
                case 18:
                    reply.writeString(querySpeakers(data.readInt()));
                    break;
                case 19:
                    reply.writeInt(playWav(data.readString(), data.readFloat(), data.readInt()));
                    break;
                case 20:
                    reply.writeInt(pauseWav(data.readInt() != 0));
                    break;
                case 21:
                    reply.writeInt(stopWav());
                    break;
                case 22:
                    reply.writeInt(startRecordData(data.readFloat()));
                    break;
                case 23:
                    reply.writeInt(stopRecordData());
                    break;
                case 24:
                    reply.writeInt(startRecordCall(data.readInt(), data.readString(), data.readInt(), data.readInt()));
                    break;
                case 25:
                    reply.writeInt(stopRecordCall(data.readInt()));
                    break;
                case 26:
                    reply.writeInt(printLog(data.readString()));
                    break;
                case 27:
                    reply.writeInt(startRecordVoice(data.readString(), data.readString(), data.readString(), data.readInt(), data.readInt()));
                    break;
                case 28:
                    reply.writeInt(adjustRecordVoicePos(data.readInt()));
                    break;
                case 29:
                    reply.writeInt(getRecordVoicePos());
                    break;
                case 30:
                    reply.writeInt(adjustRecordVoiceMode(data.readInt(), data.readInt()));
                    break;
                case 31:
                    reply.writeInt(pauseRecordVoice(data.readInt()));
                    break;
                case 32:
                    reply.writeInt(stopRecordVoice());
                    break;
                case 33:
                    reply.writeInt(playVoice(data.readString(), data.readString(), data.readInt(), data.readInt()));
                    break;
                case 34:
                    reply.writeInt(pausePlayVoice(data.readInt()));
                    break;
                case 35:
                    reply.writeInt(adjustPlayVoicePos(data.readInt()));
                    break;
                case 36:
                    reply.writeInt(getPlayVoicePos());
                    break;
                case 37:
                    reply.writeInt(adjustPlayVolume(data.readFloat(), data.readFloat()));
                    break;
                case 38:
                    reply.writeInt(adjustSoundEffect(data.readInt()));
                    break;
                case 39:
                    reply.writeInt(stopPlayVoice());
                    break;
                case 40:
                    reply.writeInt(mixVoice(data.readString(), data.readString(), data.readInt(), data.readInt(), data.readString()));
                    break;
                case 41:
                    reply.writeInt(uploadVoice(data.readInt(), data.readString(), data.readInt(), data.readString(), data.readString()));
                    break;
                case 42:
                    reply.writeInt(downloadVoice(data.readInt(), data.readInt(), data.readString()));
                    break;
                case 43:
                    reply.writeInt(startAudioEcho(data.readString()));
                    break;
                case 44:
                    reply.writeString(getEchoResult());
                    break;
                case 45:
                    reply.writeInt(stopAudioEcho());
                    break;
                case 46:
                    registerExCallback(VoiceEngineExCallback.Stub.asInterface(data.readStrongBinder()));
                    break;
                case 47:
                    unregisterExCallback(VoiceEngineExCallback.Stub.asInterface(data.readStrongBinder()));
                    break;
                case 48:
                    reply.writeInt(initEx(data.readInt(), data.readString(), data.readString(), data.readString(), data.readString(), data.readInt(), data.readInt()));
                    break;
                case 49:
                    reply.writeInt(releaseEx());
                    break;
                case 50:
                    reply.writeInt(setAudioMix(data.readInt(), data.readInt(), data.readInt(), data.readString()));
                    break;
                case 51:
                    reply.writeInt(getAudioMixState(data.readInt()));
                    break;
                case 52:
                    reply.writeInt(recordAudio(data.readInt(), data.readInt()));
                    break;
                case 53:
                    reply.writeInt(isAudioRecording());
                    break;
                case 54:
                    reply.writeString(stopRecordAudio());
                    break;
                case 55:
                    reply.writeInt(playAudio(data.readString(), data.readInt(), data.readString()));
                    break;
                case 56:
                    reply.writeInt(pausePlayAudio(data.readString(), data.readInt() != 0));
                    break;
                case 57:
                    reply.writeInt(stopPlayAudio(data.readString()));
                    break;
                case 58:
                    reply.writeInt(isAudioPlaying(data.readString()));
                    break;
                case 59:
                    reply.writeInt(audioDuration(data.readString()));
                    break;
                case 60:
                    reply.writeInt(getAudioPlayPos(data.readString()));
                    break;
                case 61:
                    reply.writeInt(setAudioPlayPos(data.readString(), data.readInt()));
                    break;
                case 62:
                    reply.writeFloat(playAudioVolume(data.readString(), data.readInt()));
                    break;
                case 63:
                    reply.writeFloat(recordAudioVolume(data.readInt()));
                    break;
                case 64:
                    reply.writeInt(recordAndPlay());
                    break;
                case 65:
                    reply.writeInt(stopRecordPlay());
                    break;
                case 66:
                    reply.writeInt(isAudioRecordAndPlaying());
                    break;
                case 67:
                    reply.writeInt(playAudioFromFile(data.readString(), data.readInt()));
                    break;
                case 68:
                    reply.writeInt(uploadAudio(data.readInt(), data.readString(), data.readInt(), data.readString(), data.readString()));
                    break;
                case 69:
                    reply.writeInt(downloadAudio(data.readInt(), data.readInt(), data.readString()));
                    break;
                case 70:
                    reply.writeInt(adjustAudioRecordVol(data.readFloat()));
                    break;
                case 71:
                    reply.writeInt(adjustAudioPlayVol(data.readFloat()));
                    break;
                case 72:
                    reply.writeInt(convertDyaFormat(data.readString(), data.readInt(), data.readString(), data.readInt(), data.readInt()));
                    break;
            }
            return true;
        }

        private static class Proxy implements IAudioService {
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
            public int setCtrlParam(int type, String paramJson) throws RemoteException {
                Parcel _data = request();
                _data.writeInt(type);
                _data.writeString(paramJson);
                Parcel _reply = call(0, _data);
                try {
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                }
            }

            @Override
            public String getCtrlParam(int type, String param) throws RemoteException {
                Parcel _data = request();
                _data.writeInt(type);
                _data.writeString(param);
                Parcel _reply = call(1, _data);
                try {
                    return _reply.readString();
                } finally {
                    _reply.recycle();
                }
            }

            @Override
            public void registerCallback(VoiceEngineCallback cb) throws RemoteException {
                Parcel _data = request();
                _data.writeStrongBinder(cb == null ? null : cb.asBinder());
                call(2, _data).recycle();
            }

            @Override
            public void unregisterCallback(VoiceEngineCallback cb) throws RemoteException {
                Parcel _data = request();
                _data.writeStrongBinder(cb == null ? null : cb.asBinder());
                call(3, _data).recycle();
            }

            @Override
            public int init(AudioConfig config) throws RemoteException {
                Parcel _data = request();
                _data.writeInt(config != null ? 1 : 0);
                if (config != null) {
                    config.writeToParcel(_data, 0);
                }
                Parcel _reply = call(4, _data);
                try {
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                }
            }

            @Override
            public int init(InitConfigEx config) throws RemoteException {
                Parcel _data = request();
                _data.writeInt(config != null ? 1 : 0);
                if (config != null) {
                    config.writeToParcel(_data, 0);
                }
                Parcel _reply = call(5, _data);
                try {
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                }
            }

            @Override
            public int startCall(VoiceConfig config) throws RemoteException {
                Parcel _data = request();
                _data.writeInt(config != null ? 1 : 0);
                if (config != null) {
                    config.writeToParcel(_data, 0);
                }
                Parcel _reply = call(6, _data);
                try {
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                }
            }

            @Override
            public int startCall(CallConfigEx config) throws RemoteException {
                Parcel _data = request();
                _data.writeInt(config != null ? 1 : 0);
                if (config != null) {
                    config.writeToParcel(_data, 0);
                }
                Parcel _reply = call(7, _data);
                try {
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                }
            }

            @Override
            public int pauseCall() throws RemoteException {
                Parcel _data = request();
                Parcel _reply = call(8, _data);
                try {
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                }
            }

            @Override
            public int resumeCall() throws RemoteException {
                Parcel _data = request();
                Parcel _reply = call(9, _data);
                try {
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                }
            }

            @Override
            public int stopCall(int code) throws RemoteException {
                Parcel _data = request();
                _data.writeInt(code);
                Parcel _reply = call(10, _data);
                try {
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                }
            }

            @Override
            public int release() throws RemoteException {
                Parcel _data = request();
                Parcel _reply = call(11, _data);
                try {
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                }
            }

            @Override
            public int enableMic(boolean enable, int channelId) throws RemoteException {
                Parcel _data = request();
                _data.writeInt(enable ? 1 : 0);
                _data.writeInt(channelId);
                Parcel _reply = call(12, _data);
                try {
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                }
            }

            @Override
            public int enablePlay(boolean enable, int timeout, int uid) throws RemoteException {
                Parcel _data = request();
                _data.writeInt(enable ? 1 : 0);
                _data.writeInt(timeout);
                _data.writeInt(uid);
                Parcel _reply = call(13, _data);
                try {
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                }
            }

            @Override
            public int switchSpeaker(boolean bspk) throws RemoteException {
                Parcel _data = request();
                _data.writeInt(bspk ? 1 : 0);
                Parcel _reply = call(14, _data);
                try {
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                }
            }

            @Override
            public int adjustPlayerVol(float vol, int timeout, int uid) throws RemoteException {
                Parcel _data = request();
                _data.writeFloat(vol);
                _data.writeInt(timeout);
                _data.writeInt(uid);
                Parcel _reply = call(15, _data);
                try {
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                }
            }

            @Override
            public int adjustMicVol(float vol, int timeout) throws RemoteException {
                Parcel _data = request();
                _data.writeFloat(vol);
                _data.writeInt(timeout);
                Parcel _reply = call(16, _data);
                try {
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                }
            }

            @Override
            public float getMicVolLevel(int timeout) throws RemoteException {
                Parcel _data = request();
                _data.writeInt(timeout);
                Parcel _reply = call(17, _data);
                try {
                    return _reply.readFloat();
                } finally {
                    _reply.recycle();
                }
            }

            @Override
            public String querySpeakers(int timeout) throws RemoteException {
                Parcel _data = request();
                _data.writeInt(timeout);
                Parcel _reply = call(18, _data);
                try {
                    return _reply.readString();
                } finally {
                    _reply.recycle();
                }
            }

            @Override
            public int playWav(String filepath, float vol, int timeout) throws RemoteException {
                Parcel _data = request();
                _data.writeString(filepath);
                _data.writeFloat(vol);
                _data.writeInt(timeout);
                Parcel _reply = call(19, _data);
                try {
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                }
            }

            @Override
            public int pauseWav(boolean pause) throws RemoteException {
                Parcel _data = request();
                _data.writeInt(pause ? 1 : 0);
                Parcel _reply = call(20, _data);
                try {
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                }
            }

            @Override
            public int stopWav() throws RemoteException {
                Parcel _data = request();
                Parcel _reply = call(21, _data);
                try {
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                }
            }

            @Override
            public int startRecordData(float vol) throws RemoteException {
                Parcel _data = request();
                _data.writeFloat(vol);
                Parcel _reply = call(22, _data);
                try {
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                }
            }

            @Override
            public int stopRecordData() throws RemoteException {
                Parcel _data = request();
                Parcel _reply = call(23, _data);
                try {
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                }
            }

            @Override
            public int startRecordCall(int channelId, String path, int format, int timeout) throws RemoteException {
                Parcel _data = request();
                _data.writeInt(channelId);
                _data.writeString(path);
                _data.writeInt(format);
                _data.writeInt(timeout);
                Parcel _reply = call(24, _data);
                try {
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                }
            }

            @Override
            public int stopRecordCall(int channelId) throws RemoteException {
                Parcel _data = request();
                _data.writeInt(channelId);
                Parcel _reply = call(25, _data);
                try {
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                }
            }

            @Override
            public int printLog(String text) throws RemoteException {
                Parcel _data = request();
                _data.writeString(text);
                Parcel _reply = call(26, _data);
                try {
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                }
            }

            @Override
            public int startRecordVoice(String path, String st_vcapara, String filename, int timeout, int mode) throws RemoteException {
                Parcel _data = request();
                _data.writeString(path);
                _data.writeString(st_vcapara);
                _data.writeString(filename);
                _data.writeInt(timeout);
                _data.writeInt(mode);
                Parcel _reply = call(27, _data);
                try {
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                }
            }

            @Override
            public int adjustRecordVoicePos(int nPos) throws RemoteException {
                Parcel _data = request();
                _data.writeInt(nPos);
                Parcel _reply = call(28, _data);
                try {
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                }
            }

            @Override
            public int getRecordVoicePos() throws RemoteException {
                Parcel _data = request();
                Parcel _reply = call(29, _data);
                try {
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                }
            }

            @Override
            public int adjustRecordVoiceMode(int mode, int timeout) throws RemoteException {
                Parcel _data = request();
                _data.writeInt(mode);
                _data.writeInt(timeout);
                Parcel _reply = call(30, _data);
                try {
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                }
            }

            @Override
            public int pauseRecordVoice(int pause) throws RemoteException {
                Parcel _data = request();
                _data.writeInt(pause);
                Parcel _reply = call(31, _data);
                try {
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                }
            }

            @Override
            public int stopRecordVoice() throws RemoteException {
                Parcel _data = request();
                Parcel _reply = call(32, _data);
                try {
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                }
            }

            @Override
            public int playVoice(String path, String st_vcapara, int timeout, int mode) throws RemoteException {
                Parcel _data = request();
                _data.writeString(path);
                _data.writeString(st_vcapara);
                _data.writeInt(timeout);
                _data.writeInt(mode);
                Parcel _reply = call(33, _data);
                try {
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                }
            }

            @Override
            public int pausePlayVoice(int pause) throws RemoteException {
                Parcel _data = request();
                _data.writeInt(pause);
                Parcel _reply = call(34, _data);
                try {
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                }
            }

            @Override
            public int adjustPlayVoicePos(int nPos) throws RemoteException {
                Parcel _data = request();
                _data.writeInt(nPos);
                Parcel _reply = call(35, _data);
                try {
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                }
            }

            @Override
            public int getPlayVoicePos() throws RemoteException {
                Parcel _data = request();
                Parcel _reply = call(36, _data);
                try {
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                }
            }

            @Override
            public int adjustPlayVolume(float f, float g) throws RemoteException {
                Parcel _data = request();
                _data.writeFloat(f);
                _data.writeFloat(g);
                Parcel _reply = call(37, _data);
                try {
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                }
            }

            @Override
            public int adjustSoundEffect(int mix) throws RemoteException {
                Parcel _data = request();
                _data.writeInt(mix);
                Parcel _reply = call(38, _data);
                try {
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                }
            }

            @Override
            public int stopPlayVoice() throws RemoteException {
                Parcel _data = request();
                Parcel _reply = call(39, _data);
                try {
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                }
            }

            @Override
            public int mixVoice(String path, String st_mix, int mixIndex, int voiceFactor, String st_vcapara) throws RemoteException {
                Parcel _data = request();
                _data.writeString(path);
                _data.writeString(st_mix);
                _data.writeInt(mixIndex);
                _data.writeInt(voiceFactor);
                _data.writeString(st_vcapara);
                Parcel _reply = call(40, _data);
                try {
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                }
            }

            @Override
            public int uploadVoice(int index, String dm, int expireAt, String token, String filePath) throws RemoteException {
                Parcel _data = request();
                _data.writeInt(index);
                _data.writeString(dm);
                _data.writeInt(expireAt);
                _data.writeString(token);
                _data.writeString(filePath);
                Parcel _reply = call(41, _data);
                try {
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                }
            }

            @Override
            public int downloadVoice(int index, int expireAt, String filePath) throws RemoteException {
                Parcel _data = request();
                _data.writeInt(index);
                _data.writeInt(expireAt);
                _data.writeString(filePath);
                Parcel _reply = call(42, _data);
                try {
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                }
            }

            @Override
            public int startAudioEcho(String echopara) throws RemoteException {
                Parcel _data = request();
                _data.writeString(echopara);
                Parcel _reply = call(43, _data);
                try {
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                }
            }

            @Override
            public String getEchoResult() throws RemoteException {
                Parcel _data = request();
                Parcel _reply = call(44, _data);
                try {
                    return _reply.readString();
                } finally {
                    _reply.recycle();
                }
            }

            @Override
            public int stopAudioEcho() throws RemoteException {
                Parcel _data = request();
                Parcel _reply = call(45, _data);
                try {
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                }
            }

            @Override
            public void registerExCallback(VoiceEngineExCallback cb) throws RemoteException {
                Parcel _data = request();
                _data.writeStrongBinder(cb == null ? null : cb.asBinder());
                call(46, _data).recycle();
            }

            @Override
            public void unregisterExCallback(VoiceEngineExCallback cb) throws RemoteException {
                Parcel _data = request();
                _data.writeStrongBinder(cb == null ? null : cb.asBinder());
                call(47, _data).recycle();
            }

            @Override
            public int initEx(int type, String clientdata, String serverUrl, String part, String sdata, int sdatalen, int logmask) throws RemoteException {
                Parcel _data = request();
                _data.writeInt(type);
                _data.writeString(clientdata);
                _data.writeString(serverUrl);
                _data.writeString(part);
                _data.writeString(sdata);
                _data.writeInt(sdatalen);
                _data.writeInt(logmask);
                Parcel _reply = call(48, _data);
                try {
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                }
            }

            @Override
            public int releaseEx() throws RemoteException {
                Parcel _data = request();
                Parcel _reply = call(49, _data);
                try {
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                }
            }

            @Override
            public int setAudioMix(int mixVol, int mixAudio, int timeout, String vcapara) throws RemoteException {
                Parcel _data = request();
                _data.writeInt(mixVol);
                _data.writeInt(mixAudio);
                _data.writeInt(timeout);
                _data.writeString(vcapara);
                Parcel _reply = call(50, _data);
                try {
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                }
            }

            @Override
            public int getAudioMixState(int code) throws RemoteException {
                Parcel _data = request();
                _data.writeInt(code);
                Parcel _reply = call(51, _data);
                try {
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                }
            }

            @Override
            public int recordAudio(int index, int timeout) throws RemoteException {
                Parcel _data = request();
                _data.writeInt(index);
                _data.writeInt(timeout);
                Parcel _reply = call(52, _data);
                try {
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                }
            }

            @Override
            public int isAudioRecording() throws RemoteException {
                Parcel _data = request();
                Parcel _reply = call(53, _data);
                try {
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                }
            }

            @Override
            public String stopRecordAudio() throws RemoteException {
                Parcel _data = request();
                Parcel _reply = call(54, _data);
                try {
                    return _reply.readString();
                } finally {
                    _reply.recycle();
                }
            }

            @Override
            public int playAudio(String node, int uid, String filename) throws RemoteException {
                Parcel _data = request();
                _data.writeString(node);
                _data.writeInt(uid);
                _data.writeString(filename);
                Parcel _reply = call(55, _data);
                try {
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                }
            }

            @Override
            public int pausePlayAudio(String filename, boolean pause) throws RemoteException {
                Parcel _data = request();
                _data.writeString(filename);
                _data.writeInt(pause ? 1 : 0);
                Parcel _reply = call(56, _data);
                try {
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                }
            }

            @Override
            public int stopPlayAudio(String filename) throws RemoteException {
                Parcel _data = request();
                _data.writeString(filename);
                Parcel _reply = call(57, _data);
                try {
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                }
            }

            @Override
            public int isAudioPlaying(String filename) throws RemoteException {
                Parcel _data = request();
                _data.writeString(filename);
                Parcel _reply = call(58, _data);
                try {
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                }
            }

            @Override
            public int audioDuration(String filename) throws RemoteException {
                Parcel _data = request();
                _data.writeString(filename);
                Parcel _reply = call(59, _data);
                try {
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                }
            }

            @Override
            public int getAudioPlayPos(String filename) throws RemoteException {
                Parcel _data = request();
                _data.writeString(filename);
                Parcel _reply = call(60, _data);
                try {
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                }
            }

            @Override
            public int setAudioPlayPos(String filename, int uid) throws RemoteException {
                Parcel _data = request();
                _data.writeString(filename);
                _data.writeInt(uid);
                Parcel _reply = call(61, _data);
                try {
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                }
            }

            @Override
            public float playAudioVolume(String filename, int uid) throws RemoteException {
                Parcel _data = request();
                _data.writeString(filename);
                _data.writeInt(uid);
                Parcel _reply = call(62, _data);
                try {
                    return _reply.readFloat();
                } finally {
                    _reply.recycle();
                }
            }

            @Override
            public float recordAudioVolume(int uid) throws RemoteException {
                Parcel _data = request();
                _data.writeInt(uid);
                Parcel _reply = call(63, _data);
                try {
                    return _reply.readFloat();
                } finally {
                    _reply.recycle();
                }
            }

            @Override
            public int recordAndPlay() throws RemoteException {
                Parcel _data = request();
                Parcel _reply = call(64, _data);
                try {
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                }
            }

            @Override
            public int stopRecordPlay() throws RemoteException {
                Parcel _data = request();
                Parcel _reply = call(65, _data);
                try {
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                }
            }

            @Override
            public int isAudioRecordAndPlaying() throws RemoteException {
                Parcel _data = request();
                Parcel _reply = call(66, _data);
                try {
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                }
            }

            @Override
            public int playAudioFromFile(String filename, int audioloop) throws RemoteException {
                Parcel _data = request();
                _data.writeString(filename);
                _data.writeInt(audioloop);
                Parcel _reply = call(67, _data);
                try {
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                }
            }

            @Override
            public int uploadAudio(int index, String dm, int expireAt, String token, String filePath) throws RemoteException {
                Parcel _data = request();
                _data.writeInt(index);
                _data.writeString(dm);
                _data.writeInt(expireAt);
                _data.writeString(token);
                _data.writeString(filePath);
                Parcel _reply = call(68, _data);
                try {
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                }
            }

            @Override
            public int downloadAudio(int index, int expireAt, String filePath) throws RemoteException {
                Parcel _data = request();
                _data.writeInt(index);
                _data.writeInt(expireAt);
                _data.writeString(filePath);
                Parcel _reply = call(69, _data);
                try {
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                }
            }

            @Override
            public int adjustAudioRecordVol(float vol) throws RemoteException {
                Parcel _data = request();
                _data.writeFloat(vol);
                Parcel _reply = call(70, _data);
                try {
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                }
            }

            @Override
            public int adjustAudioPlayVol(float vol) throws RemoteException {
                Parcel _data = request();
                _data.writeFloat(vol);
                Parcel _reply = call(71, _data);
                try {
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                }
            }

            @Override
            public int convertDyaFormat(String inffile, int dyacnt, String outfile, int blocksize, int outnum) throws RemoteException {
                Parcel _data = request();
                _data.writeString(inffile);
                _data.writeInt(dyacnt);
                _data.writeString(outfile);
                _data.writeInt(blocksize);
                _data.writeInt(outnum);
                Parcel _reply = call(72, _data);
                try {
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                }
            }
        }
    }
}
