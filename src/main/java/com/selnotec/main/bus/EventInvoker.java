package com.selnotec.main.bus;

import java.lang.reflect.InvocationTargetException;

public class EventInvoker {

    public static void invoke(Object subscriber, SubscriberMethod method, Object... params) {
        Class<?>[] types = method.getParameterTypes();
        int len = types.length;
        // A count mismatch skips the call silently. A null argument or a wrong type throws
        // ClassCastException; a primitive parameter takes a non-null value for invoke to unbox.
        // Exceptions from the handler are only printed.
        if (len != params.length) return;
        for (int i = 0; i < len; ++i) if (!types[i].isInstance(params[i]) && !(types[i].isPrimitive() && params[i] != null)) throw new ClassCastException("参数不对");
        try {
            method.getMethod().invoke(subscriber, params);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }
}
