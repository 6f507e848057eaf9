/*
 * Wraps a native cryptor from the "ccjni" library. The constructor asks native code for a new
 * object ID, and every public method forwards that ID with its own arguments to the matching
 * native method, so the key, index, encrypt and decrypt calls all act on the same native object.
 */
package com.norraVik.jni;

public class CCJNI
{
	/**
	 * Stays -1 only until the constructor stores the ID that GetNewObject returns.
	 */
	private int m_cryptorID = -1;
	
	public void SetKey(byte[] _key)
	{
		SetKeyN(m_cryptorID, _key);
	}
	
	public void SetIndex(int _index)
	{
		SetIndexN(m_cryptorID, _index);
	}
	
	public int GetIndex()
	{
		return GetIndexN(m_cryptorID);
	}
	
	public void Encrypt(byte[] _buf, int _len)
	{
		EncryptN(m_cryptorID, _buf, _len);
	}
	
	public void EncryptRange(byte[] _buf, int _from, int _to)
	{
		EncryptRangeN(m_cryptorID, _buf, _from, _to);
	}
	
	public void Decrypt(byte[] _buf, int _len)
	{
		DecryptN(m_cryptorID, _buf, _len);
	}
	
	public void DecryptRange(byte[] _buf, int _from, int _to)
	{
		DecryptRangeN(m_cryptorID, _buf, _from, _to);
	}
	
	public CCJNI()
	{
		m_cryptorID = GetNewObject();
	}
	
	
	/***************************NATIVE FUNC*************************/
	
	static
	{
		// Runs once when the class loads, before any constructor, so the native methods are bound
		// before GetNewObject is called.
		System.loadLibrary("ccjni");
	}
	private native int GetNewObject();
	private native void SetKeyN					(int _cryptorID, byte[] _key);
	private native void SetIndexN				(int _cryptorID, int _index);
	private native int GetIndexN				(int _cryptorID);
	private native void EncryptN				(int _cryptorID, byte[] _buf, int _len);
	private native void EncryptRangeN			(int _cryptorID, byte[] _buf, int _from, int _to);
	private native void DecryptN				(int _cryptorID, byte[] _buf, int _len);
	private native void DecryptRangeN			(int _cryptorID, byte[] _buf, int _from, int _to);
}
