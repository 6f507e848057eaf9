/*
 * Keeps a string and boolean map as a JSON object that is read from one file when constructed and
 * written back on save or putAndSave. The file holds the JSON text passed through
 * DesUtils.encryptDesToHex, and load reverses it with decryptDesFromHex. dirty records unsaved
 * puts; empty is cleared by a successful load or any successful put. Puts, reads and save
 * synchronize on the instance.
 */
package com.selnotec.main.misc;

import android.text.TextUtils;

import com.selnotec.main.core.FileManager;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

import org.json.JSONException;
import org.json.JSONObject;

public class MapFile {
	private String dir = null;
	private String fileName = null;
	private JSONObject data = null;
	private boolean dirty = false;
	private boolean empty = true;

	public MapFile(String filePath) {
		// Example: "a/b/c.dat" gives dir "a/b/" and fileName "c.dat". With no slash, dir is empty
		// and the path is taken as relative.
		int index = filePath.lastIndexOf("/");
		if (index != -1) {
			dir = filePath.substring(0, index + 1);
			fileName = filePath.substring(index + 1);
		} else {
			dir = "";
			fileName = filePath;
		}
		load();
	}

	public MapFile(String dir, String fileName) {
		this.dir = dir;
		this.fileName = fileName;
		load();
	}

	private void load() {
		File file = new File(dir + fileName);
		boolean loaded = false;
		if (file.exists()) {
			RandomAccessFile fileStream = null;
			try {
				fileStream = new RandomAccessFile(file, "rw");
				byte[] bytes = new byte[(int) file.length()];
				fileStream.read(bytes);
				String _str = DesUtils.decryptDesFromHex(new String(bytes), "DES_KEY_PLACEHOLDER");
				data = new JSONObject(_str);
				loaded = true;
				AppLogger.logFatal("loginInfo", "MapFile(init) : _str size = " + _str.length());
			} catch (Exception e) {
				e.printStackTrace();
				loaded = false;
			} finally {
				if (fileStream != null) {
					try {
						fileStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		// A missing or unreadable file, failed decryption or bad JSON all end with an empty map
		// and empty left true.
		if (!loaded) {
			data = new JSONObject();
		} else {
			empty = false;
		}
	}

	public boolean isEmpty() {
		return empty;
	}

	public synchronized void putString(String key, String value) {
		try {
			data.put(key, value);
			dirty = true;
			empty = false;
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public synchronized void putBoolean(String key, boolean value) {
		try {
			data.put(key, value);
			dirty = true;
			empty = false;
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public synchronized void putAndSave(String key, String value) {
		putString(key, value);
		save();
	}

	public synchronized String getString(String key) {
		String ret = null;
		try {
			// A missing key yields null, because the JSONException is swallowed.
			ret = data.getString(key);
		} catch (JSONException e) {
		}
		return ret;
	}

	public synchronized void save() {
		// Nothing is written when no put has happened since the last successful save.
		if (!dirty) return;
		if (!TextUtils.isEmpty(dir)) {
			FileManager.createFolder(dir);
		}
		File file = new File(dir + fileName);
		RandomAccessFile fileStream = null;
		try {
			fileStream = new RandomAccessFile(file, "rw");
			fileStream.write(DesUtils.encryptDesToHex(data.toString(), "DES_KEY_PLACEHOLDER").getBytes());
			// Truncating at the write position drops leftover bytes when the new content is
			// shorter than the old file.
			fileStream.setLength(fileStream.getFilePointer());
			// stays dirty when the write fails
			dirty = false;
		} catch (Exception e) {
			AppLogger.logInfo("MapFile error", e.getMessage());
		} finally {
			if (fileStream != null) {
				try {
					fileStream.close();
				} catch (IOException e) {
					AppLogger.logInfo("MapFile error io", e.getMessage());
				}
			}
		}
	}

	public void delete() {
		// Only the file is removed. The in-memory map and flags stay, so a later save with pending
		// puts writes the file again.
		File file = new File(dir + fileName);
		if (file.exists()) file.delete();
	}
}
