/*
 * Keeps MQTT persisted messages in an in-memory Hashtable, so nothing survives the process. open
 * must be called before any other method, because the table is created only there. Each open
 * starts with an empty table.
 */
package com.jallenia.pushservice.org.eclipse.paho.client.mqttv3.persist;

import org.eclipse.paho.client.mqttv3.MqttClientPersistence;
import org.eclipse.paho.client.mqttv3.MqttPersistable;
import org.eclipse.paho.client.mqttv3.MqttPersistenceException;

import java.util.Enumeration;
import java.util.Hashtable;

public class MemoryPersistence implements MqttClientPersistence {

	private Hashtable data;

	@Override
	public void close() throws MqttPersistenceException {

		// Clears the entries but keeps the table, so later calls still work without reopening.
		data.clear();

	}

	// 获得所有key
	@Override
	public Enumeration keys() throws MqttPersistenceException {
		return data.keys();
	}

	// 获得给定key的value
	@Override
	public MqttPersistable get(String key) throws MqttPersistenceException {
		return (MqttPersistable) data.get(key);
	}

	// 创建对应的存放

	@Override
	public void open(String clientId, String serverURI)
			throws MqttPersistenceException {
		data = new Hashtable();
	}
	
	//将值放进
	@Override
	public void put(String key, MqttPersistable persistable)
			throws MqttPersistenceException {
		// Hashtable rejects null keys and null values with a NullPointerException.
		data.put(key, persistable);
	}
	//移除给定值
	@Override
	public void remove(String key) throws MqttPersistenceException {
		data.remove(key);
	}
	//清除所有值
	@Override
	public void clear() throws MqttPersistenceException {
		data.clear();
	}
	//判断是否含有key
	@Override
	public boolean containsKey(String key) throws MqttPersistenceException{
		return data.containsKey(key);
	}
}
