/*
 * Computes MD5 and SHA-1 digests of strings and files and turns them into hex text. Each call
 * builds its own MessageDigest, so calls share no state. Errors are never thrown to the caller.
 * They are printed and turned into a return value that differs by method: fileMd5 and md5Short
 * give an empty string, while md5 and fileHash give null. fileMd5 and md5 get their hex from
 * HexCodec, fileHash uses the private bytesToHex, which writes upper case, and md5Short builds its
 * own lower-case hex.
 */
package com.selnotec.main.misc;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class HashUtil {
	/**
	 * Returns null instead of throwing when the runtime has no MD5 provider, and md5 checks for
	 * that null.
	 */
	private static byte[] md5Digest(byte[] data) {
		MessageDigest getMd5;
		try {
			getMd5 = MessageDigest.getInstance("MD5");
			return getMd5.digest(data);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return null;
	}

    /**
     * Streams the file through MD5 in 1 MiB reads, so memory use stays the same for any file size.
     * A null, missing or non-regular file (such as a directory) skips reading and falls through to
     * the empty string, as does any I/O or algorithm error.
     */
    public static String fileMd5(File file) {
        RandomAccessFile randomAccessFile = null;
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            if (file != null && file.exists() && file.isFile()) {
                randomAccessFile = new RandomAccessFile(file, "r");
                byte[] fileBuff = new byte[1024 * 1024];
                for (; ; ) {
                    int len = randomAccessFile.read(fileBuff);
                    // read returns -1 only at end of file. A read shorter than the buffer just
                    // feeds fewer bytes, through len.
                    if (len == -1) {
                        break;
                    }

                    messageDigest.update(fileBuff, 0, len);
                }
                String md5Hex = HexCodec.bytesToHex(messageDigest.digest());
                return md5Hex;
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } finally {
            // The finally block runs on the return path and after every caught error, so the
            // handle is released even when hashing succeeded.
            if (randomAccessFile != null) {
                try {
                    randomAccessFile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return "";
    }

	/**
	 * Encodes the text as UTF-8 before hashing, so the same text gives the same digest on any
	 * device. Returns null if the encoding or MD5 is unavailable.
	 */
	public static String md5(String plainText) {
        byte[] reMd5;
        try {
            reMd5 = md5Digest(plainText.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }
        if (reMd5 == null) {
            return null;
        }
        return HexCodec.bytesToHex(reMd5);
	}
	
	/**
	 * Hashes the text's bytes in the platform default charset and keeps only the middle 16 of the
	 * 32 lower-case hex characters, that is, digest bytes 4 to 11.
	 */
	public static String md5Short(String plainText) {// MB5短密码
		String md5Str = "";
		try {
			// 生成实现指定摘要算法的 MessageDigest 对象。
			java.security.MessageDigest md = java.security.MessageDigest
					.getInstance("MD5");

			// 使用指定的字节更新摘要
			md.update(plainText.getBytes());
			// 通过执行诸如填充之类的最终操作完成哈希计算。
			// 调用此方法后，摘要被重置
			byte b[] = md.digest();
			int i;

			StringBuffer buf = new StringBuffer("");
			for (int offset = 0; offset < b.length; offset++) {
				// Widening a byte to int keeps its sign, so adding 256 maps -128..-1 onto
				// 128..255. For example, byte -1 becomes 255 and prints as ff, and byte 5 gets a
				// leading zero and prints as 05.
				i = b[offset];	
				if (i < 0)
					i += 256;
				if (i < 16)
					buf.append("0");
				buf.append(Integer.toHexString(i));
			}
			md5Str = buf.toString();
			// substring(8, 24) takes characters 8 through 23. This is always in range because an
			// MD5 digest is always 16 bytes, which is 32 hex characters.
			md5Str = buf.toString().substring(8, 24);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return md5Str;
	}
	
	/**
	 * Streams the file in 50 KiB reads, through SHA-1 when sha1 is true and MD5 otherwise, and
	 * returns upper-case hex: 40 characters for SHA-1, 32 for MD5. Any failure returns null,
	 * including running out of memory while reading.
	 */
	public static String fileHash(File file, boolean sha1) {
		FileInputStream input = null;
		try {
            input = new FileInputStream(file);
            int len;
            byte[] buffer = new byte[50 * 1024];
            MessageDigest messagedigest = MessageDigest.getInstance(sha1 ? "SHA-1" : "MD5");
            // The loop stops on any result of 0 or less, and read returns -1 at end of file.
            while ((len = input.read(buffer)) > 0) {
                messagedigest.update(buffer, 0, len);
            }
            return bytesToHex(messagedigest.digest());
        } catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
        } catch (OutOfMemoryError e) {
            Log.e("getFileSha1->OOM###", e.toString());
            e.printStackTrace();
        } catch (FileNotFoundException e) {
			e.printStackTrace();
        } catch (IOException e) {
			e.printStackTrace();
        } finally {
            if (input != null) {
                try {
					input.close();
                } catch (IOException e) {
					e.printStackTrace();
                }
			}
		}
		
		return null;
	}

    /**
     * Writes two upper-case hex characters per byte. Integer.toHexString sees the sign-extended
     * int, so a negative byte such as -2 yields FFFFFFFE, of which characters 6 and 7 (FE) are
     * kept. A small positive byte such as 10 yields A and is padded to 0A.
     */
    private static String bytesToHex(byte[] bytes) {
        StringBuffer md5str = new StringBuffer();
        for (byte aByte : bytes) {
            if (aByte == 0) {
                md5str.append("00");
                continue;
            } else if (aByte == -1) {
                md5str.append("FF");
                continue;
            }

            int digital = aByte;
            String hexstr = Integer.toHexString(digital);
            hexstr = hexstr.toUpperCase();
            if (hexstr.length() == 8) {
                hexstr = hexstr.substring(6, 8);
            } else if (hexstr.length() < 2) {
                hexstr = "0" + hexstr;
            }
            md5str.append(hexstr);
        }
        return md5str.toString();
    }
}
