/*
 * Holds one handler method found for one label: the Method, its parameter types, the label and the
 * thread mode; the package-private constructor means only the bus package creates it.
 */
package com.selnotec.main.bus;

import java.lang.reflect.Method;

public class SubscriberMethod {

    private Method method;
    private Class<?>[] parameterTypes;
    private int label;
    private ThreadMode threadMode;

    SubscriberMethod(Method m, Class<?>[] pTypes, int l, ThreadMode mode) {
        method = m;
        parameterTypes = pTypes;
        label = l;
        threadMode = mode;
    }

    public Method getMethod() {
        return method;
    }

    public Class<?>[] getParameterTypes() {
        return parameterTypes;
    }

    public ThreadMode getThreadMode() {
        return threadMode;
    }
}
