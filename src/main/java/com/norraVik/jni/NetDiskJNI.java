/*
 * Holds one native cryptor from the "netdiskjni" library for the whole process. The static
 * initializer loads the library and stores the new object's ID, and the static setKey and encrypt
 * methods forward that ID to native code.
 */
package com.norraVik.jni;

import com.selnotec.main.misc.AppLogger;

public class NetDiskJNI
{
    private static int sCryptorID = -1;

    public static void setKey(byte[] _key)
    {
        AppLogger.logFatal("realTimeVoice ", "测试 NetDiskJNI(setKey) : sCryptorID=" + sCryptorID);
        SetKeyN(sCryptorID, _key);
    }

    public static void encrypt(byte[] _buf, int _len)
    {
        EncryptN(sCryptorID, _buf, _len);
    }

    static
    {
        System.loadLibrary("netdiskjni");
        // This runs after loadLibrary so that GetNewObject is already bound.
        sCryptorID = GetNewObject();
        AppLogger.logFatal("realTimeVoice ", "测试 NetDiskJNI(static initializer) : sCryptorID=" + sCryptorID);
    }


	/***************************NATIVE FUNC*************************/

    private static native int GetNewObject();
    private static native void SetKeyN					(int _cryptorID, byte[] _key);
    private static native void EncryptN					(int _cryptorID, byte[] _buf, int _len);
}
