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
 * the screens' bindService, and the startService intents are delivered to their services'
 * onStartCommand (deliverStarted, called after each step), creating a service on its first start.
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
        try {
            join(Class.forName(serviceClassName).asSubclass(Service.class));
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    /** Creates the service and lets bindService reach it. */
    public <T extends Service> T join(Class<T> cls) {
        ComponentName component = new ComponentName(app, cls);
        ServiceController<T> controller = Robolectric.buildService(cls).create();
        IBinder binder = controller.get().onBind(new Intent().setComponent(component));
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent().setComponent(component), component, binder);
        services.put(component, controller);
        return controller.get();
    }

    /**
     * Hands the startService intents sent so far to their services; a service not yet running is
     * created by its first start, and one that stopped itself goes.
     */
    public void deliverStarted() {
        Intent started;
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            ComponentName component = started.getComponent();
            ServiceController<? extends Service> controller = services.get(component);
            if (controller == null) {
                try {
                    controller = Robolectric.buildService(Class.forName(component.getClassName()).asSubclass(Service.class), started).create();
                } catch (ClassNotFoundException e) {
                    continue;
                }
                services.put(component, controller);
            }
            controller.withIntent(started).startCommand(0, ++startId);
            if (shadowOf(controller.get()).isStoppedBySelf()) {
                services.remove(component).destroy();
            }
        }
    }

    /** Stops every service (an earlier test's, which went with its application). */
    public void stopAll() {
        for (ServiceController<? extends Service> controller : services.values()) {
            try {
                controller.destroy();
            } catch (RuntimeException gone) {
                // its receivers went with the earlier application
            }
        }
        services.clear();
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
