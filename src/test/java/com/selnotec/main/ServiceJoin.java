package com.selnotec.main;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;

import java.util.HashMap;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

/**
 * Joins the app's services to its screens the way the device does, for the launcher and the tests
 * (Robolectric runs no service by itself): a joined service is created, its onBind binder answers
 * the screens' bindService, and the startService intents sent to it are delivered to its
 * onStartCommand (deliverStarted, called after each step).
 */
public final class ServiceJoin {

    private final Application app;
    private final Map<ComponentName, ServiceController<? extends Service>> services = new HashMap<>();
    private int startId = 0;

    public ServiceJoin(Application app) {
        this.app = app;
    }

    /** Creates the named service and lets bindService reach it. False when the class isn't there. */
    public boolean join(String serviceClassName) {
        Class<? extends Service> cls;
        try {
            cls = Class.forName(serviceClassName).asSubclass(Service.class);
        } catch (ClassNotFoundException e) {
            return false;
        }
        ComponentName component = new ComponentName(app, cls);
        ServiceController<? extends Service> controller = Robolectric.buildService(cls).create();
        IBinder binder = controller.get().onBind(new Intent().setComponent(component));
        shadowOf(app).setComponentNameAndServiceForBindService(component, binder);
        services.put(component, controller);
        return true;
    }

    /** Hands the startService intents sent so far to the joined services. */
    public void deliverStarted() {
        Intent started;
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            ServiceController<? extends Service> controller = services.get(started.getComponent());
            if (controller != null) {
                controller.withIntent(started).startCommand(0, ++startId);
            }
        }
    }

    public Service get(String serviceClassName) {
        for (Map.Entry<ComponentName, ServiceController<? extends Service>> e : services.entrySet()) {
            if (e.getKey().getClassName().equals(serviceClassName)) {
                return e.getValue().get();
            }
        }
        return null;
    }
}
