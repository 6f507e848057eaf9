/*
 * Decodes a MessagePack byte array into an instance of a target class by walking the decoded value
 * tree. Maps become new objects whose public fields are filled by name, arrays become Java arrays
 * of the field's component type, and scalars are converted by parseSimpleValue. Decoding errors
 * surface as null or as fields left at their defaults, not as exceptions.
 */
package com.jallenia.pushservice.sdk.shared;

import com.jallenia.pushservice.sdk.misc.LogTool;

import java.io.IOException;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.util.Map;

import org.msgpack.MessagePack;
import org.msgpack.type.ArrayValue;
import org.msgpack.type.MapValue;
import org.msgpack.type.Value;

public class MessagePackObjectMapper {
	
	public static <T> T parse(byte[] b, Class<T> clazz) {
		MessagePack msgpack = new MessagePack();
		
		try {
			Value v = msgpack.read(b);
			return (T) parseSimpleValue(v, clazz);
			
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}
	
	private static <T> T parseMap(MapValue v, Class<T> clazz) {
		try {

			// The target class needs an accessible no-argument constructor; otherwise the outer
			// catch returns null.
			T r = clazz.newInstance();

			// Map keys are matched to public fields of the target class
			for (Map.Entry<Value, Value> entry : v.entrySet()) {

				String key = entry.getKey().asRawValue().getString();

				try {
					LogTool.d("Field key: " + key);
					// getField finds only public fields, inherited ones included. An unknown key
					// or a value of the wrong type is logged below and skipped, so the remaining
					// fields still load.
					Field f = clazz.getField(key);
					f.set(r, parseSimpleValue(entry.getValue(), f.getType()));

				} catch (Exception e) {
					e.printStackTrace();

				}

			}

			return r;

		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

	}
	
	private static Object parseSimpleValue(Value v, Class clazz) {
		if (v.isBooleanValue()) {
			return v.asBooleanValue().getBoolean();
			
		} else if (v.isFloatValue()) {
			// Floating values always come back as Double, whatever the target type.
			return v.asFloatValue().getDouble();
			
		} else if (v.isIntegerValue()){
			if (clazz.equals(byte.class) || clazz.equals(Byte.class)) {
				// Keeps only the low 8 bits, so 300 & 0xff gives 44, and 200 becomes -56 as a
				// byte.
				return (byte)(v.asIntegerValue().getInt() & 0xff);
				
			} else if (clazz.equals(int.class) || clazz.equals(Integer.class)) {
				return v.asIntegerValue().getInt();
				
			} else if (clazz.equals(long.class) || clazz.equals(Long.class)) {
				return v.asIntegerValue().getLong();
					
			}
			
		} else if (v.isRawValue()) {
			return v.asRawValue().getString();
			
		} else if (v.isMapValue()) {
			return parseMap(v.asMapValue(), clazz);
			
		} else if (v.isArrayValue()) {
			// clazz must be an array type here; otherwise getComponentType gives null and
			// Array.newInstance then throws.
			return parseArray(v.asArrayValue(), clazz.getComponentType());
			
		}
		
		// Nil values, and integers aimed at any type other than byte, int or long, end up here as
		// null.
		return null;
	}
	
	private static Object parseArray(ArrayValue v, Class elementType) {
		Value[] values = v.getElementArray();
		Object array = Array.newInstance(elementType, v.size());
		
		for (int i = 0; i < values.length; i++) {
			Array.set(array, i, parseSimpleValue(values[i], elementType));
			
		}
		
		return array;
	}
}
