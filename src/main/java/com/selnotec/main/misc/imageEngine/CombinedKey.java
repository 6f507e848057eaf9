/*
 * Joins two Glide cache keys into one. The disk cache digest takes the first key's contribution
 * and then the second's, and equality and hashing consider both parts.
 */
package com.selnotec.main.misc.imageEngine;

import android.support.annotation.NonNull;

import com.bumptech.glide.load.Key;

import java.security.MessageDigest;

// 由两个 Key 组合而成的缓存 Key
public class CombinedKey implements Key {
  private final Key secondKey;
  private final Key firstKey;

  /**
   * Neither key is checked for null here. A null part makes updateDiskCacheKey, equals and
   * hashCode throw NullPointerException.
   */
  public CombinedKey(Key firstKey, Key secondKey) {
    this.secondKey = secondKey;
    this.firstKey = firstKey;
  }

  @Override
  public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
    // Order matters. Swapping these two calls would produce a different digest, so entries written
    // under the current order would no longer be found.
    firstKey.updateDiskCacheKey(messageDigest);
    secondKey.updateDiskCacheKey(messageDigest);
  }

  @Override
  public boolean equals(Object o) {
    if (o instanceof CombinedKey) {
      CombinedKey other = (CombinedKey) o;
      return (this.firstKey.equals(other.firstKey) && this.secondKey.equals(other.secondKey));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Combines both hashes with the usual multiplier of 31. Objects that are equal under equals
    // therefore hash alike.
    return 31 * firstKey.hashCode() + secondKey.hashCode();
  }
}
