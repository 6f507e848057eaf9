/*
 * Keeps a CoService reference, a HashList store created empty at construction, and a Listener set
 * later through setListener; Listener declares no methods.
 */
package com.selnotec.main.misc;

import com.selnotec.main.core.CoService;

public class ServiceBridge {
    private CoService service = null;
    private HashList<String, Object> store = null;
    private Listener listener = null;

    public ServiceBridge(CoService service) {
        this.service = service;
        this.store = new HashList<>();
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public interface Listener {

    }
}
