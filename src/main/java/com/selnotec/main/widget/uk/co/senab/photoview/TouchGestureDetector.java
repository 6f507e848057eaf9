/*
 * Turns raw MotionEvents into drag, pinch-scale and fling callbacks on a GestureListener. create
 * picks one of three nested detectors by SDK level, and each one builds on its parent.
 * SingleTouchDetector tracks one pointer using a slop threshold and a VelocityTracker.
 * MultiPointerDetector keeps the tracked pointer valid when fingers lift. ScaleTouchDetector also
 * feeds every event to a platform ScaleGestureDetector before the inherited handling runs. The
 * package-private listener field is shared by all three and is read without a null check, so it
 * must be set before the first onTouchEvent, which create does.
 */
package com.selnotec.main.widget.uk.co.senab.photoview;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

/**
 * Detector for dealing with touch events.
 */
public abstract class TouchGestureDetector {
    
    /**
     * Callbacks fired from onTouchEvent: drag deltas are in view pixels since the last reported
     * position, scale factors are relative to the previous scale event, and fling receives the
     * release point plus negated velocities in pixels per second.
     */
    public interface GestureListener {
        /**
         * 单点拖动
         * 
         * @param dx
         * @param dy
         */
        void onDrag(float dx, float dy);

        /**
         * 双点缩放
         *
         * @param scaleFactor
         * @param focusX
         * @param focusY
         */
        void onScale(float scaleFactor, float focusX, float focusY);

        /**
         * 快速滑动
         * 
         * @param startX
         * @param startY
         * @param velocityX
         * @param velocityY
         */
        void onFling(float startX, float startY, float velocityX, float velocityY);
    }

    /**
     * Set only by create; the drag, scale and fling paths call it directly.
     */
    GestureListener listener;

    public abstract boolean onTouchEvent(MotionEvent ev);

    public abstract boolean isScaling();

    /**
     * 工厂模式
     */
    public static TouchGestureDetector create(Context context, GestureListener listener) {
        TouchGestureDetector detector;
        // ECLAIR is API 5 and FROYO is API 8, so SDK 4 gets SingleTouchDetector, SDK 5 to 7 get
        // MultiPointerDetector, and SDK 8 or higher gets ScaleTouchDetector.
        int sdkVersion = Build.VERSION.SDK_INT;
        if (sdkVersion < Build.VERSION_CODES.ECLAIR) {
            detector = new SingleTouchDetector(context);
        } else if (sdkVersion < Build.VERSION_CODES.FROYO) {
            detector = new MultiPointerDetector(context);
        } else {
            detector = new ScaleTouchDetector(context);
        }
        // Assigned after construction; no constructor reads it, and scaleListener reads it only
        // when the scale detector calls back.
        detector.listener = listener;
        return detector;
    }

    @TargetApi(8)
    private static class ScaleTouchDetector extends MultiPointerDetector {
        private final ScaleGestureDetector scaleDetector;

        private final ScaleGestureDetector.OnScaleGestureListener scaleListener = new ScaleGestureDetector
                .OnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                listener.onScale(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                // Returning true tells ScaleGestureDetector the event was consumed, so the next
                // factor is measured from this event's span; a span going 100 to 110 to 121
                // reports 1.1 twice rather than 1.1 then 1.21.
                return true;
            }

            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                // Accepting the gesture here is what lets onScale be called for it; false would
                // end the gesture.
                return true;
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector detector) {
            }
        };

        ScaleTouchDetector(Context context) {
            super(context);
            scaleDetector = new ScaleGestureDetector(context, scaleListener);
        }

        @Override
        public boolean isScaling() {
            return scaleDetector.isInProgress();
        }

        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            // Scale detection runs first, then the inherited drag and fling handling sees the same
            // event, so two-finger movement can also yield onDrag calls.
            scaleDetector.onTouchEvent(ev);
            return super.onTouchEvent(ev);
        }
    }

    @TargetApi(Build.VERSION_CODES.ECLAIR)
    private static class MultiPointerDetector extends SingleTouchDetector {

        /**
         * -1 means no pointer is tracked; activePointerIndex is recomputed from this id on every
         * event because indices shift as fingers go down and up.
         */
        private int activePointerId = -1;
        private int activePointerIndex = 0;

        MultiPointerDetector(Context context) {
            super(context);
        }

        @Override
        float getActiveX(MotionEvent ev) {
            try {
                // If the stored index is -1 or out of range, getX throws and the catch falls back
                // to the event's first pointer.
                return ev.getX(activePointerIndex);
            } catch (Exception e) {
                return ev.getX();
            }
        }

        @Override
        float getActiveY(MotionEvent ev) {
            try {
                return ev.getY(activePointerIndex);
            } catch (Exception e) {
                return ev.getY();
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            final int action = ev.getAction();

            // Masking drops the pointer-index bits, so a pointer-up from any finger matches
            // ACTION_POINTER_UP.
            switch (action & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    activePointerId = ev.getPointerId(0);
                    break;

                case MotionEvent.ACTION_UP:
                    activePointerId = -1;
                    break;

                case MotionEvent.ACTION_CANCEL:
                    activePointerId = -1;
                    break;

                case MotionEvent.ACTION_POINTER_UP:
                    // Extracts which pointer index went up from the bits the mask above removed.
                    final int pointerIndex = (ev.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK)
                            >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                    final int pointerId = ev.getPointerId(pointerIndex);
                    if (pointerId == activePointerId) {
                        // Tracking moves to the other of the first two pointers: lifting index 0
                        // switches to index 1, lifting any other index switches to 0. Resetting
                        // lastX/lastY keeps the next move's delta from jumping by the distance
                        // between the fingers.
                        final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
                        activePointerId = ev.getPointerId(newPointerIndex);
                        lastX = ev.getX(newPointerIndex);
                        lastY = ev.getY(newPointerIndex);
                    }
                    break;
            }

            // findPointerIndex returns -1 when the id is absent; with no active pointer, id 0 is
            // looked up instead.
            activePointerIndex = ev.findPointerIndex(activePointerId != -1 ? activePointerId : 0);
            return super.onTouchEvent(ev);
        }
    }

    private static class SingleTouchDetector extends TouchGestureDetector {
        /**
         * Obtained on each ACTION_DOWN and recycled and set to null on ACTION_UP or ACTION_CANCEL,
         * so it is null between gestures.
         */
        private VelocityTracker velocityTracker;

        /**
         * Both values come from ViewConfiguration already scaled for the screen density.
         */
        final float minFlingVelocity;
        final float touchSlop;
        /**
         * Position of the down event or of the last reported drag; MultiPointerDetector also
         * rewrites these when it switches pointers.
         */
        float lastX;
        float lastY;

        /**
         * 是否处于拖动状态
         */
        private boolean isDragging;

        SingleTouchDetector(Context context) {
            final ViewConfiguration configuration = ViewConfiguration.get(context);
            minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
            touchSlop = configuration.getScaledTouchSlop();
        }

        float getActiveX(MotionEvent ev) {
            return ev.getX();
        }

        float getActiveY(MotionEvent ev) {
            return ev.getY();
        }

        @Override
        public boolean isScaling() {
            return false;
        }

        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            // Only DOWN, MOVE, CANCEL and UP are handled; any other action, including secondary
            // pointer down and up, falls through with no effect here.
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    velocityTracker = VelocityTracker.obtain();
                    velocityTracker.addMovement(ev);
                    lastX = getActiveX(ev);
                    lastY = getActiveY(ev);
                    isDragging = false;
                    break;
                }

                case MotionEvent.ACTION_MOVE: {
                    final float x = getActiveX(ev);
                    final float y = getActiveY(ev);
                    final float dx = x - lastX;
                    final float dy = y - lastY;

                    // Until the slop is passed, lastX/lastY stay at the down point, so the
                    // movement accumulates. For example, with touchSlop 8, a move of dx=3, dy=4
                    // gives distance 5 and is ignored. A later total of 6,8 gives 10, which starts
                    // the drag, and that first onDrag carries the whole offset.
                    if (!isDragging) {
                        // Use Pythagoras to see if drag length is larger than
                        // touch slop
                        isDragging = Math.sqrt((dx * dx) + (dy * dy))
                                >= touchSlop;
                    }

                    if (isDragging) {
                        listener.onDrag( dx, dy);
                        lastX = x;
                        lastY = y;

                        // Movements are recorded only once dragging has started, so the fling
                        // velocity reflects drag motion and not the slop phase.
                        if (null != velocityTracker) {
                            velocityTracker.addMovement(ev);
                        }
                    }
                    break;
                }

                // A cancelled gesture releases the tracker without ever producing a fling.
                case MotionEvent.ACTION_CANCEL: {
                    // Recycle Velocity Tracker
                    if (null != velocityTracker) {
                        velocityTracker.recycle();
                        velocityTracker = null;
                    }
                    break;
                }

                case MotionEvent.ACTION_UP: {
                    // A gesture that never passed the slop (a tap) ends with no fling.
                    if (isDragging) {
                        if (null != velocityTracker) {
                            lastX = getActiveX(ev);
                            lastY = getActiveY(ev);
                            velocityTracker.addMovement(ev);

                            // Units of 1000 make computeCurrentVelocity report pixels per second,
                            // the same units as minFlingVelocity.
                            final int PIXELS_PER_SECOND = 1000;
                            velocityTracker
                                    .computeCurrentVelocity(PIXELS_PER_SECOND);

                            final float vX = velocityTracker.getXVelocity(),
                                    vY = velocityTracker.getYVelocity();

                            // The faster axis decides. For example, vX=-1200 and vY=300 against a
                            // minimum of 50 fires onFling with velocities 1200 and -300.
                            if (Math.max(Math.abs(vX), Math.abs(vY)) >= minFlingVelocity) {
                                listener.onFling(lastX, lastY, -vX, -vY);
                            }
                        }
                    }

                    // Recycle Velocity Tracker
                    if (null != velocityTracker) {
                        velocityTracker.recycle();
                        velocityTracker = null;
                    }
                    break;
                }
            }
            // Every event is reported as handled, whatever the action.
            return true;
        }
    }
}
