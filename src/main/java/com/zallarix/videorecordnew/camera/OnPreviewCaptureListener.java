/*
 * Empty listener interface whose only member is a MediaType annotation, kept at source level and
 * restricted to the library group.
 */
package com.zallarix.videorecordnew.camera;

import android.support.annotation.RestrictTo;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public interface OnPreviewCaptureListener {

    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    @Retention(RetentionPolicy.SOURCE)
    @interface MediaType {
    }
}
