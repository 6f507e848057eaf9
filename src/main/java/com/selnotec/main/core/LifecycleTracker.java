package com.selnotec.main.core;

/**
 * Held by MainApp (getLifecycleTracker); nothing in the app asks it for anything yet.
 */
public class LifecycleTracker {
}
