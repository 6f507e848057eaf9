/*
 * Encrypts and decrypts byte arrays with single DES in ECB mode with PKCS5 padding, turning raw
 * key bytes into a key through DESKeySpec and SecretKeyFactory. The two-argument methods take the
 * key explicitly, while the one-argument overloads read the shared static keys array at call time.
 * Every failure is printed to standard error and reported as a null return instead of an
 * exception. main is a manual round-trip check that also decrypts bytes read from local files.
 */
package com.jallenia.pushservice.sdk.shared;

import java.io.File;
import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class DesUtil {

	 /**
	  * This array is public and mutable, so assigning a new array changes the key used by every
	  * later call to the one-argument encrypt and decrypt.
	  */
	 public static byte[] keys = new byte[] {};
	/**
	 * 生成密钥
	 * 
	 * @return byte[] 二进制密钥
	 * */
	public static byte[] generateKey() {
		try {
			// DES算法要求有一个可信任的随机数源
			SecureRandom sr = new SecureRandom();
			// 为我们选择的DES算法生成一个KeyGenerator对象
			KeyGenerator kg = KeyGenerator.getInstance("DES");
			kg.init(sr);
			// 生成密钥
			SecretKey key = kg.generateKey();
			// 获取二进制密钥编码形式
			return key.getEncoded();
		} catch (NoSuchAlgorithmException ex) {
			System.err.println("DES算法，生成密钥出错!");
			ex.printStackTrace();
		}
		// Reached only when the DES algorithm is unavailable; a generated DES key encodes to 8
		// bytes.
		return null;
	}

	/**
	 * 根据密钥加密指定的数据
	 * 
	 * @param data
	 *            原始数据
	 * @param key
	 *            密钥
	 * @return 加密完成之后的数据
	 * **/
	public static byte[] encrypt(byte[] data, byte[] key) {
		try {
			// DES算法要求有一个可信任的随机数源
			SecureRandom sr = new SecureRandom();
			// 从原始的密钥数据创建DESKeySpec对象
			DESKeySpec dks = new DESKeySpec(key);
			// 创建一个密匙工厂，然后用它把DESKeySpec对象转换成SecretKey对象
			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");

			// Only the first 8 bytes of key form the key; a shorter array makes the DESKeySpec
			// constructor throw, which ends in a null return.
			SecretKey securekey = keyFactory.generateSecret(dks);

			// Cipher 类为加密和解密提供密码功能
			Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
			// 用密匙初始化 Cipher 对象，设定加密模式为 ENCRYPT_MODE
			cipher.init(Cipher.ENCRYPT_MODE, securekey, sr);
			// PKCS5 padding always adds 1 to 8 bytes, so output is the next multiple of 8: 5 input
			// bytes give 8, and 8 give 16.
			return cipher.doFinal(data);
		} catch (Exception ex) {
			System.err.println("");
			ex.printStackTrace();
			return null;
		}
	}

	/**
	 * 根据密钥解密指定的数据
	 * 
	 * @param data
	 *            原始数据
	 * @param key
	 *            密钥
	 * @return 解密完成之后的数据
	 * **/
	public static byte[] decrypt(byte[] data, byte[] key) {
		try {
			// DES算法要求有一个可信任的随机数源
			SecureRandom sr = new SecureRandom();
			// 从原始的密钥数据创建DESKeySpec对象
			DESKeySpec dks = new DESKeySpec(key);
			// 创建一个密匙工厂，然后用它把DESKeySpec对象转换成SecretKey对象
			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
			SecretKey securekey = keyFactory.generateSecret(dks);
			// Cipher 类为加密和解密提供密码功能
			Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
			// 用密匙初始化 Cipher 对象，设定加密模式为 DECRYPT_MODE
			cipher.init(Cipher.DECRYPT_MODE, securekey, sr);
			// Input whose length is not a multiple of 8 fails here, and a different key usually
			// fails the padding check; both end in null.
			return cipher.doFinal(data);
		} catch (Exception ex) {
			System.err.println("DES算法，解密出错。");
			ex.printStackTrace();
		}
		return null;
	}

	public static byte[] encrypt(byte[] data) {
		return encrypt(data,keys);
	}
	public static byte[] decrypt(byte[] data) {
		return decrypt(data, keys);
	}
	/**
	 * Encrypts a sample string with keys and prints its decryption, then checks two local paths
	 * and decrypts a file read through Misc.toByteArray with the same key.
	 */
	public static void main(String[] args) {
		byte[] esr = encrypt("resourcesName=resources/resources.zip\nres=123.txt".getBytes(), keys);
		System.out.println("end:"+new String( decrypt(esr, keys)));
		System.out.println(new File("c://config.wx").exists());
		File file = new File("c://patchTmp//fileSelectPathParent.txt");
		System.out.println(file.exists());
		try {
			byte[] configBytes=Misc.toByteArray("c://config.wx");
			System.out.println("end:"+new String( decrypt(configBytes)));
		} catch (IOException ex) {
			Logger.getLogger(DesUtil.class.getName()).log(Level.SEVERE, null, ex);
		}
	}
}
