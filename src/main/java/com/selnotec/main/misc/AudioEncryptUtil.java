/*
 * Converts recorded audio files to and from a scrambled container. encryptAudioFile reads a .amr
 * file through encryptFileBytes and writes a .dya file holding 4 random key bytes, a 2-byte
 * big-endian duration, and the body XORed by xorBytes. decryptToTempFile reverses this through
 * decryptFileBytes, which reads the key bytes back from the header and applies the same xorBytes,
 * since XOR with the same key restores the data. readEncryptedLength reads only the duration
 * field. Errors are printed and come back as null or -1, not as exceptions.
 */
package com.selnotec.main.misc;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class AudioEncryptUtil {
	@SuppressWarnings("unused")
	private static byte[] encryptFileBytes(String audioFilePath, int audioTimeLength) {
		// Each call gets fresh random key bytes, so encrypting the same file twice gives different
		// output; the keys travel in the header, so decryption needs no shared secret.
		byte[] magic_numbers = new byte[4];
		byte[] timeLength = new byte[2];
		Random random = new Random();

		{	// 生成随机的4幻数
			random.nextBytes(magic_numbers);
		}
		{	// 标记时长
			// Only the low 16 bits of the duration are kept, high byte first: 300 becomes 0x01,
			// 0x2C, and 70000 is stored as 4464.
			timeLength[0] = (byte) ((audioTimeLength >> 8) & 0xFF);
			timeLength[1] = (byte) (audioTimeLength & 0xFF);
		}

		String filePath = audioFilePath;
		List<byte[]> chunks = new ArrayList<byte[]>();
		List<Integer> chunkLengths = new ArrayList<Integer>();
		byte[] xorBytes = null;
		byte[] outputBytes = null;
		FileInputStream inStream = null;

		try {
			File f = new File(filePath);
			inStream = new FileInputStream(f);
			byte[] readBuf = new byte[1024];
			int len = 0;
			int iLen = 0;

			while ((len = inStream.read(readBuf, 0, 1024)) > -1) { // 读取数据
				iLen += len;
				// The buffer is cloned because readBuf is overwritten by the next read;
				// chunkLengths records how many bytes of each clone are real, since the last chunk
				// is usually partial.
				chunks.add(readBuf.clone());
				chunkLengths.add(len);
			}

			byte[] toXor = new byte[iLen];
			int i = 0;
			int offset = 0;

			for (i = 0; i < chunks.size(); i++) { // 字节流合并
				byte[] chunk = chunks.get(i);
				for (int j = 0; j < chunkLengths.get(i); j++) {
					toXor[offset + j] = chunk[j];
				}
				offset += chunkLengths.get(i);
			}
			// The output layout is key bytes at 0-3, duration at 4-5 and the XORed body from 6 on;
			// decryptFileBytes and readEncryptedLength rely on these offsets.
			xorBytes = xorBytes(toXor, magic_numbers[0], magic_numbers[1],
					magic_numbers[2], magic_numbers[3]);
			outputBytes = new byte[xorBytes.length + magic_numbers.length
					+ timeLength.length];

			for (i = 0; i < magic_numbers.length; i++) {
				outputBytes[i] = magic_numbers[i];
			}

			for (i = 0; i < timeLength.length; i++) {
				outputBytes[magic_numbers.length + i] = timeLength[i];
			}

			for (i = 0; i < xorBytes.length; i++) {
				outputBytes[magic_numbers.length + timeLength.length + i] = xorBytes[i];
			}
			AppLogger.logDebug("录音文件加密");
			return outputBytes;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (inStream != null) {
				try {
					inStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return null;
	}

	private static byte[] decryptFileBytes(String audioFilePath) {
		List<byte[]> chunks = new ArrayList<byte[]>();
		List<Integer> chunkLengths = new ArrayList<Integer>();

		String filePath = audioFilePath;
		byte[] outputBytes = null;
		FileInputStream inStream = null;

		try {
			File f = new File(filePath);
			inStream = new FileInputStream(f);
			byte[] magic_numbers = new byte[4];
			// The 2 duration bytes are read only to move past them, so the body read below starts
			// at offset 6.
			inStream.read(magic_numbers, 0, 4);

			byte[] audioLengthBytes = new byte[2];

			inStream.read(audioLengthBytes);

			byte[] readBuf = new byte[1024];
			int len = 0;
			int iLen = 0;

			while ((len = inStream.read(readBuf, 0, 1024)) > 0) { // 读取数据
				iLen += len;
				chunks.add(readBuf.clone());
				chunkLengths.add(len);
			}

			byte[] toXor = new byte[iLen];
			int i = 0;
			int offset = 0;

			for (i = 0; i < chunks.size(); i++) {
				byte[] chunk = chunks.get(i);
				for (int j = 0; j < chunkLengths.get(i); j++) {
					toXor[offset + j] = chunk[j];
				}
				offset += chunkLengths.get(i);
			}

			AppLogger.logDebug("录音文件解密");
			// The same four keys and index pattern as encryption are used, so each body byte is
			// XORed twice with one key and comes back unchanged.
			outputBytes = xorBytes(toXor, magic_numbers[0], magic_numbers[1],
					magic_numbers[2], magic_numbers[3]);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (inStream != null) {
				try {
					inStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return outputBytes;
	}

	/*
	 * 异或加解密, 前7字节用第一个幻数, 之后轮流使用其余幻数
	 */
	private static byte[] xorBytes(byte input[], byte x0, byte x1, byte x2, byte x3) {
		byte[] outputBytes = new byte[input.length];

		for (int i = 0; i < input.length; i++) {
			if (i < 7) {
				outputBytes[i] = (byte) (input[i] ^ x0);
				continue;
			}

			// From index 7 the key cycles by i % 3: index 7 uses x2, 8 uses x1, 9 uses x3, then it
			// repeats; x0 serves only indices 0 to 6.
			int key = i % 3;

			if (key == 0) {
				outputBytes[i] = (byte) (input[i] ^ x3);
			} else if (key == 1) {
				outputBytes[i] = (byte) (input[i] ^ x2);
			} else {
				outputBytes[i] = (byte) (input[i] ^ x1);
			}
		}

		return outputBytes;
	}

	@SuppressWarnings("unused")
	public static File decryptToTempFile(String audioFilePath, File targetDir) {
		File tempFile = null;
		FileOutputStream fos = null;
		boolean done = false;

		try {
			// The temp file exists before decryption starts, so the finally block deletes it
			// whenever done stays false, including the empty-result path.
			tempFile = File.createTempFile("temp", ".amr", targetDir);
			fos = new FileOutputStream(tempFile);
			BufferedOutputStream buff = new BufferedOutputStream(fos);
			byte[] decryptBytes = decryptFileBytes(audioFilePath);
			// A null result means decryptFileBytes hit an exception, and an empty one means there
			// was no body after the header; either way the caller gets null.
			if (decryptBytes != null && decryptBytes.length > 0) {
				buff.write(decryptBytes);
				buff.flush();
				buff.close();
				fos.close();
				done = true;
			} else {
				buff.close();
				fos.close();
				return null;
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return null;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (!done && tempFile != null) {
				tempFile.delete();
			}
		}

		return tempFile;
	}

	public static String encryptAudioFile(String audioFilePath,
			int audioTimeLength) {
		// Only paths ending in .amr are accepted; the output sits beside the input with the suffix
		// swapped, so /x/rec.amr becomes /x/rec.dya.
		if (audioFilePath.endsWith(".amr")) {
			String distFileName = audioFilePath.substring(0,
					audioFilePath.length() - 4) + ".dya";

			try {
				// FileUtil.writeFileBytes decides success; on false or IOException the method
				// returns null instead of the output path.
				if (FileUtil.writeFileBytes(
						encryptFileBytes(audioFilePath, audioTimeLength),
						distFileName)) { // 写入文件成功
				} else {
					AppLogger
							.logError("mirror_zh", "CCAudioEncryptUtil:encryptAudioFile:176:");
					return null;
				}
			} catch (IOException e) {
				AppLogger
						.logError("mirror_zh", "CCAudioEncryptUtil:encryptAudioFile:180:");
				e.printStackTrace();
				return null;
			}
			return distFileName;
		} else {
			AppLogger
					.logError("mirror_zh", "CCAudioEncryptUtil:encryptAudioFile:169:");
			return null;
		}
	}

	public static int readEncryptedLength(String audioFilePath) {
		if (audioFilePath.endsWith(".dya")) {

			RandomAccessFile randomFile = null;
			try {
				randomFile = new RandomAccessFile(audioFilePath, "r");
				// Seeks past the 4 key bytes to the duration field; -1 is returned for paths not
				// ending in .dya or on IOException.
				randomFile.seek(4);
				byte[] audioLengthBytes = new byte[2];
				randomFile.read(audioLengthBytes);
				int len = ((audioLengthBytes[0] & 0xFF) << 8)
						+ (audioLengthBytes[1] & 0xFF);
				return len;
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (randomFile != null) {
					try {
						randomFile.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return -1;
	}
}
