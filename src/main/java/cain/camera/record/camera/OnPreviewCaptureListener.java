/*
 * Declares no methods, only a nested MediaType annotation kept in source only, marked as hidden
 * and restricted to the library group.
 */
package cain.camera.record.camera;

import android.support.annotation.RestrictTo;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public interface OnPreviewCaptureListener {
    /** @hide */
    @Retention(RetentionPolicy.SOURCE)
    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    @interface MediaType {}
}
