/*
 * Configures Glide for the whole app. It replaces the default disk cache with an LRU cache in the
 * app's CACHE directory, capped at 250 * 1024 * 1024 = 262144000 bytes, and keeps the default
 * component registration.
 */
package com.selnotec.main.misc.imageEngine;

import android.content.Context;
import android.support.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Registry;
import com.bumptech.glide.load.engine.cache.DiskLruCacheFactory;
import com.bumptech.glide.module.AppGlideModule;
import com.selnotec.main.core.MainApp;

// 配置glide磁盘缓存
public class DiskCacheModule extends AppGlideModule {

  // 磁盘缓存目录取自应用的图片缓存路径，大小为250MB
  @Override
  public void applyOptions(@NonNull Context context, @NonNull GlideBuilder builder) {
    super.applyOptions(context, builder);
    // GlideImageLoader.getHeadFile opens the same directory with the same size limit, so the two
    // must change together.
    builder.setDiskCache(new DiskLruCacheFactory(MainApp.getInstance().getPathConfig().getDirPath("CACHE"),
        250 * 1024 * 1024));
  }

  @Override
  public void registerComponents(@NonNull Context context, @NonNull Glide glide, @NonNull Registry registry) {
    super.registerComponents(context, glide, registry);
  }
}
