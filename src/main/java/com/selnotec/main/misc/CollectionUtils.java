/*
 * Static helpers that treat null the same as empty for collections, arrays, maps and dictionaries,
 * and build on that for lookups, list conversion and comparison. The emptiness checks are the
 * guard the other helpers call first, so a null argument yields -1, an empty result or equality
 * rather than an exception.
 */
package com.selnotec.main.misc;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Dictionary;
import java.util.LinkedList;
import java.util.List;

public class CollectionUtils {

    /* collection */
    public static boolean isEmptyCollection(Collection<?> collection) {
        return null == collection || collection.isEmpty();
    }

    /* array */
    public static boolean isEmptyArray(Object[] array) {
        return null == array || array.length == 0;
    }

    /* map */
    public static boolean isEmptyMap(HashList<?, ?> map) {
        return null == map || map.size() == 0;
    }

    /* dictionary */
    public static boolean isEmptyDictionary(Dictionary<?, ?> dictionary) {
        return null == dictionary || dictionary.isEmpty();
    }

    /* int array */
    public static boolean isEmptyIntArray(int[] array) {
        return null == array || array.length == 0;
    }

    /**
     * Returns the first index whose element equals value, or -1 for a null, empty or non-matching
     * array; for value 7 in {3, 7, 7} the result is 1.
     */
    public static int indexOfInt(int value, int[] array) {
        if (CollectionUtils.isEmptyIntArray(array)) {
            return -1;
        }
        for (int i = 0; i < array.length; i++) {
            if (value == array[i]) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Compares by reference (==), not equals(), so an equal but distinct String or boxed number is
     * not found and gives -1.
     */
    public static <T> int indexOfObject(T object, T[] array) {
        if (CollectionUtils.isEmptyArray(array)) {
            return -1;
        }
        for (int i = 0; i < array.length; i++) {
            if (object == array[i]) {
                return i;
            }
        }
        return -1;
    }

    /* array to list */
    public static List<String> toList(String... values) {
        // Builds a fresh LinkedList, so the caller may add to it; a null varargs array gives an
        // empty list.
        List<String> list = new LinkedList<>();
        if (null != values) {
            Collections.addAll(list, values);
        }
        return list;
    }

    /* array compare */
    public static boolean arraysEqual(Object[] array1, Object[] array2) {
        // Empty and null arrays are mapped to null first, so null compared with a zero-length
        // array counts as equal; other arrays are compared element by element with equals().
        return Arrays.equals(isEmptyArray(array1) ? null : array1, isEmptyArray(array2) ? null : array2);
    }

    /**
     * 转为 ArrayList, 如果已是 ArrayList 则原样返回
     *
     * @param list 待转成 ArrayList 的 List 对象
     * @param <T>  任意类型
     * @return ArrayList
     */
    @NonNull
    public static <T> ArrayList<T> toArrayList(@Nullable List<T> list) {
        if (null == list) {
            return new ArrayList<>();
        }
        // Returning the same instance means changes made through the result also change the
        // caller's list.
        if (list instanceof ArrayList) {
            return (ArrayList) list;
        } else {
            return new ArrayList<>(list);
        }
    }

    @NonNull
    public static <T> T[] toArray(Class<T> clazz, @Nullable List<T> list) {
        // Array.newInstance creates a real array of clazz's type, so the cast holds at runtime; a
        // null list gives a zero-length array.
        T[] array = (T[]) Array.newInstance(clazz, null == list ? 0 : list.size());
        if (null != list) {
            for (int i = 0; i < list.size(); i++) {
                array[i] = list.get(i);
            }
        }
        return array;
    }

}
