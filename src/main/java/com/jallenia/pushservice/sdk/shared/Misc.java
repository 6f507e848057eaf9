/*
 * Static helpers for the app's own version, MD5 hex strings of files and strings, recursive file
 * deletion and listing, whole-file reads and writes, host-name resolution, and device identity and
 * emulator checks. Most helpers catch exceptions and return null, "", false or 0, so callers must
 * test the result. toByteArray is the only helper that throws to its caller. SERVICE_COMPONENTS
 * and PACKAGE are public mutable statics that nothing in this class assigns or reads.
 */
package com.jallenia.pushservice.sdk.shared;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;
import java.util.LinkedList;
import java.util.List;

public class Misc {

	public static List<String> SERVICE_COMPONENTS;
    public static final String ATTACH_COMPONENT = "attach_component";
    public static final boolean CONFIG_XLOG = true;
	public static String PACKAGE;

    /**
     * Reads versionName from the running app's own package info; any exception, including a failed
     * lookup, gives null.
     */
    public static String getLocalVersionString(Context context) {
		try {
			PackageManager manager = context.getPackageManager();
			PackageInfo info = manager.getPackageInfo(context.getPackageName(),
					0);
			return info.versionName;
		} catch (Exception e) {
			return null;
		}
	}

    /**
     * Maps the whole file read-only, from 0 to file.length(), and feeds the buffer to MD5, giving
     * 32 lowercase hex chars; a missing or unreadable file returns null.
     */
    public static String getFileMD532(String fileName) {
		try {
			File file = new File(fileName);
			FileInputStream inputStream = new FileInputStream(file);
			MessageDigest messageDigest;
			try {
				MappedByteBuffer byteBuffer = inputStream.getChannel().map(
						FileChannel.MapMode.READ_ONLY, 0, file.length());
				messageDigest = MessageDigest.getInstance("MD5");
				messageDigest.update(byteBuffer);
			} finally {
				// Closing in finally releases the stream even when mapping throws; a mapping stays
				// valid after its channel closes, so digest() below still works.
				inputStream.close();
			}
			byte[] digest = messageDigest.digest();
			// 转16进制
			int length = digest.length;
			StringBuilder stringBuilder = new StringBuilder(2 * length);
			for (int i = 0; i < length; ++i) {
				// The mask turns the signed byte into 0..255, for example -1 into 255, which
				// prints as "ff".
				int c = digest[i] & 0xFF;
				// Pads values below 16 so each byte is two chars: 10 gives "0a", not "a".
				if (c < 16) {
					stringBuilder.append("0");
				}
				stringBuilder.append(Integer.toHexString(c));
			}
			return stringBuilder.toString();
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Hashes the string with MD5 into 32 lowercase hex chars, or returns "" if MD5 is unavailable;
	 * a null argument throws at toCharArray.
	 */
	public static String md5Encode(String password) {
		MessageDigest messageDigest;
		try {
			messageDigest = MessageDigest.getInstance("MD5");
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
		char[] charArray = password.toCharArray();
		byte[] byteArray = new byte[charArray.length];

		for (int i = 0; i < charArray.length; i++) {
			// Each char keeps only its low 8 bits, so ASCII text hashes exactly as its ASCII bytes
			// ('A' becomes 65).
			byteArray[i] = (byte) charArray[i];
		}
		byte[] md5Bytes = messageDigest.digest(byteArray);
		StringBuffer hexValue = new StringBuffer();

		for (int index = 0; index < md5Bytes.length; ++index) {
			int value = md5Bytes[index] & 0xFF;
			if (value < 16) {
				hexValue.append("0");
			}
			hexValue.append(Integer.toHexString(value));
		}
		return hexValue.toString();
	}

	/**
	 * Deletes depth-first, children before their directory, because File.delete fails on a
	 * non-empty directory; a path that is neither file nor directory is ignored, and delete
	 * results are not checked.
	 */
	public static void deleteRecursive(File fileOrDirectory) {
		if (fileOrDirectory.isFile()) {
			fileOrDirectory.delete();
		} else if (fileOrDirectory.isDirectory()) {
			File[] list = fileOrDirectory.listFiles();
			if (list != null) {
				for (File f : list) {
					deleteRecursive(f);
				}
			}
			fileOrDirectory.delete();
		}
	}

	/**
	 * Collects absolute paths of regular files at any depth; directories themselves are not
	 * listed. Returns null, not an empty list, for a null, missing, non-directory or empty
	 * directory, and that null is why empty subdirectories are skipped at the addAll step.
	 */
	public static List<String> listFileRecursive(File fileOrDirectory) {
		if (fileOrDirectory == null || !fileOrDirectory.exists()
				|| !fileOrDirectory.isDirectory()) {
			return null;
		}

		File[] list = fileOrDirectory.listFiles();
		if (list == null || list.length == 0) {
			return null;
		}

		List<String> fileList = new LinkedList<String>();

		for (File file : list) {
			if (file.isFile()) {
				fileList.add(file.getAbsolutePath());
			} else if (file.isDirectory()) {
				List<String> subFiles = listFileRecursive(file);
				if (subFiles != null) {
					fileList.addAll(subFiles);
				}
			}
		}

		return fileList;
	}

	/**
	 * Returns the own package's versionCode, or 0 when the lookup fails for any reason.
	 */
	public static int getVersionCode(Context context) {
		try {
			PackageInfo pi = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
			return pi.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return 0;
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * Reads with FileReader's default charset; every line gets "\n" appended, so "a\r\nb" becomes
	 * "a\nb\n". Any failure returns null.
	 */
	public static String readStringFromFile(File file) {
		try {
			StringBuilder builder = new StringBuilder();
			BufferedReader reader = new BufferedReader(new FileReader(
					file));
			try {
				String line = null;
				while ((line = reader.readLine()) != null) {
					builder.append(line + "\n");
				}
			} finally {
				reader.close();
			}
			return builder.toString();
		} catch (Exception e) {

		}

		return null;
	}

	public static boolean writeStringToFile(File file, String string) {
		try {
			// Append mode is false, so existing content is replaced; any exception makes the
			// method return false.
			FileWriter writer = new FileWriter(file, false);
			try {
				writer.write(string);
				writer.flush();
			} finally {
				writer.close();
			}
			return true;
		} catch (Exception e) {

		}

		return false;
	}

	public static boolean writeBytesToFile(byte[] bytes, String path) {
		try {
			File file = new File(path);
			// Missing parent directories and the file are created first; only IOException maps to
			// false, other exceptions reach the caller.
			if (!file.exists()) {
				File parent = file.getParentFile();
				if (parent != null) {
					parent.mkdirs();
				}
				file.createNewFile(); // 创建文件
			}
			FileOutputStream fos = new FileOutputStream(file);
			try {
				fos.write(bytes, 0, bytes.length); // 写入文件
			} finally {
				fos.close(); // 关闭文件输出流
			}
		} catch (IOException e) {

			return false;
		}
		return true;
	}

	/**
	 * 将文件转成byte数组
	 * 
	 * @param path
	 */
	public static byte[] toByteArray(String path) throws IOException {
		BufferedInputStream in = null;
		ByteArrayOutputStream bos = null;
		File file = new File(path);
		// Unlike the other helpers, a missing file throws FileNotFoundException instead of
		// returning null.
		if (!file.exists()) {
			throw new FileNotFoundException(path);
		}

		// Sizes the buffer from the file length, cast to int, so a file of ordinary size needs no
		// regrowth.
		bos = new ByteArrayOutputStream((int) file.length());
		try {
			in = new BufferedInputStream(new FileInputStream(file));
			int buf_size = 1024;
			byte[] buffer = new byte[buf_size];
			int len;

			// Copies in 1024-byte chunks until read returns -1.
			while (-1 != (len = in.read(buffer, 0, buf_size))) {
				bos.write(buffer, 0, len);
			}
			return bos.toByteArray();
		} catch (IOException e) {
			e.printStackTrace();
			// Rethrows after logging, so the caller still sees the failure.
			throw e;
		} finally {
			try {
				if (in != null) {
					in.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			bos.close();
		}
	}

	public static String getIPAddress(String ipString) {
		try {
			InetAddress address = InetAddress.getByName(ipString);
			return address.getHostAddress();
		} catch (UnknownHostException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return ipString;

	}

	/** 判断是否为模拟器 */
	public static boolean isVirtualMachine() {
		// Build fields are lower-cased and tested in order; the first one containing its marker
		// returns true. For example, a MODEL of "sdk_gphone" matches "sdk".
		String buildBrand = Build.BRAND;
		if (!TextUtils.isEmpty(buildBrand)
				&& (buildBrand.toLowerCase().contains("generic"))) {
			return true;
		}
		String buildBoard = Build.BOARD;
		if (!TextUtils.isEmpty(buildBoard)
				&& (buildBoard.toLowerCase().contains("unknown"))) {
			return true;
		}
		String buildBoot = Build.BOOTLOADER;
		if (!TextUtils.isEmpty(buildBoot)
				&& (buildBoard.toLowerCase().contains("unknown"))) {
			return true;
		}
		String deviceName = Build.DEVICE;
		if (!TextUtils.isEmpty(deviceName)
				&& (deviceName.toLowerCase().contains("generic"))) {
			return true;
		}
		String buildModel = Build.MODEL;
		if (!TextUtils.isEmpty(buildModel)
				&& (buildModel.toLowerCase().contains("sdk"))) {
			return true;
		}
		String buildProduct = Build.PRODUCT;
		if (!TextUtils.isEmpty(buildProduct)
				&& (buildProduct.toLowerCase().contains("sdk"))) {
			return true;
		}
		return false;
	}

	/**
	 * Joins ANDROID_ID and Build.SERIAL with "_"; a null part prints as "null" through string
	 * concatenation, and "" is returned only when an exception is thrown.
	 */
	public static String getDeviceID(Context context) {
		try {
			String androidId = Settings.Secure.getString(
					context.getContentResolver(), Settings.Secure.ANDROID_ID);
			String mac = Build.SERIAL;
			return androidId + "_" + mac;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";// 无法获取
	}

	/**
	 * 获取设备型号
	 */
	public static String getDeviceName() {
		String manufacturer = "";
		String model = "";
		try {
			manufacturer = Build.MANUFACTURER;
			model = Build.MODEL;
			// Null fields become "" so that startsWith and the concatenation below cannot throw.
			if (manufacturer == null) {
				manufacturer = "";
			}
			if (model == null) {
				model = "";
			}
			// The prefix test is case-sensitive: manufacturer "HTC" with model "HTC One" gives
			// "HTC One", while "google" with "Pixel 5" gives "Google Pixel 5".
			if (model.startsWith(manufacturer)) {
				return capitalize(model).trim();
			} else {
				return (capitalize(manufacturer) + " " + model).trim();
			}
		} catch (Exception e) {

		}
		return "";

	}

	/**
	 * Null or empty input gives ""; otherwise only the first char is upper-cased, so "abc" gives
	 * "Abc" and "1x" stays "1x".
	 */
	public static String capitalize(String s) {
		if (TextUtils.isEmpty(s)) {
			return "";
		}
		char[] stringchar = s.toCharArray();
		char first = stringchar[0];
		if (Character.isUpperCase(first)) {
			return s;
		} else {
			first = Character.toUpperCase(first);
			return first + s.substring(1);
		}
	}

}
