/*
 * Wraps Glide.with and casts the result to the generated GlideRequests type, so callers get its
 * typed request builders. Glide generates that type only when an AppGlideModule such as
 * DiskCacheModule is present.
 */
package com.selnotec.main.misc.imageEngine;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;

import com.bumptech.glide.Glide;

public final class GlideHelper {

  @NonNull
  public static GlideRequests getRequests(@NonNull Context context) {
    return (GlideRequests) Glide.with(context);
  }

  @NonNull
  public static GlideRequests getRequests(@NonNull FragmentActivity fragmentActivity) {
    return (GlideRequests) Glide.with(fragmentActivity);
  }

}
