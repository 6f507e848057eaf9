/*
 * Adds a sub-command, stored under "m_subID", to the base message and exposes plain key-based
 * accessors on the shared bundle, so callers can store values under any key. Subclass factories
 * call the package-private setSubCMD right after constructing with a base command.
 */
package com.selnotec.main.processPM;

import android.os.Bundle;

import java.io.Serializable;

public class TypedProcessMessage extends ProcessPMBase {
	static final String SPLITTER = ",";

	TypedProcessMessage(int subCMD) {
		super(subCMD);
	}

	TypedProcessMessage(Bundle bundle) {
		super(bundle);
	}

	void setSubCMD(int subCMD) {
		m_bundle.putInt("m_subID", subCMD);
	}

	/**
	 * 0 when no sub-command was set.
	 */
	public int getSubCMD() {
		return m_bundle.getInt("m_subID");
	}

	public void setSerializable(String key, Serializable serializable) {
		m_bundle.putSerializable(key, serializable);
	}
	
	public Serializable getSerializable(String key) {
		return m_bundle.getSerializable(key);
	}
	
	public void setInt(String key, int value) {
		m_bundle.putInt(key, value);
	}
	
	@Override
	public int getInt(String key) {
		return m_bundle.getInt(key);
	}
	
	public void setDouble(String key, double value) {
		m_bundle.putDouble(key, value);
	}
	
	public double getDouble(String key) {
		return m_bundle.getDouble(key);
	}
	
	public void setString(String key, String value) {
		m_bundle.putString(key, value);
	}
	
	@Override
	public String getString(String key) {
		return m_bundle.getString(key);
	}
}
