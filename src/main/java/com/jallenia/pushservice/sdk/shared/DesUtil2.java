/*
 * Encrypts strings with DES under the fixed KEY constant and renders the cipher bytes as uppercase
 * hexadecimal text. deCrypto reverses this by parsing hex pairs back into bytes before decrypting.
 * Text is converted with the platform default charset in both directions, so both ends must share
 * that charset. Checked crypto exceptions are logged and turned into an empty-string result, while
 * malformed hex input throws out of deCrypto. main round-trips a sample string.
 */
package com.jallenia.pushservice.sdk.shared;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class DesUtil2 {

	/**
	 * Both methods derive the key from this constant's bytes, so changing it makes all earlier
	 * output undecryptable.
	 */
	public final static String KEY = "";// 自定义指定密钥

	/**
	 * 自定义的加密算法
	 * 
	 * @param strSrc
	 *            明文
	 */
	public static String enCrypto(String strSrc) {
		try {
			StringBuffer str = new StringBuffer();
			DESKeySpec desKeySpec = new DESKeySpec(KEY.getBytes());
			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
			// The bare transformation name leaves mode and padding to the provider; encrypt and
			// decrypt use the same string, so the two stay matched.
			Cipher cipher = Cipher.getInstance("DES");
			cipher.init(Cipher.ENCRYPT_MODE, keyFactory.generateSecret(desKeySpec));
			byte[] result = cipher.doFinal(strSrc.getBytes());
			for (int i = 0; i < result.length; i++) {
				// The mask maps a signed byte to 0..255 before hex conversion, so -1 becomes 255
				// and prints as ff.
				int value = result[i] & 0x0ff;
				String stmp = Integer.toHexString(value);
				if (stmp.length() == 1) {
					str.append("" + stmp);
				} else {
					str.append(stmp);
				}
			}
			// Uppercasing does not affect decoding, since parseInt with radix 16 accepts either
			// case.
			String result1 = str.toString().toUpperCase();
			return result1;

		} catch (InvalidKeyException ex1) {
			Logger.getLogger(DesUtil2.class.getName()).log(Level.SEVERE, null, ex1);
		} catch (NoSuchAlgorithmException ex1) {
			Logger.getLogger(DesUtil2.class.getName()).log(Level.SEVERE, null, ex1);
		} catch (NoSuchPaddingException ex1) {
			Logger.getLogger(DesUtil2.class.getName()).log(Level.SEVERE, null, ex1);
		} catch (InvalidKeySpecException ex1) {
			Logger.getLogger(DesUtil2.class.getName()).log(Level.SEVERE, null, ex1);
		} catch (IllegalBlockSizeException ex1) {
			Logger.getLogger(DesUtil2.class.getName()).log(Level.SEVERE, null, ex1);
		} catch (BadPaddingException ex1) {
			Logger.getLogger(DesUtil2.class.getName()).log(Level.SEVERE, null, ex1);
		}
		return "";
	}

	/**
	 * 自定义的解密算法
	 * 
	 * @param values
	 *            密文
	 */
	public static String deCrypto(String values) {
		try {
			DESKeySpec desKeySpec = new DESKeySpec(KEY.getBytes());
			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
			Cipher cipher = Cipher.getInstance("DES");
			cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(desKeySpec));
			// Every two characters form one byte, so 16 hex characters give an 8-byte array.
			byte[] bytes = new byte[values.length() / 2];
			for (int i = 0, j = 0; i < values.length(); i += 2, j++) {
				// For example "FF" parses to 255 and the cast stores -1. A non-hex pair throws
				// NumberFormatException, and an odd length runs substring past the end; neither is
				// caught here.
				bytes[j] = (byte) Integer.parseInt(values.substring(i, i + 2), 16);
			}
			return new String(cipher.doFinal(bytes));

		} catch (InvalidKeyException ex) {
			Logger.getLogger(DesUtil2.class.getName()).log(Level.SEVERE, null, ex);
		} catch (NoSuchAlgorithmException ex) {
			Logger.getLogger(DesUtil2.class.getName()).log(Level.SEVERE, null, ex);
		} catch (NoSuchPaddingException ex) {
			Logger.getLogger(DesUtil2.class.getName()).log(Level.SEVERE, null, ex);
		} catch (InvalidKeySpecException ex) {
			Logger.getLogger(DesUtil2.class.getName()).log(Level.SEVERE, null, ex);
		} catch (IllegalBlockSizeException ex) {
			Logger.getLogger(DesUtil2.class.getName()).log(Level.SEVERE, null, ex);
		} catch (BadPaddingException ex) {
			Logger.getLogger(DesUtil2.class.getName()).log(Level.SEVERE, null, ex);
		}
		return "";
	}

	public static void main(String[] args) {
		String data = DesUtil2.enCrypto("原来书记局：123\n 123456");
		System.out.println("result:" + data);
		System.out.println("data:" + DesUtil2.deCrypto(data));
	}
}
