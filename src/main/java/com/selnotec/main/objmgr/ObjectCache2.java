/*
 * Hands out one NameMatcher per name string, building it on the first request and returning that
 * same instance afterwards; no method removes entries.
 */
package com.selnotec.main.objmgr;

import android.support.annotation.NonNull;

import com.selnotec.main.misc.HashList;
import com.selnotec.main.objects.NameMatcher;

/**
 * 名称匹配缓存
 */
public class ObjectCache2 {
    private HashList<String, NameMatcher> cache = new HashList<>();

    @NonNull
    public NameMatcher getOrCreate(@NonNull String name) {
        NameMatcher matcher = cache.get(name);
        if (matcher != null) {
            return matcher;
        }
        matcher = new NameMatcher(name);
        cache.putLast(name, matcher);
        return matcher;
    }
}
