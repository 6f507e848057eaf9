/*
 * Carries delete ids, one add id with its index, a size and an indexed list of SP ids in a process
 * message's Bundle, using fixed keys for single values and "m_spID" plus the index for the list.
 */
package com.selnotec.main.processPM;

import android.os.Bundle;

public class SpIdPM extends TypedProcessMessage {
	SpIdPM(int cmd) {
		super(cmd);
	}

	SpIdPM(Bundle b) {
		super(b);
	}

	// 设置删除SPID
	public void setDelIdSp(int id) {
		m_bundle.putInt("m_delIDSp", id);
	}

	// 获取删除SPID
	public int getDelIdSp() {
		return m_bundle.getInt("m_delIDSp");
	}

	// 设置删除的FN ID
	public void setDelIdFn(int id) {
		m_bundle.putInt("m_delIDFn", id);
	}

	// 获取删除的FN ID
	public int getDelIdFn() {
		return m_bundle.getInt("m_delIDFn");
	}

	// 设置添加SPID
	public void setAddId(int iIndex, int id) {
		m_bundle.putInt("m_addIDIndex", iIndex);
		m_bundle.putInt("m_addIDSp", id);
	}

	// 获取添加SPID的索引
	public int getAddIdIndex() {
		return m_bundle.getInt("m_addIDIndex");
	}

	// 获取添加的SPID
	public int getAddIdSp() {
		return m_bundle.getInt("m_addIDSp");
	}

	public void setSize(int id) {
		m_bundle.putInt("m_size", id);
	}

	// 获取数量
	public int getSize() {
		return m_bundle.getInt("m_size");
	}

	// 设置索引位置ID=id
	public void setSpId(int iIndex, int id) {
		m_bundle.putInt("m_spID" + iIndex, id);
	}

	// 获取索引位置的ID
	public int getSpId(int index) {
		return m_bundle.getInt("m_spID" + index);
	}

}
